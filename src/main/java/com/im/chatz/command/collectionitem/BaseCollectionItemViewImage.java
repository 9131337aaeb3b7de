/*
 * Collection row for an image message. It shows a thumbnail of the message's picture through Glide
 * and, when showInfo is set, opens ChatPictureAlbumActivity on click with that single message. The
 * play icon and duration label from the shared media layout are hidden. setImage skips reloading
 * when it is asked for the same non-empty URL it loaded last.
 */
package com.im.chatz.command.collectionitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class BaseCollectionItemViewImage extends BaseCollectionItemView{
    ImageView iv_icon,iv_play;
    TextView tv_timelong;
    /**
     * Last URL handed to Glide, used by setImage to skip repeated loads.
     */
    private String currentUrl;

    public BaseCollectionItemViewImage(Context context, Boolean showInfo) {
        super(context, showInfo);
    }

    @Override
    protected View initChildView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_item_collection_media, null);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        tv_timelong = (TextView) view.findViewById(R.id.tv_timelong);
        return view;
    }

    @Override
    protected void initChildData(final IMChat chat) {
        // This layout is shared with media rows, so the play icon and duration label must be
        // hidden for a still image.
        iv_play.setVisibility(View.GONE);
        tv_timelong.setVisibility(View.GONE);
        setImage(UserSettingsManager.getInstance().getPictureThumbnail(chat.message));
        if(showInfo){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), ChatPictureAlbumActivity.class);
                    // The stored message is preferred so the album gets its latest local path; the
                    // passed chat is used when the database has none.
                    IMChat messageByMK = ChatManager.getInstance().getChatDbManager().getMessageByMK(chat.messagekey);
                    if(messageByMK==null){
                        messageByMK=chat;
                    }
                    ArrayList<IMChat> chats = new ArrayList<>();
                    chats.add(messageByMK);
                    // The album opens only if there is a local path or a message URL to show;
                    // otherwise the click does nothing.
                    if (!IMStringUtils.isNullOrEmpty(messageByMK.dataname) || !IMStringUtils.isNullOrEmpty(messageByMK.message)) {
                        intent.putExtra("chat", messageByMK);
                        Bundle bundle = new Bundle();
                        // The album receives a one-element list holding that same message.
                        bundle.putSerializable("list", chats);
                        intent.putExtras(bundle);
                        IMUtils.startActivityWithAnim(view.getContext(), intent);
                    }
                }
            });
        }
    }
    public void setImage(String media) {
        // An empty URL always goes to Glide; a non-empty one loads only when it differs from
        // currentUrl, so calling setImage with the same URL twice loads it once.
        if (IMStringUtils.isNullOrEmpty(media) || !media.equals(currentUrl)) {
            this.currentUrl = media;
            try {
                // Thumbnails are requested at 400 by 400 and kept out of both disk and memory
                // caches, so each load fetches the image again.
                RequestOptions options = new RequestOptions().placeholder(R.drawable.zxchat_newicon_loadpic)
                        .override(400, 400).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).error(R.drawable.zxchat_newicon_loadpic);
                Glide.with(getContext()).asBitmap().load(media).apply(options).into(iv_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
