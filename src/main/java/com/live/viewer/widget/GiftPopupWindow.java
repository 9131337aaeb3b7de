/*
 * Shows a bottom gift grid in a popup and turns taps into batched send calls. Each tap highlights
 * the cell, picks a label for it, reports that label when the context is LiveDetailPlayerActivity,
 * and reposts sendRunnable 300 ms ahead on the supplied handler. Repeated taps on one gift raise
 * clickCount, while a different gift flushes the previous batch first. sendRunnable calls
 * OnGiftSendListener, clears the batch and dismisses, and the dismiss callback clears the
 * highlight. setSendListener must be called before the first tap, since both send paths call the
 * listener without a null check.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.live.viewer.R;
import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.live.viewer.adapter.GiftGridAdapter;

public class GiftPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    private View rootView;
    private OnGiftSendListener sendListener;
    private Button sendButton;
    private GridView gridView;
    private Context context;
    private GiftGridAdapter adapter;
    private Handler handler;
    String tag = "GiftView";
    int selectedPosition = -1;
    private int lastSelected = -1;
    /**
     * Nonzero means a send is pending; the value itself is only ever tested against zero.
     */
    volatile long lastClickTime = 0L;
    /**
     * Taps counted for lastSelected in the current batch, starting at 1 for the first tap.
     */
    int clickCount = 1;
    private String giftName;

    /**
     * The handler runs sendRunnable, which dismisses the window, so it must belong to the thread
     * that owns the window.
     */
    public GiftPopupWindow(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        initView(context);
    }

    public void setSendListener(OnGiftSendListener sendListener) {
        this.sendListener = sendListener;
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.live_view_gift, null);
        gridView = (GridView) rootView.findViewById(R.id.gift_gridview);
        sendButton = (Button) rootView.findViewById(R.id.gift_send);
        adapter = new GiftGridAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        setupSendButton();
        setContentView(rootView);
        setOnDismissListener(this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a non-null background lets the popup take back presses and close on
        // outside touches.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        sendButton.setBackgroundResource(R.drawable.live_giftsend_redbg);
        adapter.setSelectedPosition(position);
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        if (selectedPosition != -1) {
            // Positions 0 to 7 each map to a fixed label; any other position keeps the label from
            // the previous tap.
            if (selectedPosition == 0) {
                giftName = "-礼物鲜花-";
            } else if (1 == selectedPosition) {
                giftName = "-礼物车库-";
            } else if (2 == selectedPosition) {
                giftName = "-礼物泳池-";
            } else if (3 == selectedPosition) {
                giftName = "-礼物平房-";
            } else if (4 == selectedPosition) {
                giftName = "-礼物花园-";
            } else if (5 == selectedPosition) {
                giftName = "-礼物别墅-";
            }else if (6 == selectedPosition) {
                giftName = "-礼物写字楼-";
            }else if (7 == selectedPosition) {
                giftName = "-礼物商业街-";
            }
            if (context instanceof LiveDetailPlayerActivity) {
                ((LiveDetailPlayerActivity) context).reportAnalytics(giftName);
            }
            // Example: tapping gift 2 at 0 ms posts a send for 300 ms. Tapping 2 again at 200 ms
            // cancels it, makes clickCount 2 and reposts for 500 ms, which sends (2, 2). Tapping
            // gift 5 at 200 ms instead sends (2, 1) at once and starts a new batch for 5.
            if (lastClickTime != 0) { //mul click: the last tap's send has not run yet, even if late
                lastClickTime = System.currentTimeMillis();
                handler.removeCallbacks(sendRunnable);
                if (lastSelected == selectedPosition) {
                    clickCount++;
                } else {
                    // Switching gifts inside the window sends the previous gift at once with its
                    // count, then starts counting the new one.
                    sendListener.onSend(lastSelected, clickCount);
                    clickCount = 1;
                    selectedPosition = position; // the listener's send resets the selection
                    lastSelected = selectedPosition;
                }
                handler.postDelayed(sendRunnable, 300);
            } else {
                lastSelected = selectedPosition;
                lastClickTime = System.currentTimeMillis();
                handler.postDelayed(sendRunnable, 300);
            }
        }
    }

    /**
     * Runs 300 ms after the last tap; setting lastClickTime back to 0 is what makes the next tap
     * start a fresh batch.
     */
    Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendListener.onSend(lastSelected, clickCount);
            lastSelected = -1;
            clickCount = 1;
            lastClickTime = 0;
            dismiss();
        }
    };

    @Override
    public void onDismiss() {
        // Dismissing by an outside touch while a send is posted does not cancel that send; the
        // runnable still sends and calls dismiss.
        resetSelection();
    }

    /**
     * Clears only the visible highlight; lastSelected, clickCount and lastClickTime are reset by
     * sendRunnable alone.
     */
    public void resetSelection() {
        sendButton.setBackgroundResource(R.drawable.live_giftsend_bg);
        adapter.setSelectedPosition(-1);
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public interface OnGiftSendListener {
        public void onSend(int position, int clickCount);
    }
}
