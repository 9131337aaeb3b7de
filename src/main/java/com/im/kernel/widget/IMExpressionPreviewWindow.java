/*
 * Shows a bubble-shaped popup above a tapped expression view that previews the expression image
 * and offers move and delete actions. The constructor reads the screen size, sizes the bubble in
 * dp, inflates the layout, wires both buttons and loads the image once. showPreView then derives
 * offsets and the arrow position from the anchor's screen location and hands them to show. One
 * static PopupWindow is shared by every instance, so show, dismiss and a detach listener all reset
 * that one reference. A button click reports the entity to the Callback before the popup is
 * dismissed.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.im.core.entity.ExpressionEntity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;

public class IMExpressionPreviewWindow implements View.OnClickListener {
    public int screenHeight;
    public int screenWidth;

    BubbleLayout bubbleLayout;
    LayoutInflater inflate;

    String tagUrl;

    ExpressionEntity expression;


    SimpleDraweeView sdv_expression;
    TextView tv_move;
    TextView tv_delete;

    int winWidth;
    int winHeight;
    int lookPosition;
    /**
     * Static, so a preview opened by one instance is the same reference another instance sees in
     * show and dismiss; it is nulled after every dismiss so a fresh PopupWindow is built next
     * time.
     */
    static PopupWindow optionsPop;
    Callback callback;

    public IMExpressionPreviewWindow(Context context, ExpressionEntity entity, Callback callback) {
        inflate = LayoutInflater.from(context);
        this.expression = entity;
        this.callback = callback;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;

        winWidth = IMUtils.dip2px(context, 152);
        winHeight = IMUtils.dip2px(context, 202);
        // Arrow offset for a bubble centred on its anchor: half the bubble width minus 9dp. At
        // density 2, winWidth is 304 and lookPosition is 152 - 18 = 134.
        lookPosition = winWidth / 2 - IMUtils.dip2px(context, 9);

        bubbleLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.im_expression_preview_win, null);
        sdv_expression = bubbleLayout.findViewById(R.id.sdv_expression);
        tv_move = bubbleLayout.findViewById(R.id.tv_move);
        tv_delete = bubbleLayout.findViewById(R.id.tv_delete);
        tv_move.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        bubbleLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears the shared field only while it still holds this bubble, so a newer popup
                // from another instance is not lost when an older bubble detaches.
                if (optionsPop != null && optionsPop.getContentView() == bubbleLayout) {
                    optionsPop = null;
                }
            }
        });

        showExpression();
    }

    public void  showPreView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int pickW = view.getMeasuredWidth();
        int pickH = view.getMeasuredHeight();

        // showAsDropDown places the popup below the anchor, so shifting up by the bubble height
        // plus the anchor height puts the bubble's bottom at the anchor's top; with winHeight 404
        // and pickH 100, yOff is -504.
        int yOff = -(winHeight + pickH);

        // Default centres the bubble on the anchor: pickW 100 and winWidth 304 give xOff -102.
        int xOff = -(winWidth - pickW)/2;
        // Anchor centre is nearer the left edge than half a bubble: left-align the bubble with the
        // anchor and move the arrow left by the same 102px, giving 134 - 102 = 32, so it still
        // points at the anchor centre.
        if (location[0] + pickW / 2 < winWidth / 2) {
            xOff = 0;
            bubbleLayout.setLookPosition(lookPosition - (winWidth - pickW)/2);
        } else if (screenWidth - (location[0] + pickW / 2) < winWidth / 2) {
            xOff = pickW - winWidth;
            bubbleLayout.setLookPosition(lookPosition - (pickW- winWidth)/2);
        } else {
            bubbleLayout.setLookPosition(lookPosition);
        }

        show(view, xOff, yOff);
    }

    /**
     * Acts as a toggle. With no popup it creates and shows one; if the shared popup is visible
     * this call only closes it and shows nothing; if it exists but is hidden it is replaced and
     * shown.
     */
    private void show(View view, int xOff, int yOff) {

        if (optionsPop == null) {
            optionsPop = new PopupWindow(bubbleLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // A non-null background together with outside-touchable lets a tap outside the bubble
            // close the popup.
            optionsPop.setBackgroundDrawable(new ColorDrawable(0));
            optionsPop.setOutsideTouchable(true);
            optionsPop.showAsDropDown(view, xOff, yOff);
            optionsPop.update();
        } else if (optionsPop.isShowing()) {
            optionsPop.dismiss();
            optionsPop = null;
        } else {
            optionsPop = null;
            optionsPop = new PopupWindow(bubbleLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            optionsPop.setBackgroundDrawable(new ColorDrawable(0));
            optionsPop.setOutsideTouchable(true);
            optionsPop.showAsDropDown(view, xOff, yOff);
            optionsPop.update();
        }
    }

    public void dismiss() {
        if (optionsPop != null) {
            optionsPop.dismiss();
            optionsPop = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_move){
            // The callback gets the entity first, then the popup closes.
            callback.move(expression);
            dismiss();
        } else if (v.getId() == R.id.tv_delete) {
            callback.delete(expression);
            dismiss();
        }
    }

    /**
     * Prefers an existing local file at gifpath and falls back to the remote gifurl with a
     * placeholder. tagUrl records the last loaded source so the same image is not requested again;
     * it starts null, so the first call always loads.
     */
    private void showExpression() {
        if (!IMStringUtils.isNullOrEmpty(expression.gifpath)) {
            File path = new File(expression.gifpath);
            if (path.exists()) {
                Uri uri = ChatFileUtils.uriFromFile(path);
                if (!uri.toString().equals(tagUrl)) {
                    ImageUtils.load(sdv_expression, uri);
                    tagUrl = uri.toString();
                }
                // Returns even when the local Uri matched tagUrl, so the remote URL is never tried
                // while the local file exists.
                return;
            }
        }

        // gifurl must be non-null here, because equals is called on it.
        if (!expression.gifurl.equals(tagUrl)) {
            Uri uri = Uri.parse(expression.gifurl);
            ImageUtils.load(sdv_expression, uri, R.drawable.im_placehold_expression);
            tagUrl = expression.gifurl;
        }
    }

    public interface Callback {
        void move(ExpressionEntity expression);
        void delete(ExpressionEntity expression);
    }
}
