/*
 * Provides the follow / unfollow button for list rows, using the same click, login and response
 * flow as the detail-page button. A record with a non-empty source counts as followed; a click
 * sends an add or cancel request or, with no logged-in user, opens login and retries 200 ms after
 * the login broadcast. This view differs in four ways: it hides itself when the logged-in user is
 * the target, it uses its own layout and backgrounds, it broadcasts a fans-list action, and it
 * reports "Not Exists" as already unfollowed. setInfo must run before any click, because onClick
 * reads info.
 */
package com.zalnelia.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.my.model.FollowRecord;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注视图（列表页面）
 * <p>
 * 1. 点击-关注/取消关注
 * 2. 未登录时先登录，收到登录广播后延迟200ms发起关注
 * 3. 登录用户即关注目标时：onReceive中隐藏关注视图
 * </p>
 */
public class FollowViewForListPage extends LinearLayout implements View.OnClickListener {
    private LinearLayout followLayout;
    private TextView followText;
    private TextView unfollowText;
    /**
     * True from sending until onSuccess or onStart; setInfo also clears it, which matters when
     * list rows are rebound to new records.
     */
    private boolean requesting;
    /**
     * Shared by reference with any pending FollowCallback, which writes its source field.
     */
    private FollowRecord info;
    private OnClickListener clickListener;
    private FollowStatusListener statusListener;
    private LoginReceiver loginReceiver;

    public FollowViewForListPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        // Attaches the list-row layout to this view, so initViews can find ll_follow, tv_follow
        // and tv_unfollow.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_fans_list_follow, this, true);
        initViews();
    }

    private void initViews() {
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followText = (TextView) findViewById(R.id.tv_follow);
        unfollowText = (TextView) findViewById(R.id.tv_unfollow);
        followLayout.setOnClickListener(this);
    }

    /**
     * 初始化关注信息
     *
     * @param info 关注信息
     */
    public void setInfo(FollowRecord info) {
        this.info = info;
        // Resetting here lets a rebound row send at once; a pending response for the old record
        // redraws only if its destination equals the new one.
        requesting = false;
        updateButtons(info.source);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_follow) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            Map<String, String> map = new HashMap<>();
            map.put("userid", info.destination);
            // Chooses the analytics event from the state before the click: empty source means a
            // follow click, otherwise an unfollow click.
            if (StringUtils2.isNullOrEmpty(info.source)) {
                FUTAnalytics.trackEvent("关注-点击-", map);
            } else {
                FUTAnalytics.trackEvent("取消关注-点击-", map);
            }
            followIfLoggedIn();
        }
    }

    private void followIfLoggedIn() {
        // If no user is logged in, the request is deferred to LoginReceiver.
        if (!checkLogin(102)) {
            return;
        }
        sendFollowRequest();
    }

    boolean checkLogin(int requestCode) {
        if (ZalneLiaApp.getSelf().getLoginUser() == null) {
            startLogin();
            // Replaces any receiver left from an earlier prompt, so only one is registered.
            if (loginReceiver != null) {
                getContext().unregisterReceiver(loginReceiver);
                loginReceiver = null;
            }
            loginReceiver = new LoginReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zalnelia.app.login.success");
            intentFilter.addAction("com.zalnelia.app.login.cancel");
            getContext().registerReceiver(loginReceiver, intentFilter);
            return false;
        }
        return true;
    }

    private void startLogin() {
        Intent intent = new Intent(getContext(), MyLoginActivity.class);
        getContext().startActivity(intent);

    }

    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logError("wahaha", "==collectview onReceive==");
            // Unregisters before checking the outcome, so a cancelled login also removes the
            // receiver.
            getContext().unregisterReceiver(loginReceiver);
            loginReceiver = null;
            if (ZalneLiaApp.getSelf().getLoginUser() == null) {
                return;
            }
            if (info.destination.equals(ZalneLiaApp.getSelf().getLoginUser().userid)) {
                // A user cannot follow themself, so the button is hidden instead of sending a
                // request.
                setVisibility(GONE);
                return;
            }
            // Delayed by 200 ms on this view's queue; the request then uses the logged-in user's
            // id and name.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendFollowRequest();
                }
            }, 200);
        }
    }

    private void sendFollowRequest() {
        if (requesting) {
            ToastUtil2.showToastShort(getContext(), "正在请求，请稍后再试");
            return;
        }
        requesting = true;
        HashMap<String, String> map = new HashMap<>();
        // Add when the record has no source, cancel otherwise; the source parameter sent is the
        // logged-in user's id.
        if (StringUtils2.isNullOrEmpty(info.source)) {
            map.put("messagename", "shakingRoom_followAdd");
        } else {
            map.put("messagename", "shakingRoom_userFollowCancel");
        }
        map.put("source", ZalneLiaApp.getSelf().getLoginUser().userid);
        map.put("destination", info.destination);
        map.put("bid", info.bid);
        map.put("userid", ZalneLiaApp.getSelf().getLoginUser().userid);
        map.put("username", ZalneLiaApp.getSelf().getLoginUser().username);
        map.put("product", "df");
        // The callback keeps the record that was current when the request was sent.
        HttpUtils.getInstance().getObject(map, FollowRecord.class, new FollowCallback(info));
    }

    class FollowCallback extends ResponseCallback<FollowRecord> {
        private FollowRecord followInfo;

        public FollowCallback(FollowRecord followInfo) {
            this.followInfo = followInfo;
        }

        @Override
        public void onSuccess(FollowRecord info) {
            requesting = false;
            // On "true" the state flips, the listener is told the new state, and the fans-list
            // broadcast carries it.
            if ("true".equals(info.state)) {
                if (!StringUtils2.isNullOrEmpty(followInfo.source)) {
                    ToastUtil2.showToastShort(getContext(), "已取消关注");
                    followInfo.source = "";
                    if (statusListener != null) {
                        statusListener.onStatusChanged(false);
                    }
                    sendAttentionBroadcast(followInfo.destination, false);
                } else {
                    ToastUtil2.showToastShort(getContext(), "关注成功");
                    followInfo.source = ZalneLiaApp.getSelf().getLoginUser().userid;
                    if (statusListener != null) {
                        statusListener.onStatusChanged(true);
                    }
                    sendAttentionBroadcast(followInfo.destination, true);
                }
                // Redraws only if the view is still bound to the answered destination.
                if (followInfo.destination.equals(FollowViewForListPage.this.info.destination)) {
                    updateButtons(followInfo.source);
                }
            } else if ("Already Exists".equals(info.state)) {
                // "Already Exists" is shown as already followed and marks the record followed,
                // without a listener call or broadcast.
                ToastUtil2.showToastShort(getContext(), "已关注");
                if (StringUtils2.isNullOrEmpty(followInfo.source)) {
                    followInfo.source = ZalneLiaApp.getSelf().getLoginUser().userid;
                }
                if (followInfo.destination.equals(FollowViewForListPage.this.info.destination)) {
                    updateButtons(followInfo.source);
                }
            } else if ("Not Exists".equals(info.state)) {
                // "Not Exists" is shown as already unfollowed and clears the source.
                ToastUtil2.showToastShort(getContext(), "已取消关注");
                if (!StringUtils2.isNullOrEmpty(followInfo.source)) {
                    followInfo.source = "";
                }
                if (followInfo.destination.equals(FollowViewForListPage.this.info.destination)) {
                    updateButtons(followInfo.source);
                }
            } else {
                // Other states only produce a toast picked from the pre-request state.
                if (StringUtils2.isNullOrEmpty(followInfo.source)) {
                    ToastUtil2.showToastShort(getContext(), "关注失败");
                } else {
                    ToastUtil2.showToastShort(getContext(), "取消关注失败");
                }
            }
        }

        @Override
        public void onStart() {
            // Clears the flag so another request can be sent, and shows the timeout toast.
            requesting = false;
            ToastUtil2.showToastShort(getContext(), "网络请求超时，请稍后重试");
        }
    }

    private void sendAttentionBroadcast(String userId, boolean status) {
        Intent intent = new Intent();
        // Uses a fans-list action, so receivers of the detail page's action do not get these
        // changes.
        intent.setAction("com.zalnelia.app.fans.list.attention");
        intent.putExtra("userId", userId);
        intent.putExtra("status", status);
        getContext().sendBroadcast(intent);
    }

    private void updateButtons(String source) {
        // A followed record shows the unfollow text on the dark background; otherwise the follow
        // text on the other background.
        if (!StringUtils2.isNullOrEmpty(source)) {
            followLayout.setBackgroundResource(R.drawable.shape_393b44_3dp);
            followText.setVisibility(GONE);
            unfollowText.setVisibility(VISIBLE);
        } else {
            followLayout.setBackgroundResource(R.drawable.shape_04bb90_3dp);
            followText.setVisibility(VISIBLE);
            unfollowText.setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        this.clickListener = listener;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a pending login receiver when the row leaves the window.
        if (loginReceiver != null) {
            getContext().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    public void setOnFollowStatusChangedListener(FollowStatusListener listener) {
        this.statusListener = listener;
    }

    public interface FollowStatusListener {
        void onStatusChanged(boolean followed);
    }
}
