/*
 * Shows a quoted sticker image. initChildViewData reads the image URL and an optional pixel size
 * from the quote's JSON msgContent, sizes the image view, and loads the URL with a placeholder.
 * tagUrl remembers the last URL loaded, so binding the same URL again skips resizing and
 * reloading.
 */
package com.im.chatz.command.quoteitems;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.entity.ExpressionMsgContent;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

public class ExpressionQuoteItemView extends BaseQuoteItemView {

    SimpleDraweeView iv_chat_super_emoji;
    /**
     * URL of the last image loaded into this view; null until the first load.
     */
    String tagUrl;
    @Override
    public View initQuote(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.im_quote_item_expression,null);
        tv_quotename = root.findViewById(R.id.tv_quotename);
        tv_quotetime = root.findViewById(R.id.tv_quotetime);
        iv_chat_super_emoji = root.findViewById(R.id.iv_chat_super_emoji);
        return root;
    }

    @Override
    public void initChildViewData(IMChat quote) {
        setNameAndTime(quote);
        //动画
        String emojiurl = "";

        // A zero width or height makes setWH fall back to a fixed square.
        int w = 0;
        int h = 0;
        if (!IMStringUtils.isNullOrEmpty(quote.msgContent)){
            try{
                ExpressionMsgContent content = JSON.parseObject(quote.msgContent,ExpressionMsgContent.class);
                if (content != null && !IMStringUtils.isNullOrEmpty(content.emojiurl)){
                    emojiurl = content.emojiurl;
                    if (!IMStringUtils.isNullOrEmpty(content.width)
                                    && !IMStringUtils.isNullOrEmpty(content.height)){
                        w = Integer.parseInt(content.width);
                        h = Integer.parseInt(content.height);
                    }
                }
            }catch (Exception e){
                // Malformed JSON or a non-numeric size is only logged, and the defaults are used:
                // an empty URL and 0 x 0.
                e.printStackTrace();
            }
        }

        // Name and time have already been refreshed above, even when this early return is taken.
        if (emojiurl.equals(tagUrl)){
            return;
        }

        setWH(w,h);

        Uri uri = Uri.parse(emojiurl);
        ImageUtils.load(iv_chat_super_emoji,uri,R.drawable.im_placehold_expression);
        tagUrl = emojiurl;
    }

    private void setWH(int w,int h){
        ViewGroup.LayoutParams lp = iv_chat_super_emoji.getLayoutParams();
        if (w > 0 && h > 0){
            float t = iv_chat_super_emoji.getContext().getResources().getDisplayMetrics().density;
            // Scale factor that makes the longer side about 110 dp in pixels. Example: at density
            // 2, a 200 x 100 image gives hw = 200 / 220.5, about 0.907, so the view becomes about
            // 220 x 110 px and keeps its aspect ratio.
            float hw= Math.max(w,h) / (t * 110 + 0.5f);

            lp.width = (int)(w / hw);
            lp.height = (int)(h / hw);
        }else{
            // Unknown size: a 110 dp square.
            lp.width = IMUtils.dip2px(iv_chat_super_emoji.getContext(),110);
            lp.height = IMUtils.dip2px(iv_chat_super_emoji.getContext(),110);
        }
        iv_chat_super_emoji.setLayoutParams(lp);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        root.setOnLongClickListener(l);
    }
}
