/*
 * Shows a video message thumbnail with a play icon centred over it. Before the image arrives,
 * initChildViewData centres iv_play in an assumed 170dp square. The Glide listener set on
 * mm_viv_video then recentres it against the real bitmap size. The preset runs only when
 * messagekey differs from the last bound one, kept in tag. initChildView must run first, because
 * it stores the Context used for the dp conversion.
 */
package com.im.chatz.command.transmitdialogview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.im.core.entity.IMChat;
import com.im.kernel.widget.MM_VideoImageView;
import com.zalnelia.app.R;

public class BaseTransmitDialogViewVideo implements BaseTransmitDialogView{
    public MM_VideoImageView mm_viv_video;
    ImageView iv_play;
    Context context;
    String tag = null;
    /**
     * Both callbacks return false, so Glide still delivers the result to its target normally; this
     * listener only adjusts the icon position.
     */
    private RequestListener listener = new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
            int maxHeight = bitmap.getHeight();
            int maxWidth = bitmap.getWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
            // Centres by half the spare space. Example: a bitmap 300px tall with a 60px icon gives
            // topMargin (300 - 60) / 2 = 120.
            layoutParams.topMargin = (maxHeight - layoutParams.height) / 2;
            layoutParams.leftMargin = (maxWidth - layoutParams.width) / 2;
            iv_play.setLayoutParams(layoutParams);
            return false;
        }
    };

    @Override
    public View initChildView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.zxchat_transmit_dialog_video, null);
        iv_play = view.findViewById(R.id.iv_play);
        mm_viv_video = view.findViewById(R.id.mm_viv_video);
        mm_viv_video.setListener(listener);
        return view;
    }

    @Override
    public void initChildViewData(IMChat imChat) {
        // Everything after the first semicolon becomes videoInfo. For "a;b;c" it is "b;c". This
        // writes back into the passed IMChat before setImage reads it.
        if (imChat.message.contains(";")) {
            int index = imChat.message.indexOf(";");
            imChat.videoInfo = imChat.message.substring(index + 1);
        }
        // The preset margins are applied once per distinct message key, not on every rebind of the
        // same message.
        if (!imChat.messagekey.equals(tag)) {
            tag = imChat.messagekey;
            float dp = dp2px(context, 170);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
            // Example at density 2: dp = 170 * 2 + 0.5 = 340.5; with a 60px icon, (340.5 - 60) / 2
            // = 140.25, truncated to 140. leftMargin reuses it because the box is square.
            params.topMargin = (int) ((dp - params.height) / 2);
            params.leftMargin = params.topMargin;
            iv_play.setLayoutParams(params);
        }
        mm_viv_video.setImage(imChat);

    }

    /**
     * The 0.5 lets a caller's int cast round to nearest instead of truncating; this method itself
     * returns the unrounded float.
     */
    public float dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }
}
