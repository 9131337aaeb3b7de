/*
 * Shows one reward notice at a time. showReward fills in the nickname and amount, then a
 * one-second scale-up makes the inflated row visible. When that ends, a runnable posted on the
 * caller's Handler starts a one-second scale-down three seconds later. When the shrink ends, the
 * row goes invisible and the next reward dequeued from AppCache is shown on the same Handler. The
 * view is the listener for both animations and tells them apart by identity, so showReward must
 * have stored the Handler before the show animation ends.
 */
package com.pelmetro.livevideo.view;

import com.pelmetro.livevideo.model.RewardUser;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.utils.AppCache;
import com.pelmetro.livevideo.utils.CommonUtils;

public class RewardView extends RelativeLayout implements Animation.AnimationListener{

    Context context;
    View rootView;
    TextView viewerText, rewardText;

    private Handler handler;
    private Animation showAnimation, hideAnimation;
    /**
     * Posted after the show animation ends. It starts the shrink, and the end of the shrink hides
     * the row and pulls the next queued reward.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            rootView.startAnimation(hideAnimation);
        }
    };

    public RewardView(Context context) {
        super(context);
        init(context);
    }

    public RewardView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        init(_context);
    }


    public RewardView(Context _context, AttributeSet attrs, int defaultStyle) {
        super(_context, attrs, defaultStyle);
        init(_context);
    }

    /**
     * Shared by all three constructors. The layout is inflated with a null parent and then added
     * as this view's child. It starts invisible so nothing appears until the first scale-up
     * begins.
     */
    private void init(Context _context){
        context = _context;
        rootView = LayoutInflater.from(context).inflate(R.layout.zb_view_reward, null);
        viewerText = (TextView)rootView.findViewById(R.id.tv_viewer);
        rewardText = (TextView)rootView.findViewById(R.id.tv_reward);

        // Scales from 0 to full size about the row's centre (pivot 0.5 of its own width and
        // height) over 1000 ms.
        showAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        showAnimation.setDuration(1000);
        showAnimation.setAnimationListener(this);

        hideAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        hideAnimation.setDuration(1000);
        hideAnimation.setAnimationListener(this);

        addView(rootView);
        rootView.setVisibility(View.INVISIBLE);
    }

    public View getView(){
        return rootView;
    }

    /**
     * A null handler drops the call with nothing shown, since the hide step is posted on it. The
     * amount text is replaced only when rewardCount is non-empty; otherwise the previous reward's
     * text stays.
     */
    public void showReward(Handler handler0, RewardUser reward){
        if(handler0 == null) return;
        handler = handler0;

        viewerText.setText(reward.userNickName);

        if(!CommonUtils.isEmpty(reward.rewardCount)){
            SpannableString span = new SpannableString("打赏了" + reward.rewardCount + "元");
            // The amount follows a three-character prefix, so both spans cover index 3 up to 3
            // plus its length; for an amount of "50" that is 3 to 5, enlarged to 20sp and
            // recoloured.
            span.setSpan(new AbsoluteSizeSpan(CommonUtils.spToPx(context, 20)), 3, 3+reward.rewardCount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#fffff452")), 3, 3+reward.rewardCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rewardText.setText(span);
        }

        rootView.startAnimation(showAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The row becomes visible only as the scale-up starts, so it never appears at full size
        // before growing.
        if(showAnimation == animation) rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation == showAnimation){
            // Keeps the notice on screen for 3000 ms before the shrink starts.
            handler.postDelayed(hideRunnable, 3000);
        }

        if(animation == hideAnimation){
            rootView.setVisibility(View.INVISIBLE);

            // Chains queued rewards, so each one is shown only after the previous one has fully
            // shrunk.
            if(AppCache.pendingItems.size() > 0){
                showReward(handler, AppCache.dequeue());
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
