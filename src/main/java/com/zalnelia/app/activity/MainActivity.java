package com.zalnelia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.im.kernel.comment.manage.ChatManager;
import com.live.viewer.utils.EmojiManager;
import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.fragments.HomeFocusListFragment;
import com.zalnelia.app.fragments.HomeFragment;
import com.zalnelia.app.fragments.HomeNewLiveFragment;
import com.zalnelia.app.fragments.MyInfoNewFragment;
import com.zalnelia.app.service.DouService;
import com.zalnelia.app.view.PublishPopupWindow;

/**
 * The main screen: bottom tabs 首页 (HomeFragment), 直播 (HomeNewLiveFragment), the publish menu, 关注
 * (HomeFocusListFragment in follow mode) and 我的 (MyInfoNewFragment). Starts the config poll and the
 * update check, and fetches the live rooms' emoji list when it is missing or a week old.
 */
public class MainActivity extends BaseFragmentActivity {
    public static MainActivity instance;
    /** Title of the selected bottom tab; the follow and me tabs compare it with their iconName. */
    public static String currentTabTitle = "首页";
    /** Set after a city change, read and cleared by HomeFragment.checkCityChanged(). */
    public static boolean publishFlag;
    /** Set after a city change, read and cleared by HomeNewLiveFragment.checkCityChanged(). */
    public static boolean needRefreshCity;
    /** When set, the me tab skips the reload on its next visible hint (and clears the flag). */
    public static boolean needsRefresh;

    static final String[] TITLES = {"首页", "直播", "关注", "我的"};
    private static final int REQUEST_LOGIN = 10010;
    /** A logged-out user's 发视频: publishing opens once the login succeeds (a video is published under its user). */
    private static final int REQUEST_LOGIN_PUBLISH = 10011;
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_live, R.id.tab_follow, R.id.tab_my};
    private final Fragment[] fragments = new Fragment[TITLES.length];
    private int current = -1;
    private PublishPopupWindow publishWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the tabs start anew below: tabs restored from a saved state would stay shown under them
        instance = this;
        currentTabTitle = TITLES[0];
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == 3 && ZalneLiaApp.getSelf().getLoginUser() == null) {
                        // 我的 is the logged-in user's page: it opens once the login succeeds.
                        startActivityForResult(new Intent(MainActivity.this, MyLoginActivity.class), REQUEST_LOGIN);
                        return;
                    }
                    selectTab(index);
                }
            });
        }
        findViewById(R.id.iv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishMenu();
            }
        });
        selectTab(0);
        // Call screens open from the screen the app opens on, as from the chat screens.
        ChatManager.getInstance().getImuiInterfaces().prepareRTC();
        startService(new Intent(this, DouService.class));
        ZalneLiaApp.getSelf().getAppHelper().checkUpdate();
        // 如果表情列表为空，或者缓存已过期，重新去拉取接口
        if (EmojiManager.isEmojiListEmpty() || EmojiManager.isWeeklyRefreshDue(this)) {
            EmojiManager.fetchEmojiList(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            needsRefresh = true; // the resume that follows loads 我的; its visible hint skips a second load
            selectTab(3);
        } else if (requestCode == REQUEST_LOGIN_PUBLISH && resultCode == RESULT_OK) {
            startActivity(new Intent(this, PublishZalneLiaActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Back from a logout or a city change with CLEAR_TOP: start over on the home tab.
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ZalneLiaApp.cityChanged) {
            ZalneLiaApp.cityChanged = false;
            needRefreshCity = true;
        }
        if (current == 1) {
            ((HomeNewLiveFragment) fragments[1]).checkCityChanged();
        }
    }

    public int getCurrentTab() {
        return current;
    }

    /**
     * Shows tab index (0 home, 1 live, 2 follow, 3 me), creating its fragment on first use. A new
     * tab gets its visible hint after its first layout, when its own pages exist.
     */
    public void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0 && current != index && fragments[current] != null) {
            ft.hide(fragments[current]);
            fragments[current].setUserVisibleHint(false);
        }
        Fragment f = fragments[index];
        final boolean created = f == null;
        if (created) {
            f = fragments[index] = createTab(index);
            ft.add(R.id.fl_main_content, f, TITLES[index]);
        } else {
            ft.show(f);
        }
        ft.commitNowAllowingStateLoss();
        current = index;
        currentTabTitle = TITLES[index];
        final Fragment shown = f;
        if (created) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    shown.setUserVisibleHint(true);
                }
            });
        } else {
            shown.setUserVisibleHint(true);
        }
        if (index == 1) {
            ((HomeNewLiveFragment) f).checkCityChanged();
        } else if (index == 0 && !created) {
            ((HomeFragment) f).checkCityChanged(); // a city picked on another tab
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    private Fragment createTab(int index) {
        Bundle args = new Bundle();
        Fragment f;
        switch (index) {
            case 0:
                f = new HomeFragment();
                args.putString("targetTab", getIntent().getStringExtra("targetTab"));
                break;
            case 1:
                f = new HomeNewLiveFragment();
                break;
            case 2:
                f = new HomeFocusListFragment();
                args.putString("iconName", TITLES[2]);
                args.putString("from", "maintab");
                break;
            default:
                f = new MyInfoNewFragment();
                args.putString("iconName", TITLES[3]);
                break;
        }
        f.setArguments(args);
        return f;
    }

    private void showPublishMenu() {
        publishWindow = new PublishPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishWindow.dismiss();
                if (v.getId() == R.id.ll_publishlive) {
                    startActivity(new Intent(MainActivity.this, LiveVideoSDKActivity.class).putExtra("from", "3"));
                } else if (v.getId() == R.id.ll_publishdf && ZalneLiaApp.getSelf().getLoginUser() == null) {
                    startActivityForResult(new Intent(MainActivity.this, MyLoginActivity.class), REQUEST_LOGIN_PUBLISH);
                } else if (v.getId() == R.id.ll_publishdf) {
                    startActivity(new Intent(MainActivity.this, PublishZalneLiaActivity.class));
                }
            }
        });
        publishWindow.showAtLocation((View) findViewById(R.id.fl_main_content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
