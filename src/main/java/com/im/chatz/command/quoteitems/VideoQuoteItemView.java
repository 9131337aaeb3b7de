/*
 * Shows a quoted video as a thumbnail with a play icon centred over it. initQuote registers a
 * Glide listener on the thumbnail view, so the icon is re-centred whenever a bitmap arrives.
 * initChildViewData derives videoInfo from the message text and resizes the thumbnail and icon
 * only when the message key changes. It then loads the thumbnail and makes a tap open
 * ChatPictureAlbumActivity. The tag field links successive binds so that repeat binds of one
 * message skip the resize.
 */
package com.im.chatz.command.quoteitems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_VideoImageView;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class VideoQuoteItemView extends BaseQuoteItemView {

    public MM_VideoImageView mm_viv_video;
    ImageView iv_play;
    /**
     * messagekey of the message whose size was last applied; it is null before the first bind, so
     * the first bind always sizes the view.
     */
    String tag = null;
    @Override
    public View initQuote(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.im_quote_item_video,null);

        tv_quotename = root.findViewById(R.id.tv_quotename);
        tv_quotetime = root.findViewById(R.id.tv_quotetime);
        iv_play = root.findViewById(R.id.iv_play);
        mm_viv_video = root.findViewById(R.id.mm_viv_video);

        // listener is set by a field initializer, so it is already assigned when initQuote runs
        // after construction.
        mm_viv_video.setListener(listener);
        return root;
    }

    @Override
    public void initChildViewData(final IMChat quote) {
        setNameAndTime(quote);

        // Everything after the first semicolon of the message becomes quote.videoInfo, written
        // into the passed IMChat. Example: "a;b;c" gives "b;c". Without a semicolon, videoInfo is
        // left as it was.
        if (quote.message.contains(";")){
            int ii = quote.message.indexOf(";");
            quote.videoInfo = quote.message.substring(ii+1);
        }


        // Binding the same message again skips resizing, but the image is still set below.
        if (!quote.messagekey.equals(tag)){
            setWH(quote);
            tag = quote.messagekey;
        }

        mm_viv_video.setImage(quote);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ChatPictureAlbumActivity.class);

                //消息可能已经被删除，此时使用引用消息本身进行预览
                IMChat _quote = ChatManager.getInstance().getChatDbManager().getMessageByMK(quote.messagekey);
                if (_quote == null){
                    _quote = quote;
                }

                ArrayList<IMChat> list = new ArrayList<>();
                list.add(_quote);

                // A message with neither a data name nor text has nothing to preview, so the tap
                // does nothing.
                if (IMStringUtils.isNullOrEmpty(_quote.dataname) && IMStringUtils.isNullOrEmpty(_quote.message)){
                    return;
                }

                intent.putExtra("chat", _quote);
                Bundle b= new Bundle();
                b.putSerializable("list", list);
                intent.putExtras(b);
                IMUtils.startActivityWithAnim(v.getContext(),intent);
            }
        };
        // Here only root gets the click and long-press listeners, not the thumbnail view.
        root.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        root.setOnLongClickListener(l);
    }

    /**
     * The added 0.5 makes the int cast round: 170 dp at density 2 gives 340.5, which casts to 340.
     */
    public float dp2px(Context c, int dp){
        final float scale = c.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    private void setWH(IMChat chat){
        try{
            if (!IMStringUtils.isNullOrEmpty(chat.msgContent)){
                VideoMsgContent content = JSON.parseObject(chat.msgContent,VideoMsgContent.class);
                String wh = content.size;
                if (!IMStringUtils.isNullOrEmpty(wh)){
                    String[] whs = wh.split("\\*");
                    if (whs.length == 2){
                        int w = Integer.parseInt(whs[0]);
                        int h = Integer.parseInt(whs[1]);
                        if (w > 0 && h > 0){
                            // Longer side becomes 510 px. Example: "1020*510" gives max 2, so the
                            // view is 510 x 255.
                            float max = Math.max(w,h) / 510f;
                            ViewGroup.LayoutParams lp = mm_viv_video.getLayoutParams();
                            lp.width = (int) (w / max);
                            lp.height = (int) (h / max);
                            mm_viv_video.setLayoutParams(lp);
                            // The cast needs the play icon's parent to be a RelativeLayout. The
                            // margins centre the icon: a 100 x 100 icon in a 510 x 255 view gets
                            // top 77 and left 205.
                            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
                            rlp.topMargin = (lp.height - rlp.height) / 2;
                            rlp.leftMargin = (lp.width - rlp.width) / 2;
                            iv_play.setLayoutParams(rlp);
                            return;
                        }
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Fallback for a missing, malformed or non-positive size: a 170 dp square, so the top and
        // left margins are equal.
        int wh = (int) dp2px(mm_viv_video.getContext(),170);
        ViewGroup.LayoutParams lp = mm_viv_video.getLayoutParams();
        lp.width = wh;
        lp.height = wh;
        mm_viv_video.setLayoutParams(lp);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
        rlp.topMargin = rlp.leftMargin = (wh - rlp.height) / 2;
        iv_play.setLayoutParams(rlp);
    }


    /**
     * Registered on the thumbnail view in initQuote and called back by Glide for each bitmap load.
     */
    private RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // Margins use the thumbnail view's layout size, as setWH does.
            int h = mm_viv_video.getLayoutParams().height;
            int w = mm_viv_video.getLayoutParams().width;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
            lp.topMargin = (h - lp.height) / 2;
            lp.leftMargin = (w - lp.width) / 2;
            iv_play.setLayoutParams(lp);
            // Returning false lets Glide go on to deliver the bitmap to its target as usual.
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false keeps Glide's default failure handling, and the icon keeps the
            // margins set by setWH.
            return false;
        }
    };
}
