/*
 * A dropdown of up to three text options for a live room, labelled from LiveItemAdapter.LABELS
 * entries 2, 6 and 7 and placed next to an anchor view. Callers first run setData, which picks the
 * visible options from the room's status and stores the listener, then showAtAnchor. showAtAnchor
 * measures the content, decides whether there is room below the anchor, picks the matching
 * background, and shows the popup at absolute screen coordinates. A click on an option hands that
 * option's label string to OptionListener and closes the popup.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.adapter.LiveItemAdapter;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.ScreenUtils;

public class MoreMenuPopup2 extends PopupWindow {

    private Context context;
    private int[] location;
    private View contentView;
    private RelativeLayout rootLayout;
    private TextView shareText;
    private TextView urlText;
    private TextView deleteText;
    private View divider1;
    private View divider2;

    /**
     * computePosition writes this and showAtAnchor reads it right away to pick the upward or
     * downward background.
     */
    boolean isAbove;
    OptionListener listener;

    public MoreMenuPopup2(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.zb_pop_more, null);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        shareText = (TextView) contentView.findViewById(R.id.tv_share);
        urlText = (TextView) contentView.findViewById(R.id.tv_geturl);
        deleteText = (TextView) contentView.findViewById(R.id.tv_del);
        divider1 = contentView.findViewById(R.id.view_diver1);
        divider2 = contentView.findViewById(R.id.view_diver2);
        // The shown labels are the same strings later passed to onOptionClick, so the listener can
        // compare against LiveItemAdapter.LABELS.
        shareText.setText(LiveItemAdapter.LABELS[2]);
        urlText.setText(LiveItemAdapter.LABELS[6]);
        deleteText.setText(LiveItemAdapter.LABELS[7]);
        setContentView(contentView);
        // A background is set, and the window is outside-touchable and focusable, so a tap outside
        // the popup closes it.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setData(LiveRoomInfo liveRoomInfo, OptionListener listener) {
        // A null room returns before anything changes, so the earlier listener and option
        // visibility stay in place.
        if (liveRoomInfo == null) {
            return;
        }
        this.listener = listener;
        // Status "1" always shows the URL and delete options and adds share only for meetings.
        // Status "2" shows the URL option and, for meetings, share, and hides delete. Any other
        // status leaves visibility from the layout or the previous setData.
        if("1".equals(liveRoomInfo.livestatus)) {
            if(!CommonUtils.isEmpty(liveRoomInfo.isMeeting) && "1".equals(liveRoomInfo.isMeeting)) {
                shareText.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
                urlText.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.VISIBLE);
            }else {
                shareText.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                urlText.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.VISIBLE);
            }
        }else if("2".equals(liveRoomInfo.livestatus)) {
            if(!CommonUtils.isEmpty(liveRoomInfo.isMeeting) && "1".equals(liveRoomInfo.isMeeting)) {
                shareText.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
                urlText.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
            }else {
                shareText.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                urlText.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
            }
        }

        // Each click handler reads the listener field when it fires. If setData stored a null
        // listener, clicks do nothing and the popup stays open.
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOptionClick(LiveItemAdapter.LABELS[2]);
                    dismiss();
                }
            }
        });
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOptionClick(LiveItemAdapter.LABELS[6]);
                    dismiss();
                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOptionClick(LiveItemAdapter.LABELS[7]);
                    dismiss();
                }
            }
        });
    }

    public void showAtAnchor(View anchor) {
        location = computePosition(anchor, contentView);

        if (isAbove) {
            rootLayout.setBackgroundResource(R.drawable.zb_img_moreup);
        } else {
            rootLayout.setBackgroundResource(R.drawable.zb_img_moredown);
        }
        // The 30 is subtracted in raw pixels after positioning, shifting the popup left of the
        // anchor's left edge.
        location[0] -= 30;
        showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0], location[1]);
    }

    /**
     * Returns absolute screen {x, y} for the popup's top-left corner, with x aligned to the
     * anchor. Example: anchor top 1500, height 100, screenHeight 1920, content height 400. The
     * space below is 320, which is less than 400, so isAbove is true and y = 1500 - 400 = 1100.
     */
    protected int[] computePosition(View anchor, View contentView) {

        int[] posOfView = new int[2];
        int[] posOfAnchor = new int[2];
        anchor.getLocationOnScreen(posOfAnchor);

        int anchorHeight = anchor.getHeight();
        int realTop = posOfAnchor[1];
        int realLeft = posOfAnchor[0];

        // An unbounded measure gives the content's natural height before the window exists,
        // because the view has not been laid out yet.
        contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        int contentHeight = contentView.getMeasuredHeight();
        contentView.getMeasuredWidth();

        // If ScreenUtils.screenHeight is below the anchor's bottom edge, this value goes negative
        // and the popup always opens above.
        int downSpaceLeft = ScreenUtils.screenHeight - (posOfAnchor[1] + anchorHeight);

        // 下方空间不足时显示在锚点上方
        isAbove = (downSpaceLeft < contentHeight);

        if (isAbove) {
            posOfView[0] = realLeft ;
            posOfView[1] = realTop - contentHeight;
        } else {
            posOfView[0] = realLeft;
            posOfView[1] = realTop + anchorHeight;
        }
        return posOfView;
    }

    /**
     * Receives the label string of the clicked option.
     */
    public interface OptionListener {
        void onOptionClick(String type);
    }
}
