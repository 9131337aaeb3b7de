/*
 * Landscape gift banner that slides in from the right over two seconds and can take a new gift
 * while still showing. showGift fills sender, gift name and image, cancels a pending hide when the
 * banner is already visible, and starts the slide. Its own animation listener then pops the count
 * up to giftCount with a reused 200 ms scale and finally posts hideGiftTask three seconds later on
 * the caller's handler; that task hides the banner and shows the next gift from the GiftUtils
 * queue.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.GiftRecord;
import com.live.viewer.utils.GiftUtils;

public class GiftsViewLandscape extends RelativeLayout implements Animation.AnimationListener{


    private Context context;
    private View landscapeGiftView;
    private TextView senderNameText;
    private TextView giftNameText;
    private ImageView giftImage;
    private StrokeTextView giftCountText;

    private Animation scaleAnimation;
    private Animation translateAnimation;

    private GiftRecord giftInfo;
    private int giftViewWidth;

    private int displayCount = 1;
    private Handler handler;

    public GiftsViewLandscape(Context context) {
        super(context);
        initView(context);
    }

    public GiftsViewLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        landscapeGiftView = LayoutInflater.from(context).inflate(R.layout.live_view_receivegiftlandscape, null);
        senderNameText = (TextView) landscapeGiftView.findViewById(R.id.tv_sendgiftuser);
        giftNameText = (TextView) landscapeGiftView.findViewById(R.id.tv_giftname);
        giftImage = (ImageView) landscapeGiftView.findViewById(R.id.iv_giftimg);
        giftCountText = (StrokeTextView) landscapeGiftView.findViewById(R.id.tv_giftcount);
        addView(landscapeGiftView);
        landscapeGiftView.setVisibility(View.INVISIBLE);

        scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(this);
    }

    public View getLandscapeGiftView() {
        return this.landscapeGiftView;
    }

    public void setUserName(String name) {
        senderNameText.setText(name);
    }

    public void showGift(Handler handler, GiftRecord data) {
        if (data == null || handler == null) {
            return;
        }
        this.handler = handler;
        this.giftInfo = data;
        giftNameText.setText(giftInfo.giftName);
        // The sender name is shown as given, with no fallback for an empty value.
        senderNameText.setText(giftInfo.userName);
        giftImage.setImageDrawable(context.getResources().getDrawable(giftInfo.imgId));
        giftCountText.setText("" + displayCount);

        // A gift arriving while the last banner is still visible cancels its pending hide, so the
        // new banner is not hidden three seconds after the old chain ended.
        if (this.translateAnimation != null && landscapeGiftView.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideGiftTask);
        }

        if (landscapeGiftView.getWidth() != 0) {
            giftViewWidth = landscapeGiftView.getWidth();
        }
        // Starts 15 dp past the banner's width to the right: width 400 px at 2 px per dp starts
        // 430 px right and slides to rest.
        translateAnimation = new TranslateAnimation(giftViewWidth + StringUtils2.dpToPx(15.0f), 0, 0, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setAnimationListener(this);

        landscapeGiftView.startAnimation(translateAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == translateAnimation) {
            landscapeGiftView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == translateAnimation) {
            // Here the count is raised before it is shown, and showGift already shows 1, so with
            // giftCount 3 the pops show 2 and 3, and a count of 1 goes straight to the hide.
            if (giftInfo.giftCount > displayCount) {
                displayCount++;
                giftCountText.setText("" + displayCount);
                giftCountText.startAnimation(scaleAnimation);
            } else {
                displayCount = 1;
                handler.postDelayed(hideGiftTask, 3000);
            }
        } else {
            if (giftInfo.giftCount > displayCount) {
                displayCount++;
                giftCountText.setText("" + displayCount);
                giftCountText.startAnimation(scaleAnimation);
            } else {
                displayCount = 1;
                handler.postDelayed(hideGiftTask, 3000);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    Runnable hideGiftTask = new Runnable() {
        @Override
        public void run() {
            landscapeGiftView.setVisibility(View.INVISIBLE);
            // Only a non-empty queue starts the next banner, so the chain stops when the queue is
            // empty.
            if (GiftUtils.giftQueue.size() > 0) {
                showGift(handler, GiftUtils.pollGift());
            }
        }
    };
}
