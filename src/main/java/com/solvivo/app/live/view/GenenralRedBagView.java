/*
 * Shows a floating red-envelope icon driven by a server activity query. load() sends page, city,
 * user and optional project codes. A reply with a numeric duration shows the icon and starts a
 * countdown that fills the progress bar. When the countdown ends, the task is marked finished and
 * GeneralRedBagPopDialog pops up. Until then a tap only shows a toast; afterwards a tap reopens
 * the dialog. The loaded ActivityInfo is passed between these steps as the container's tag. Taps
 * in the dialog open the activity URL, or start login first when the activity needs it and no user
 * is logged in.
 */
package com.solvivo.app.live.view;

import com.zalnelia.app.base.net.HttpUtils;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.FangImageView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.live.viewer.utils.LoginNavigator;

import live.module.core.data.model.LiveActivityData;
import com.zalnelia.app.R;

import java.util.HashMap;

public class GenenralRedBagView extends RelativeLayout {
    View rootView;
    RelativeLayout redBagContainer;
    FangImageView icon;
    ProgressBar progressBar;

    Context context;


    /**
     * At most one timer runs; startCountDown cancels the previous one and release cancels and
     * clears it.
     */
    CountDownTimer countDownTimer;
    /**
     * Set only in onFailure; release uses it to cancel the request by URL.
     */
    String requestTag;
    ViewStateListener viewStateListener;

    /**
     * Becomes true only when a countdown finishes; it gates icon taps and stops a later reply from
     * restarting the countdown.
     */
    boolean taskFinished = false;
    /**
     * Sent as "pageid" unless replaced through setPageId before load().
     */
    String pageId = "live_sy_app";
    String city;
    String newCode;
    String projCode;

    /**
     * Milliseconds of the current countdown, used both as the progress bar's maximum and to turn
     * remaining time into elapsed time.
     */
    int totalMillis;//倒计时时间总时长
    GeneralRedBagPopDialog popDialog;
    /**
     * Set through setViewVisiable; a successful reply shows the view only while this is true.
     */
    boolean visible = true;

    /**
     * 活动弹框点击回调
     */
    GeneralRedBagPopDialog.RedBagClickListener popDialogListener = new GeneralRedBagPopDialog.RedBagClickListener() {
        @Override
        public void onRedBagClick(LiveActivityData.ActivityInfo activityInfo, int ord) {
            if (StringUtils2.isNotEmpty(projCode)) {
                FUTAnalytics.trackEvent("二手房小区详情页-通用红包弹窗领取-", null);
            } else if (StringUtils2.isNotEmpty(newCode)) {
                FUTAnalytics.trackEvent("楼盘详情页下楼盘详情页-通用红包弹窗领取-", null);
            } else {
                FUTAnalytics.trackEvent("直播首页-通用红包弹窗领取-", null);
            }
            if (popDialog != null && popDialog.isShowing()) {
                popDialog.dismissWithAnimation();
            }
            // Login is needed only when isNeedLogin equals this exact literal; any other value,
            // including null, opens the URL directly.
            if ("是".equals(activityInfo.isNeedLogin)) {
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    PageRouter.openBrowser(context, true, false, activityInfo.url);
                } else {
                    // Casting requires the view's context to be an Activity. Login is started from
                    // the parent Activity when this one is nested in one, otherwise from this
                    // context; both use request code 1093.
                    if (((Activity) context).getParent() != null) {
                        LoginNavigator.startLoginForResult(((Activity) context).getParent(), 1093);
                    } else {
                        LoginNavigator.startLoginForResult(context, 1093);
                    }
                }
            } else {
                PageRouter.openBrowser(context, true, false, activityInfo.url);
            }
        }

        // Required by View.OnClickListener; the dialog uses only onRedBagClick.
        @Override
        public void onClick(View v) {
        }
    };


    public GenenralRedBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GenenralRedBagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initViews must run first because bindClickListeners attaches to the container it finds.
     */
    private void init(Context context) {
        this.context = context;
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        redBagContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same analytics priority as the dialog: project code, then new code,
                // then the default.
                if (StringUtils2.isNotEmpty(projCode)) {
                    FUTAnalytics.trackEvent("二手房小区详情页-通用红包图标-", null);
                } else if (StringUtils2.isNotEmpty(newCode)) {
                    FUTAnalytics.trackEvent("楼盘详情页下楼盘详情页-通用红包图标-", null);
                } else {
                    FUTAnalytics.trackEvent("直播首页-通用红包图标-", null);
                }
                // Before the countdown finishes, or after reset(), a tap only shows a toast.
                if (!taskFinished) {
                    ToastUtil2.showToast(context, "您任务还未完成，请稍等哦");
                    return;
                }
                // The tag is set by a successful reply; without one there is no info and no
                // dialog.
                LiveActivityData.ActivityInfo info = (LiveActivityData.ActivityInfo) redBagContainer.getTag();
                if (info != null) {
                    showPopDialog(info);
                }
            }
        });
    }

    private void initViews() {
        // Attached to this view, so the inflated layout becomes its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.generalRedBagView, this, true);
        progressBar = rootView.findViewById(R.id.redBagProgress);
        icon = rootView.findViewById(R.id.redBagIcon);
        redBagContainer = rootView.findViewById(R.id.rootLayout);
    }

    private void getData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "app2020_commonActivity");
        param.put("city", AppConfig2.defaultCity);
        param.put("pageid", pageId);
        // The user ID is sent only when someone is logged in.
        if (BaseApplication.getInstance().getLoginUser() != null) {
            param.put("userid", BaseApplication.getInstance().getLoginUser().userid);
        }
        // Either branch sets the "city" key, so the value sent is the explicit city when one was
        // set, else AppConfig2.currentCity.
        if (StringUtils2.isNotEmpty(city)) {
            param.put("city", city);
        } else {
            param.put("city", AppConfig2.currentCity); // the page's city, the one the user chose
        }
        if (StringUtils2.isNotEmpty(newCode)) {
            param.put("newcode", newCode);
        }
        if (StringUtils2.isNotEmpty(projCode)) {
            param.put("projcode", projCode);
        }

        HttpUtils.getInstance().requestObject("sfservice.jsp", param, LiveActivityData.class, false, new ResponseCallback<LiveActivityData>() {
            @Override
            public void onFailure(String startTag) {
                super.onFailure(startTag);
                requestTag = startTag;
            }

            @Override
            public void onStart() {
                super.onStart();
                // Keeps the view hidden while the request runs; the reply decides whether it
                // reappears.
                setVisibility(GONE);
            }

            @Override
            public void onSuccess(LiveActivityData data) {
                super.onSuccess(data);
                if (data != null && data.activity != null) {
                    // A missing or non-numeric duration hides the view and clears the finished
                    // flag.
                    if (StringUtils2.isNumeric(data.activity.howlongtoshow)) {
                        if (!visible) {
                            setVisibility(GONE);
                        } else {
                            setVisibility(VISIBLE);
                        }

                        // Once a countdown has finished, a later reply updates only visibility and
                        // keeps the old icon, tag and finished state.
                        if (!taskFinished) {
                            // The server gives seconds, so "15" becomes a 15-second countdown.
                            int second = Integer.parseInt(data.activity.howlongtoshow);//服务端给的秒倒计时，后续转为毫秒
                            ImageLoader3.loadImage(data.activity.img, icon, R.drawable.defaultRedBagIcon);
                            taskFinished = false;
                            startCountDown(second);
                            redBagContainer.setTag(data.activity);
                        }
                    } else {
                        taskFinished = false;
                        setVisibility(GONE);
                    }
                } else {
                    taskFinished = false;
                    setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Creates a new dialog on every call and keeps only the latest in popDialog; the project codes
     * let the dialog pick its analytics events.
     */
    private void showPopDialog(LiveActivityData.ActivityInfo activityInfo) {
        popDialog = new GeneralRedBagPopDialog(context, R.style.redBagDialogTheme, activityInfo, popDialogListener, projCode, newCode);
        popDialog.setCanceledOnTouchOutside(true);
        popDialog.showDialog(activityInfo);
    }

    /**
     * Cancelling first keeps an older timer from also finishing and opening a second dialog.
     */
    private void startCountDown(int second) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        totalMillis = second * 1000;
        progressBar.setMax(totalMillis);
        // For 15 s the bar's max is 15000 and it updates every 100 ms; with 12000 ms left,
        // progress is 15000 - 12000 = 3000.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(totalMillis - (int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Fills the bar completely, because the last tick may come before the full time
                // has passed.
                progressBar.setProgress(totalMillis);
                taskFinished = true;
                LiveActivityData.ActivityInfo info = (LiveActivityData.ActivityInfo) redBagContainer.getTag();
                if (info != null) {
                    showPopDialog(info);
                }
            }
        }.start();
    }

    /**
     * Cancels the request only if a failure recorded its tag, and drops the timer so its onFinish
     * cannot open the dialog.
     */
    public void release() {
        if (!StringUtils2.isEmpty(requestTag)) {
            HttpUtils.getInstance().cancelByUrl(requestTag);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void load() {
        getData();
    }

    /**
     * After this, taps only toast until another countdown finishes.
     */
    public void reset() {
        taskFinished = false;
        progressBar.setProgress(0);
        setVisibility(GONE);
    }

    public void setOnViewStateChange(ViewStateListener viewStateListener) {
        this.viewStateListener = viewStateListener;
    }

    /**
     * Every change notifies the listener; only VISIBLE reports true, so INVISIBLE and GONE both
     * report false.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (viewStateListener != null) {
            viewStateListener.onVisibilityChanged(visibility == VISIBLE);
        }

    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNewcode(String newCode) {
        this.newCode = newCode;
    }

    public void setProjcode(String projCode) {
        this.projCode = projCode;
    }

    public interface ViewStateListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Hiding calls setVisibility only when the view is currently visible, which skips a repeat
     * listener callback. Showing always calls it. The stored flag also controls the next
     * successful reply.
     */
    public void setViewVisiable(boolean visible) {
        this.visible = visible;
        if(!visible){
            if(getVisibility()==VISIBLE){
                setVisibility(GONE);
            }
        }else{
            setVisibility(VISIBLE);
        }
    }
}
