/*
 * Hosts live-search fragments in one container: a main fragment added on first create, and other
 * LiveSearchBaseFragment screens swapped in by switchFragment. baseFragment tracks which one is
 * showing, and the back key and keyboard handling depend on it. openSearchResult and openLive are
 * public entry points that turn a chosen keyword or search hit into navigation, and onAction from
 * ActionCallback closes the screen.
 */
package com.zalnelia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.d.ActionCallback;
import com.zalnelia.app.fragments.LiveSearchBaseFragment;
import com.zalnelia.app.fragments.LiveSearchMainFragment;
import com.live.viewer.model.LiveBase;
import com.live.viewer.model.SearchKeyword;
import com.live.viewer.model.SearchResult2;


public class LiveSearchActivity extends BaseFragmentActivity implements ActionCallback {

    /**
     * baseFragment is the fragment currently shown in the container; mainFragment is hidden rather
     * than removed when another screen replaces it, so it keeps its state.
     */
    private LiveSearchBaseFragment baseFragment;
    private LiveSearchMainFragment mainFragment;
    private FragmentTransaction transaction;
    public InputMethodManager inputMethodManager;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setView(R.layout.search_new_new, LAYOUT_TYPE_NORMAL);
        initInputMethod();
        addMainFragment();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initInputMethod() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onBackFinish() {
        // Hides the keyboard of the shown fragment before the activity closes.
        if (baseFragment != null) {
            baseFragment.hideKeyboard();
        }
        super.onBackFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled: it is swallowed while the shown fragment reports a
        // search result, returns to the main fragment when that is hidden, and otherwise clears
        // the keyword and lets the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (baseFragment.hasSearchResult()) {
                return true;
            } else if (mainFragment.isHidden()) {
                switchFragment(mainFragment);
                return true;
            } else {
                mainFragment.clearKeyword();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void switchFragment(LiveSearchBaseFragment fragment) {
        // Switching to the fragment already shown is a no-op.
        if (baseFragment != fragment) {
            transaction = getSupportFragmentManager().beginTransaction();
            // A new fragment slides in from the left: the main fragment is hidden, any other
            // current fragment is removed, and the new one is added; an already added fragment is
            // shown with the reverse animation while the current one is removed.
            if (!fragment.isAdded()) { // 先判断是否被add过
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                if (baseFragment == mainFragment) {
                    transaction.hide(baseFragment);
                } else {
                    transaction.remove(baseFragment);
                }
                transaction.add(R.id.main_searchfragment, fragment, "childFragment").commitAllowingStateLoss();
            } else { // 移除当前的fragment，显示下一个
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                transaction.remove(baseFragment).show(fragment).commitAllowingStateLoss();
            }
            // Updated only after the transaction is committed.
            baseFragment = fragment;
        }
    }

    private void addMainFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Creates the main fragment only when the container is empty; after recreation
        // onRestoreInstanceState sets mainFragment and baseFragment from the restored fragments.
        if (manager.findFragmentById(R.id.main_searchfragment) == null) {
            mainFragment = new LiveSearchMainFragment();
            mainFragment.setCallback(this);
            manager.beginTransaction().add(R.id.main_searchfragment, mainFragment, "mainFragment").commitAllowingStateLoss();
        }
        baseFragment = mainFragment;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager manager = this.getSupportFragmentManager();
        // Finds the restored main fragment by tag and sets this activity as its callback again.
        mainFragment = (LiveSearchMainFragment) manager.findFragmentByTag("mainFragment");
        mainFragment.setCallback(this);
        baseFragment = (LiveSearchBaseFragment) manager.findFragmentById(R.id.main_searchfragment);
        // If another screen was on top, the main fragment is hidden again so it does not show
        // beneath it.
        if (mainFragment != null && baseFragment != null && baseFragment != mainFragment) {
            getSupportFragmentManager().beginTransaction().hide(mainFragment).commitAllowingStateLoss();
        }
    }

    public void openSearchResult(SearchKeyword searchKeyword) {
        if (AppUtils.isFastClick()) {
            return;
        }
        // 打开搜索结果
        Intent intent = new Intent();
        intent.setClass(mContext, LiveSearchResultActivity.class);
        intent.putExtra("keyword", searchKeyword.keyword);
        intent.putExtra("type", 1);
        // newcode is added only for keywords of wordtype "loupan" that carry a non-empty newcode.
        if (StringUtils2.isNotEmpty(searchKeyword.wordtype) && "loupan".equals(searchKeyword.wordtype) && StringUtils2.isNotEmpty(searchKeyword.newcode)) {
            intent.putExtra("newcode", searchKeyword.newcode);
        }
        startActivityForAnima(intent);
        // The keyword is saved to search history after the result screen is started.
        com.live.viewer.utils.AppUtils.saveSearchHistory(mContext, searchKeyword);
    }

    public void openLive(SearchResult2.SearchHit search) {
        if (AppUtils.isFastClick()) {
            return;
        }
        LiveBase live = new LiveBase();
        // livestatus "3" gives type "1" and copies streamid, "2" gives type "2", and anything
        // else, empty included, gives type "0"; e.g. livestatus "2" with a zhiboid yields type "2"
        // with that zhiboid.
        if (StringUtils2.isNotEmpty(search.livestatus) && "3".equals(search.livestatus)) {
            live.type = "1";
            if (StringUtils2.isNotEmpty(search.streamid)) {
                live.streamid = search.streamid;
            }
            if (StringUtils2.isNotEmpty(search.zhiboid)) {
                live.zhiboid = search.zhiboid;
            }
        } else if (StringUtils2.isNotEmpty(search.livestatus) && "2".equals(search.livestatus)) {
            if (StringUtils2.isNotEmpty(search.zhiboid)) {
                live.zhiboid = search.zhiboid;
            }
            live.type = "2";
        } else {
            if (StringUtils2.isNotEmpty(search.zhiboid)) {
                live.zhiboid = search.zhiboid;
            }
            live.type = "0";
        }
        // Optional fields are copied only when non-empty, while liveurl is copied as is.
        if (StringUtils2.isNotEmpty(search.screentype)) {
            live.screentype = search.screentype;
        }
        if (StringUtils2.isNotEmpty(search.hostuserid)) {
            live.hostuserid = search.hostuserid;
        }
        if (StringUtils2.isNotEmpty(search.columnid)) {
            live.columnid = search.columnid;
        }
        live.liveurl = search.liveurl;
        if (StringUtils2.isNotEmpty(search.multitype)) {
            live.multitype = search.multitype;
        }
        com.live.viewer.utils.AppUtils.openLiveItem(mContext, live);
    }

    @Override
    public void onAction() {
        // Closing through onBackFinish also hides the keyboard first.
        onBackFinish();
    }
}
