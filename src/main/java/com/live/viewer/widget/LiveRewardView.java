/*
 * Pops up one reward notice at a time, showing a user name and an amount. Gifts wait in a static
 * queue that every instance shares. showGift plays a 1 s scale-and-fade-in, holds for 3 s through
 * a runnable posted on the caller's handler, then plays a 1 s fade-out. When the fade-out ends, it
 * dequeues and shows the next gift if one is waiting. The caller has to start the chain with the
 * first gift, and each later gift comes from the queue. Detaching cancels the pending hold and the
 * running animation.
 */
package com.live.viewer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.GiftRecord;

import java.util.ArrayList;
import java.util.List;

public class LiveRewardView extends RelativeLayout {
    private Context context;
    private View rootView;
    private TextView userNameView;
    private TextView rewardView;
    private Handler handler;
    private GiftRecord currentGift;
    private RelativeLayout contentLayout;
    private AnimatorSet animatorSet;
    private Runnable holdRunnable;
    /**
     * Static and shared by every instance. Only enqueueGift and getGiftBean add or remove items
     * under the class lock.
     */
    public static List<GiftRecord> gifts = new ArrayList<>();


    public LiveRewardView(Context context) {
        super(context);
        init(context);
    }

    public LiveRewardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveRewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.live_reward_view, this, true);
        findViews();
    }

    private void findViews() {
        // Starts invisible while keeping its layout space; the first animation start makes it
        // visible.
        LiveRewardView.this.setVisibility(View.INVISIBLE);
        userNameView = rootView.findViewById(R.id.tv_username);
        rewardView = rootView.findViewById(R.id.tv_reward);
        contentLayout = rootView.findViewById(R.id.rl_all);
    }

    public static synchronized void enqueueGift(GiftRecord giftBean) {
        gifts.add(giftBean);
    }

    /**
     * Returns null when the queue is empty. Otherwise it removes the head and returns a new
     * GiftRecord built from the head's userName and amount.
     */
    public static synchronized GiftRecord getGiftBean() {
        GiftRecord giftBean = null;
        if (gifts.size() > 0) {
            giftBean = new GiftRecord(gifts.get(0).userName, gifts.get(0).amount);
            gifts.remove(0);
        }
        return giftBean;
    }

    public void showGift(Handler handler, GiftRecord item) {
        // A null item ends the chain silently, which happens if the queue is emptied between the
        // size check and this dequeue.
        if (item == null || handler == null) {
            return;
        }
        this.handler = handler;
        this.currentGift = item;

        if (!StringUtils2.isNullOrEmpty(item.userName)) {
            userNameView.setText(item.userName);
        } else {
            userNameView.setText("网友");
        }
        if (!StringUtils2.isNullOrEmpty(item.amount)) {
            // The fixed three-character prefix puts the amount at indices 3 to 3 + length.
            // Example: amount "66" gives spans over 3..5 in a 6-character text.
            SpannableString spannableStr = new SpannableString("打赏了" + item.amount + "元");
            // AbsoluteSizeSpan without the dip flag takes pixels, so the size is converted from
            // 20sp first. When amount is empty, rewardView keeps the previous gift's text.
            spannableStr.setSpan(new AbsoluteSizeSpan(StringUtils2.sp2px(context, 20)), 3, item.amount.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#fffff452")), 3, item.amount.length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rewardView.setText(spannableStr);
        }

        ObjectAnimator xAnimator0;
        ObjectAnimator yAnimator0;
        ObjectAnimator alphaAnimator0;
        xAnimator0 = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0, 1);
        yAnimator0 = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0, 1);
        alphaAnimator0 = ObjectAnimator.ofFloat(contentLayout, "alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        animatorSet = set;
        // The in-animation's end starts the 3 s hold. animatorSet always points at the set
        // currently running, so onDetachedFromWindow can cancel whichever phase is active.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LiveRewardView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The runnable is kept in holdRunnable so that onDetachedFromWindow can remove it
                // before it runs.
                LiveRewardView.this.handler.postDelayed(holdRunnable = new Runnable() {
                    @Override
                    public void run() {

                        ObjectAnimator xAnimator0;
                        ObjectAnimator yAnimator0;
                        ObjectAnimator alphaAnimator0;
                        xAnimator0 = ObjectAnimator.ofFloat(contentLayout, "scaleX", 1, 0);
                        yAnimator0 = ObjectAnimator.ofFloat(contentLayout, "scaleY", 1, 0);
                        alphaAnimator0 = ObjectAnimator.ofFloat(contentLayout, "alpha", 1, 0);

                        AnimatorSet set = new AnimatorSet();
                        animatorSet = set;
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                LiveRewardView.this.setVisibility(View.INVISIBLE);
                                // Chains to the next queued gift using the same handler, so a
                                // burst of gifts plays back one after another, 5 s each.
                                if (gifts.size() > 0) {
                                    showGift(LiveRewardView.this.handler, getGiftBean());
                                }
                            }
                        });
                        set.playTogether(xAnimator0, yAnimator0, alphaAnimator0);
                        set.setDuration(1000);
                        set.start();
                    }
                }, 3000);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.playTogether(xAnimator0, yAnimator0, alphaAnimator0);
        set.setDuration(1000);
        set.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null && holdRunnable != null) {
            handler.removeCallbacks(holdRunnable);
        }
        // Listeners are removed before cancel() because cancelling calls onAnimationEnd, which
        // would otherwise post the hold or start the next gift on a detached view.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

}
