/*
 * Shows a quoted picture. initChildViewData sets name and time, sizes the thumbnail view from the
 * quote's JSON size string, and loads the thumbnail that UserSettingsManager maps from the message
 * text. A tap on either the bubble or the image opens ChatPictureAlbumActivity, preferring the
 * stored copy of the message found by its messagekey. Long presses are attached to both views in
 * the same way.
 */
package com.im.chatz.command.quoteitems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_ImageView;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ImageQuoteItemView extends BaseQuoteItemView {

    MM_ImageView mmiv_img;
    @Override
    public View initQuote(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.im_quote_item_image,null);
        tv_quotename = root.findViewById(R.id.tv_quotename);
        tv_quotetime = root.findViewById(R.id.tv_quotetime);
        mmiv_img = root.findViewById(R.id.mmiv_img);
        return root;
    }

    @Override
    public void initChildViewData(final IMChat quote) {
        setNameAndTime(quote);
        setWH(quote);
        // The thumbnail is looked up from quote.message on every bind.
        mmiv_img.setImage(UserSettingsManager.getInstance().getPictureThumbnail(quote.message));

        //处理点击逻辑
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

                // Nothing can be previewed when the message has neither a data name nor message
                // text, so the tap is ignored.
                if (IMStringUtils.isNullOrEmpty(_quote.dataname) && IMStringUtils.isNullOrEmpty(_quote.message)){
                    return;
                }

                // The album activity receives the message itself under "chat" and a one-item list
                // under "list".
                intent.putExtra("chat", _quote);
                Bundle b= new Bundle();
                b.putSerializable("list", list);
                intent.putExtras(b);
                IMUtils.startActivityWithAnim(v.getContext(),intent);
            }
        };
        root.setOnClickListener(l);
        mmiv_img.setOnClickListener(l);
    }

    /**
     * The added 0.5 makes the caller's int cast round to nearest instead of truncating. Example:
     * 170 dp at density 3 gives 510.5, which casts to 510.
     */
    public float dp2px(Context c, int dp){
        final float scale = c.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        mmiv_img.setOnLongClickListener(l);
        root.setOnLongClickListener(l);
    }

    private void setWH(final IMChat quote){

        try{
            if (!IMStringUtils.isNullOrEmpty(quote.msgContent)){
                VideoMsgContent content = JSON.parseObject(quote.msgContent,VideoMsgContent.class);
                String wh = content.size;
                if (!IMStringUtils.isNullOrEmpty(wh)){
                    // The size is expected as "width*height"; the asterisk is escaped because
                    // split takes a regex. Any other shape, a zero or negative side, or a parse
                    // failure falls through to the 170 dp square below.
                    String[] whs = wh.split("\\*");
                    if (whs.length == 2){
                        int w = Integer.parseInt(whs[0]);
                        int h = Integer.parseInt(whs[1]);
                        if (w > 0 && h > 0){
                            // Scales so the longer side is 510 px. Example: "1020*510" gives max
                            // 2, so the view becomes 510 x 255.
                            float max = Math.max(w,h) / 510f;
                            ViewGroup.LayoutParams lp = mmiv_img.getLayoutParams();
                            lp.width = (int) (w / max);
                            lp.height = (int) (h / max);
                            mmiv_img.setLayoutParams(lp);
                            return;
                        }
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        int wh = (int) dp2px(mmiv_img.getContext(),170);
        ViewGroup.LayoutParams lp = mmiv_img.getLayoutParams();
        lp.width = wh;
        lp.height = wh;
        mmiv_img.setLayoutParams(lp);
    }
}
