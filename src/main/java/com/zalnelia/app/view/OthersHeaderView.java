/*
 * Shows another user's profile header: name, avatar, description, counts, a follow button and a
 * chat entry. bindUserInfo fills the views, hooks the follow view's status listener and asks the
 * server whether the signed-in user already follows this one. The chat button needs a login;
 * without one it opens the login screen and registers a receiver for the login-success and
 * login-cancel broadcasts. On either broadcast the receiver unregisters itself, then closes the
 * screen when the viewed user is the one who logged in, or else retries the chat. The receiver is
 * kept in a single field and is unregistered before it is registered again, when it fires, and
 * when the view is detached.
 */
package com.zalnelia.app.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.my.model.FollowRecord;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.view.CircularImage;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.d.FocusHelper;
import com.im.api.IM;

import java.util.HashMap;

public class OthersHeaderView extends RelativeLayout {

    Context context;

    View contentView;

    private TextView nameView, userDescView, fansNumView, followNumView;
    private TextView imView;
    private CircularImage headImage;
    private FollowViewForDetailPage followView;
    private FangImageView vipTagView;


    public OthersHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public OthersHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OthersHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with this view as the root but not attached, so the layout keeps its params
        // from this parent; it is added explicitly once the fields are set.
        contentView = LayoutInflater.from(context).inflate(R.layout.header_othersinfo, this, false);

        headImage = (CircularImage) contentView.findViewById(R.id.civ_head_img);
        nameView = (TextView) contentView.findViewById(R.id.tv_Name);
        followView = (FollowViewForDetailPage) contentView.findViewById(R.id.v_follow);
        imView = (TextView) contentView.findViewById(R.id.tv_im);
        userDescView = (TextView) contentView.findViewById(R.id.tv_user_desc);
        fansNumView = (TextView) contentView.findViewById(R.id.tv_user_fans_num);
        followNumView = (TextView) contentView.findViewById(R.id.tv_user_follow_num);
        vipTagView = (FangImageView) contentView.findViewById(R.id.iv_tagv);


        bindClickListeners();

        addView(contentView);
    }

    private UserInfo userInfo;

    /**
     * A null user is still stored and then the method returns, leaving every view as it was.
     */
    public void bindUserInfo(UserInfo userInfo, String source) {
        this.userInfo = userInfo;

        if (userInfo == null) {
            return;
        }

        if (StringUtils2.isNotEmpty(userInfo.nickname)) {
            nameView.setText(userInfo.nickname);
        } else {
            if (StringUtils2.isNotEmpty(userInfo.username)) {
                nameView.setText(userInfo.username);
            } else {
                nameView.setText("");
            }
        }

        if (StringUtils2.isNotEmpty(userInfo.avatar)) {
            ImageLoader3.loadImage(userInfo.avatar, headImage, R.drawable.icon_user_default);
        } else {
            headImage.setImageResource(R.drawable.icon_user_default);
        }

        // Unlike the signed-in user's own header, an empty description hides the view rather than
        // showing a prompt.
        if (!StringUtils2.isEmpty(userInfo.userdescription)) {
            userDescView.setVisibility(VISIBLE);
            userDescView.setText(userInfo.userdescription);
        } else {
            userDescView.setVisibility(GONE);
        }

        // The "0" defaults are written back into the caller's object.
        if (StringUtils2.isEmpty(userInfo.focusnum)) {
            userInfo.focusnum = "0";
        }

        if (StringUtils2.isEmpty(userInfo.fansnum)) {
            userInfo.fansnum = "0";
        }

        followNumView.setText(userInfo.focusnum);
        fansNumView.setText(userInfo.fansnum);

        followView.bindFollowInfo(userInfo.userid, "", source);
        // Each call replaces the previous listener, so only the latest bind reacts to follow
        // changes.
        followView.setOnFollowStatusChangedListener(new FollowViewForDetailPage.FollowStatusListener() {
            @Override
            public void onStatusChanged(boolean isFollow) {
                onFollowStatusChanged(isFollow);
            }
        });

        if (!StringUtils2.isEmpty(userInfo.idTagsColorV)) {
            vipTagView.setVisibility(VISIBLE);
            ImageLoader2.loadImage(vipTagView, userInfo.idTagsColorV, -1);
        } else {
            vipTagView.setVisibility(GONE);
        }

        // The viewed user's id fills the parameter sent as "destination", and the source string
        // fills the one sent as "bid".
        checkFollowStatus(userInfo.userid, source);
    }

    /**
     * FocusHelper adjusts the counts stored in userInfo, and then only the fans count is redrawn.
     * A follow passes the login user's id to updateFollowState, while an unfollow passes an empty
     * string.
     */
    public void onFollowStatusChanged(boolean isFollow) {
        FocusHelper.updateFocusAndFansCount(userInfo, isFollow);
        fansNumView.setText(userInfo.fansnum);

        if (isFollow) {
            followView.updateFollowState(userInfo.userid, ZalneLiaApp.getSelf().getLoginUser().userid);
        } else {
            followView.updateFollowState(userInfo.userid, "");
        }
    }

    /**
     * Skipped when no one is logged in. The current user is sent as "source" and the first
     * argument as "destination".
     */
    private void checkFollowStatus(final String source, String bid) {
        if (ZalneLiaApp.getSelf().getLoginUser() == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "shakingRoom_userFollowExists");
        params.put("source", ZalneLiaApp.getSelf().getLoginUser().userid);
        params.put("destination", source);
        params.put("bid", bid);
        params.put("userid", ZalneLiaApp.getSelf().getLoginUser().userid);
        params.put("username", ZalneLiaApp.getSelf().getLoginUser().username);
        params.put("product", "df");

        HttpUtils.getInstance().getObject(params, FollowRecord.class, new ResponseCallback<FollowRecord>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(FollowRecord result) {
                // Only a state of "true" changes the button; any other answer leaves the state
                // that bindFollowInfo set.
                if ("true".equals(result.state)) {
                    followView.updateFollowState(result.destination, result.source);
                }
            }
        });
    }

    private void bindClickListeners() {
        imView.setOnClickListener(imClickListener);
    }

    OnClickListener imClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_im:
                    startChat();
                    break;
                default:
                    break;
            }
        }
    };

    private void startChat() {
        // Without a login, checkLogin starts the login flow and the receiver calls startChat again
        // afterwards.
        if (!checkLogin(102))
            return;

        if (userInfo == null)
            return;

        IM.startSingleChatActivity(getContext(), userInfo.imUserName, true);
    }

    /**
     * Returns true when a user is logged in. Otherwise it opens the login screen, registers a
     * fresh receiver and returns false.
     */
    boolean checkLogin(int requestCode) {
        if (ZalneLiaApp.getSelf().getLoginUser() == null) {
            gotoLogin();
            // Wait for the login result so the chat can be resumed afterwards
            if (loginReceiver != null) {
                // An earlier receiver is removed first, so at most one registration is live;
                // without this, the old receiver would stay registered and the field would lose
                // track of it.
                getContext().unregisterReceiver(loginReceiver);
                loginReceiver = null;
            }
            loginReceiver = new LoginStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zalnelia.app.login.success");
            filter.addAction("com.zalnelia.app.login.cancel");
            getContext().registerReceiver(loginReceiver, filter);

            return false;
        }
        return true;
    }

    private LoginStatusReceiver loginReceiver;

    private void gotoLogin() {
        Intent intent = new Intent(getContext(), MyLoginActivity.class);
        getContext().startActivity(intent);
    }

    class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logError("wahaha", "==collectview onReceive==");
            // The receiver unregisters itself before anything else, so a single broadcast handles
            // one login attempt. A cancel leaves the login user null, so it returns at the next
            // check.
            getContext().unregisterReceiver(loginReceiver);
            loginReceiver = null;
            if (ZalneLiaApp.getSelf().getLoginUser() == null)
                return;

            // If the user who logged in is the profile being viewed, the screen is closed with a
            // slide-right transition; this cast requires the view's context to be an Activity.
            if (userInfo.userid.equals(ZalneLiaApp.getSelf().getLoginUser().userid)) {
                ((Activity) getContext()).finish();
                ((Activity) getContext()).overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            } else {
                startChat();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases a receiver still waiting for a login result when the view leaves the window.
        if (loginReceiver != null) {
            getContext().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }
}
