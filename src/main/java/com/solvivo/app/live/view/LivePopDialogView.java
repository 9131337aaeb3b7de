/*
 * Shows ads in a HomePopADViewPager inside a full-screen, non-cancelable dialog with a close
 * button. onCreate inflates the layout and applies window and system UI settings before
 * setContentView. It then binds and sizes the views from width and height, fills the pager and
 * wires the close button. Both the close button and the back key run dismissWithAnimation, which
 * shrinks and fades the content for 300 ms and dismisses when the animation ends.
 */
package com.solvivo.app.live.view;

import com.zalnelia.app.base.util.AppUtils;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.usertrack.FUTAnalytics;

import com.zalnelia.app.R;

import java.util.List;

public class LivePopDialogView extends AppCompatDialog {

    //基础view
    private View contentView;
    private Context context;
    private int width;
    private int height;

    //数据
    private List<AdInfo> ads;
    private int currentIndex;

    //控件
    HomePopADViewPager adPager;
    private LinearLayout contentLayout;
    private LinearLayout innerLayout;
    private ImageView closeView;//关闭按钮

    //监听
    private HomePopADViewPager.AdClickListener pagerListener;

    protected LivePopDialogView(Context context) {
        super(context);
    }

    /**
     * The window stays non-focusable while the immersive system UI flags are applied and becomes
     * focusable again afterwards. Any exception in these steps is swallowed.
     */
    private void setupWindow() {
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            applyFullScreen(getWindow().getDecorView());

            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }
    }

    private void applyFullScreen(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // supportRequestWindowFeature must run before content is set, which is why onCreate
            // calls setupWindow ahead of setContentView.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // On API 28 and up the window may draw into the display cutout along the short
                // edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            // Hides the status and navigation bars and lays content out behind them.
            // IMMERSIVE_STICKY makes a swipe show the bars only briefly.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void setupAds() {
        // With no ads the pager is left unfilled, but the close button is still wired.
        if (ads != null && ads.size() > 0) {
            adPager.setAds(ads, pagerListener, currentIndex);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FUTAnalytics.trackEvent("直播列表-弹窗广告关闭-", null);
                dismissWithAnimation();
            }
        });
    }

    private void initViews() {
        contentLayout = findViewById(R.id.ll_layout);
        innerLayout = findViewById(R.id.ll_inner);
        closeView = findViewById(R.id.iv_close);
        adPager = findViewById(R.id.pager_ads);
        // The pager and the inner layout both take the dialog's width and height fields.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        adPager.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams inner = (LinearLayout.LayoutParams) innerLayout.getLayoutParams();
        inner.width = width;
        inner.height = height;
        innerLayout.setLayoutParams(inner);

        AppUtils.setViewRoundCorners(adPager, StringUtils2.dpToPx(context, 4.0f));
    }

    public void dismissWithAnimation() {
        //位置计算
        int[] imgLocation = new int[2];
        closeView.getLocationInWindow(imgLocation);
        // The scale pivot is the close button's window position moved by 12.5dp on each axis.
        // Scale and alpha both go from 1 to 0 over the set's 300 ms.
        float toX = imgLocation[0] + StringUtils2.dpToPx(context, 12.5f);
        float toY = imgLocation[1] + StringUtils2.dpToPx(context, 12.5f);

        //动画集合
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.ABSOLUTE, toX, ScaleAnimation.ABSOLUTE, toY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300);
        contentLayout.startAnimation(animationSet);

        // dismiss runs only when the animation ends, so the dialog stays up for those 300 ms.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LivePopDialogView.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        contentView = LayoutInflater.from(context).inflate(R.layout.live_view_popdialog, null);
        setupWindow();
        setContentView(contentView);
        setCancelable(false);
        initViews();
        setupAds();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // setCancelable(false) keeps the default back handling from closing the dialog, so this
        // animated dismissal is what closes it. The key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//当点击回退按钮 实现的动作
            dismissWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Adding the window while non-focusable and clearing the flag after super.show() lets the
        // shown dialog take focus and so receive key events such as back.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
