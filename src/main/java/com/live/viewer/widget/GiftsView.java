/*
 * Portrait gift banner. showGift fills in sender, gift name and image and slides the banner in
 * from its own width to the left over one second. When that slide ends, the view's own animation
 * listener runs a count chain: each end either shows displayCount with a 200 ms pop and increments
 * it, or, once it passes giftCount, resets it to 1 and posts hideGiftTask on the caller's handler
 * three seconds later. hideGiftTask hides the banner and shows the next gift queued in GiftUtils,
 * if any.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.GiftRecord;
import com.live.viewer.utils.GiftUtils;

public class GiftsView extends LinearLayout implements Animation.AnimationListener{

    private Context context;
    private View giftView;
    private TextView senderNameText;
    private TextView giftNameText;
    private ImageView giftImage;
    private StrokeTextView giftCountText;

    private Animation scaleAnimation;
    private Animation translateAnimation;

    private GiftRecord giftInfo;
    private int giftViewWidth;

    /**
     * Next count to show; back to 1 once a gift's chain ends.
     */
    private int displayCount = 1;
    private Handler handler;

    public GiftsView(Context context) {
        super(context);
        initView(context);
    }

    public GiftsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        giftView = LayoutInflater.from(context).inflate(R.layout.live_view_receivegift, null);
        senderNameText = (TextView) giftView.findViewById(R.id.tv_sendgiftuser);
        giftNameText = (TextView) giftView.findViewById(R.id.tv_giftname);
        giftImage = (ImageView) giftView.findViewById(R.id.iv_giftimg);
        giftCountText = (StrokeTextView) giftView.findViewById(R.id.tv_giftcount);
        addView(giftView);
        giftView.setVisibility(View.INVISIBLE);

        // One scale animation reused for every count pop; it grows from half size about its
        // center.
        scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(this);
    }

    public View getFView() {
        return this.giftView;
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
        if (StringUtils2.isEmpty(giftInfo.userName)) {
            senderNameText.setText("网友");
        } else {
            senderNameText.setText(giftInfo.userName);
        }
        giftImage.setImageDrawable(context.getResources().getDrawable(giftInfo.imgId));
        giftCountText.setText("" + displayCount);

        // Width stays 0 until the banner has been laid out, so the last known width is kept and a
        // first show before layout does not slide at all.
        if (giftView.getWidth() != 0) {
            giftViewWidth = giftView.getWidth();
        }
        // With a width of 300 the banner starts 300 px to the left of its place and slides to it.
        translateAnimation = new TranslateAnimation(-giftViewWidth, 0, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(this);

        giftView.startAnimation(translateAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The banner turns visible only when the slide starts; pop starts change nothing.
        if (animation == translateAnimation) {
            giftView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both branches run the same step. With giftCount 3 the pops show 1, 2 and 3, then the
        // fourth end finds 4 above 3, resets the count and schedules the hide.
        if (animation == translateAnimation) {
            if (giftInfo.giftCount >= displayCount) {
                giftCountText.setText("" + displayCount);
                giftCountText.startAnimation(scaleAnimation);
                displayCount++;
            } else {
                displayCount = 1;
                handler.postDelayed(hideGiftTask, 3000);
            }
        } else {
            if (giftInfo.giftCount >= displayCount) {
                giftCountText.setText("" + displayCount);
                giftCountText.startAnimation(scaleAnimation);
                displayCount++;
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
            giftView.setVisibility(View.INVISIBLE);
            // Only a non-empty queue starts the next banner, so the chain stops when the queue
            // runs dry.
            if (GiftUtils.giftQueue.size() > 0) {
                showGift(handler, GiftUtils.pollGift());
            }
        }
    };
}
