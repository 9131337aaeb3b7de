/*
 * Hosts the contacts list screen. onCreate colours the status bar from the skin, asks the UI
 * interface to prepare RTC, inflates a skinned header into the header_bar container, and then
 * places a ChatContactsListFragment built from the Intent extras in ll_frag. Each skin colour is
 * read as a string and passed to Color.parseColor, so the skin must supply colour strings it can
 * parse. Starting another activity and finishing this one use slide animations, and the back key
 * always finishes the activity.
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.fragment.ChatContactsListFragment;
import com.im.kernel.utils.IMStatusBarUtil;
import com.im.skin.IMSkin;
import com.zalnelia.app.R;

/****
 * 单独封装的通讯录界面
 */
public class ChatCustomerListActivity extends FragmentActivity {

    public  View header_bar;
    public  View ll_header_left;
    public  View ll_header_right;
    public  View backgroud;
    public  View v_title_divider;
    private TextView tv_header_left;
    private TextView tv_header;
    private TextView tv_header_right;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the content view is set; it only changes the status bar when translucent
        // bars are enabled in the configuration.
        setStateBar();
        ChatManager.getInstance().getImuiInterfaces().prepareRTC();

        setContentView(R.layout.zxchat_activity_chatcontacts);

        // Inflated with no parent; the view is appended to the header_bar LinearLayout from the
        // activity layout further down.
        View header = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zxchat_z_header, null);
        // The header also gets the id header_bar; it is not attached yet, so the later lookup of
        // header_bar still returns the container from the layout.
        header.setId(R.id.header_bar);
        ImageView iv_backbutton = (ImageView) header.findViewById(R.id.iv_backbutton);
        iv_backbutton.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleLeftReturnButtonResId());
        backgroud = header.findViewById(R.id.backgroud);
        int color = Color.parseColor(ChatManager.getInstance()
                .getSkin()
                .getSkinGlobal()
                .getCommonTitleBackgroundColor());
        backgroud.setBackgroundColor(color);
        ll_header_left = header.findViewById(R.id.ll_header_left);
        tv_header_left = (TextView) header.findViewById(R.id.tv_header_left);
        tv_header_left.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleLeftTextColor()));
        ll_header_right = header.findViewById(R.id.ll_header_right);
        tv_header_right = (TextView) header.findViewById(R.id.tv_header_right);
        tv_header_right.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
        tv_header_left.setText("");
        tv_header = (TextView) header.findViewById(R.id.tv_header_middle);
        tv_header.setText("通讯录");
        tv_header.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        ll_header_left.setVisibility(View.VISIBLE);
        ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        v_title_divider = header.findViewById(R.id.v_title_divider);
        int lineColor = Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().titleDividerBgColor());
        v_title_divider.setBackgroundColor(lineColor);
        LinearLayout ll_headerview = (LinearLayout) findViewById(R.id.header_bar);
        ll_headerview.addView(header);

        // The launching Intent's extras go to the fragment factory unchanged; getExtras gives null
        // when the Intent has none.
        ChatContactsListFragment chatContactsListFragment = ChatContactsListFragment.newInstance(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fm.beginTransaction();
        mFragmentTransaction.replace(R.id.ll_frag, chatContactsListFragment);
        // The transaction is put on the back stack, but onKeyDown finishes the activity on back
        // instead of popping it.
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }


    protected void setStateBar() {
        if (ChatManager.getInstance().getImuiConfigs().isSupportTranslucentBar()) {
            IMStatusBarUtil.setColor(this,
                    Color.parseColor(ChatManager.getInstance()
                            .getSkin()
                            .getSkinGlobal()
                            .getCommonTitleBackgroundColor()));
            // Light or dark status bar mode follows IMSkin.isLight().
            if (IMSkin.isLight()) {
                IMStatusBarUtil.setLightMode(this);
            } else {
                IMStatusBarUtil.setDarkMode(this);
            }
        }
    }

    @Override
    public void startActivity(Intent i) {
        super.startActivity(i);
        // Each start, with or without a result, uses the left-push animation pair.
        overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
    }

    @Override
    public void startActivityForResult(Intent i, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(i, requestCode, options);
        overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
    }
    @Override
    public void finish() {
        super.finish();
        // Every exit uses the right-push pair, because the header tap and the back key both go
        // through finish.
        overridePendingTransition(R.anim.zxchat_push_right_in, R.anim.zxchat_push_right_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and always closes the whole screen, including any fragment back
        // stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
