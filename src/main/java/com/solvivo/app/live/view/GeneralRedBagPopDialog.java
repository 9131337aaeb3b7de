/*
 * Shows a full-screen immersive dialog with the activity's pop-up image over a dark mask, and a
 * close button that shrinks and fades the content toward itself before dismissing. The image size
 * is worked out in the constructor from the screen metrics at a 257:310 ratio. onCreate inflates
 * the layout, sets up the window, applies the size and binds listeners. Tapping the image forwards
 * to RedBagClickListener. The close button and the back key both run dismissWithAnimation, and the
 * close button also logs an event chosen by the project codes.
 */
package com.solvivo.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;
import com.pelmetro.usertrack.FUTAnalytics;

import live.module.core.data.model.LiveActivityData;
import com.zalnelia.app.R;

public class GeneralRedBagPopDialog extends AppCompatDialog {

    private LinearLayout contentLayout;
    private FangImageView popImage;

    private ImageView closeButton;
    private RelativeLayout maskLayout;

    private View contentView;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private int popWidth;
    private int popHeight;
    LiveActivityData.ActivityInfo activityInfo;
    RedBagClickListener clickListener;
    String projCode;
    String newCode;


    public GeneralRedBagPopDialog(@NonNull Context context, int themeResId, LiveActivityData.ActivityInfo activityInfo, RedBagClickListener listener, String projCode, String newCode) {
        super(context, themeResId);
        this.context = context;
        this.activityInfo = activityInfo;
        this.clickListener = listener;
        this.projCode = projCode;
        this.newCode = newCode;
        //手机长宽高
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        //计算图片宽高
        popWidth = screenWidth - StringUtils2.dpToPx(context, 118);//图片最大宽度，保证图片主体全显示
        popHeight = (int) (popWidth / 257F * 310F);
        //极限情况,手机高度已经装不下全部的图片了，只能缩小图片宽度
        if ((screenHeight - popHeight) / 2 < StringUtils2.dpToPx(context, 118)) {
            popHeight = screenHeight - StringUtils2.dpToPx(context, 118 + 240);
            popWidth = (int) (popHeight / 310F * 257F);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.generalRedBagPopDialog, null);
        // Window features must be requested before setContentView, so the window is set up first.
        configureWindow();
        setContentView(contentView);
        // The full-size window lets the mask cover the whole screen.
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Default cancelling is turned off; the back key is handled in onKeyDown so that it
        // animates.
        setCancelable(false);

        initViews();
        bindListeners();
    }

    /**
     * The immersive flags are applied while the window cannot take focus, and focus is then
     * restored so the dialog still receives key events such as back.
     */
    private void configureWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setupImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void setupImmersive(View decorView) {
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Below KitKat neither the no-title request nor the system UI flags are applied. From
        // Android P the window also draws into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Each call replaces the earlier listeners. The image is bound only when activityInfo is set,
     * and the listener always passes ord 0.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
                if (StringUtils2.isNotEmpty(projCode)) {
                    FUTAnalytics.trackEvent("二手房小区详情页-通用红包弹窗关闭-", null);
                } else if (StringUtils2.isNotEmpty(newCode)) {
                    FUTAnalytics.trackEvent("楼盘详情页下楼盘详情页-通用红包弹窗关闭-", null);
                } else {
                    FUTAnalytics.trackEvent("直播首页-通用红包弹窗关闭-", null);
                }
            }
        });
        if (activityInfo != null) {
            ImageLoader3.loadImage(activityInfo.popWindowImg, popImage, R.drawable.defaultImage);
            popImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onRedBagClick(activityInfo, 0);
                    }
                }
            });
        }
    }


    /**
     * The cast requires popImage's parent to be a LinearLayout. The mask color is black at alpha
     * 0xB3 (179 of 255).
     */
    private void initViews() {
        contentLayout = findViewById(R.id.popContent);
        maskLayout = findViewById(R.id.rootLayout);
        popImage = findViewById(R.id.popImage);
        closeButton = findViewById(R.id.closeButton);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popImage.getLayoutParams();
        params.width = popWidth;
        params.height = popHeight;
        popImage.setLayoutParams(params);
        maskLayout.setBackgroundColor(Color.parseColor("#B3000000"));
    }

    /**
     * For example, a button at x 900 inside content at x 200, at density 3, gives pivotX = 700 +
     * 37.5 = 737.5.
     */
    public void dismissWithAnimation() {
        int[] l = new int[2];
        closeButton.getLocationInWindow(l);
        int[] c = new int[2];
        contentLayout.getLocationInWindow(c);
        // The pivot is 12.5dp right and below the close button's position within the content
        // layout, so the content shrinks toward the button.
        float scalePivotX = l[0] - c[0] + StringUtils2.dpToPx(context, 12.5f);
        float scalePivotY = l[1] - c[1] + StringUtils2.dpToPx(context, 12.5f);

        // Both the scale and the fade share the set's interpolator and its 300 ms duration.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, scalePivotX, Animation.ABSOLUTE, scalePivotY);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        animationSet.setDuration(300);
        contentLayout.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window is dismissed only after the animation ends, so the content visibly
                // shrinks first.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Before the first show, popImage is still null, and onCreate binds using the stored info; on
     * later shows the listeners are rebound here to the new info.
     */
    public void showDialog(LiveActivityData.ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
        if (popImage != null) {
            bindListeners();
        }
        show();

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissWithAnimation();
        }
        // super still receives the key, but since the dialog is not cancelable it closes only when
        // the animation ends.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Shows nothing when the context is null or its Activity is finishing; the cast requires
        // an Activity context.
        if (context != null && !((Activity) context).isFinishing()) {
            // Shows the window while it cannot take focus, then restores focus, as configureWindow
            // does.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Implementers must supply both onRedBagClick and the inherited onClick.
     */
    public static abstract class RedBagClickListener implements android.view.View.OnClickListener {
        public abstract void onRedBagClick(LiveActivityData.ActivityInfo activityInfo, int ord);
    }
}
