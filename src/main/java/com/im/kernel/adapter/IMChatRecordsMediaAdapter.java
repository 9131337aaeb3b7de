/*
 * Shows the image and video messages of chat records under sticky date headers. Headers and media
 * cells share one flat list of IMRecordsMediaChat entries. Each entry's type picks its layout,
 * with 1 meaning a date header, and its headerPosition gives the index of the header entry that
 * StickyAdapter pins above it. MediaHolder decides between image and video, loads the thumbnail
 * with Glide, and opens ChatPictureAlbumActivity on tap.
 */
package com.im.kernel.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.chatz.command.CommandZImg;
import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.entity.IMRecordsMediaChat;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.StickyAdapter;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class IMChatRecordsMediaAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    ArrayList<IMRecordsMediaChat> list;

    public IMChatRecordsMediaAdapter(ArrayList<IMRecordsMediaChat> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The same type value drives onCreateViewHolder: 1 inflates the date layout, and any other
        // value inflates a media cell.
        return list.get(position).type;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Returns the stored index of the header entry for this item; that entry's date field is
        // what the pinned header shows.
        return list.get(itemPosition).headerPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // view type 1 is the date header
        return createViewHolder(parent, 1);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        ((HeaderHolder) viewholder).bind(list.get(position).date);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_records_media_date, parent, false);
            return new HeaderHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_records_media, parent, false);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class created for the entry's type, so a header entry reads
        // date and a media entry reads chat.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(list.get(position).date);
        } else {
            ((MediaHolder) holder).bind(list.get(position).chat);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tv_date;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
        }

        public void bind(String data) {
            tv_date.setText(data);
        }
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView v_video;
        /**
         * The thumbnail URL last handed to Glide by this holder; it starts null, so the first bind
         * always loads, even for "".
         */
        String currentUrl;

        public MediaHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            v_video = itemView.findViewById(R.id.v_video);
        }

        public void bind(final IMChat chat) {
            String url = "";
            // A non-null result from CommandZImg.isCommand marks an image message, whose thumbnail
            // comes from chat.message and which hides the video badge. Any other message is
            // treated as a video: its thumbnail is read from the VideoMsgContent JSON in
            // msgContent, and url stays "" if that is empty or fails to parse.
            if (new CommandZImg().isCommand(chat) != null) {
                url = UserSettingsManager.getInstance().getPictureThumbnail(chat.message);
                v_video.setVisibility(View.GONE);
            } else {
                v_video.setVisibility(View.VISIBLE);
                if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
                    try {
                        VideoMsgContent videoMsgContent = JSON.parseObject(chat.msgContent, VideoMsgContent.class);
                        url = videoMsgContent.thumbnail;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null thumbnail becomes "" so the equals check below cannot throw and currentUrl
            // always holds a string.
            if (url == null) {
                url = "";
            }
            // Skips Glide when the URL is unchanged. For example, rebinding the same chat gives an
            // equal url, so no new load starts and the shown bitmap stays.
            if (!url.equals(currentUrl)) {
                currentUrl = url;
                try {
                    Glide.with(iv_icon.getContext())
                            .asBitmap()
                            .load(url)
                            .placeholder(R.drawable.zxchat_newicon_loadpic)
                            .error(R.drawable.zxchat_newicon_loadpic)
                            .into(iv_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album needs an SD card, and without one only a toast is shown. The
                    // activity starts only if the chat has a dataname or a message; otherwise the
                    // tap does nothing.
                    if (Tools.hasSdcard()) {
                        Intent intent = new Intent(v.getContext(), ChatPictureAlbumActivity.class);
                        if (!IMStringUtils.isNullOrEmpty(chat.dataname) || !IMStringUtils.isNullOrEmpty(chat.message)) {
                            intent.putExtra("_id", chat._id);
                            intent.putExtra("chat", chat);
                            IMUtils.startActivityWithAnim(v.getContext(),
                                    intent);
                        }
                    } else {
                        IMUtils.showToast(v.getContext(),
                                "手机无SD卡,该功能无法使用");
                    }
                }
            });
        }
    }
}
