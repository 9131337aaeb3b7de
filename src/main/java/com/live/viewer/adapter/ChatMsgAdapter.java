/*
 * Binds chat messages to rows of a ListView-style widget, keeping one holder per inflated row and
 * reusing it through the view tag. getView first resets the recycled row and then branches on the
 * message type. Ordinary chat (101) draws the sender name and text as one coloured string, with a
 * host style when the sender matches the room set through setRoomInfo. Other types fill a separate
 * sender label and style the content for gifts (103) and two further codes. Except for type 104,
 * the small icon at the start of each row gets a background from nextBackground, which cycles
 * through four drawables using the shared counter flipCount.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.ChatMessage2;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.widget.MyTextViewEx;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
    /**
     * Cycle counter read and advanced by nextBackground. All rows share it, so it counts bind
     * calls rather than message positions.
     */
    int flipCount = 0;
    Context context;
    List<ChatMessage2> messages;
    /**
     * Null until setRoomInfo is called; until then no chat row is treated as coming from the host.
     */
    LiveRoom roomInfo;//直播间详情

    public ChatMsgAdapter(Context context, List<ChatMessage2> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setRoomInfo(LiveRoom roomInfo) {
        this.roomInfo = roomInfo;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_item_chatmsg, null);

            holder = new ChatViewHolder();
            holder.contentView = (MyTextViewEx) convertView.findViewById(R.id.tv_msg);
            holder.senderText = (TextView) convertView.findViewById(R.id.tv_sendusername);
            holder.hostIconText = (TextView) convertView.findViewById(R.id.tv_hosticon);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.itemBg = convertView.findViewById(R.id.rl_item_bg);
            // The layout's original background is kept so later binds can restore it after a type
            // 104 row has replaced it with the orange shape.
            holder.itemBgDefault = holder.itemBg.getBackground();
            holder.liveIcon = convertView.findViewById(R.id.iv_live_msg);
            convertView.setTag(holder);

        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }

        // A recycled row may still carry the host badge, hidden icon or orange background of its
        // previous message, so these three are reset before every bind.
        holder.hostIconText.setVisibility(View.GONE);
        holder.liveIcon.setVisibility(View.VISIBLE);
        holder.itemBg.setBackgroundDrawable(holder.itemBgDefault);
        if (messages.get(position).getMsgType() == 101) {//普通聊天
            LogUtils.logError("LiveChatAdapter", "position:" + position);

            // In chat rows the name is drawn inside the message text, so the separate sender label
            // is emptied.
            holder.senderText.setText("");
            //用户名超过10位，首尾展示3位，中间省略
            String uname = "";
            if (messages.get(position).getUserName().length() > 10) {
                // Example: "abcdefghijkl" (12 characters) becomes five spaces plus "abc...jkl: ",
                // while a name of 10 or fewer characters is kept whole.
                uname = "     " + messages.get(position).getUserName().substring(0, 3) + "..."
                        + messages.get(position).getUserName().substring(messages.get(position).getUserName().length() - 3) + ": ";
            } else {
                uname = "     " + messages.get(position).getUserName() + ": ";
            }

            holder.contentView.setTextColor(context.getResources().getColor(R.color.white));

            // A host match needs room info, a non-empty host id and equality with the sender id. A
            // match shows the host badge instead of the cycling icon and puts three more spaces
            // before the name.
            if (null != roomInfo && !StringUtils2.isEmpty(roomInfo.hostuserid)
                    && roomInfo.hostuserid.equals(messages.get(position).getUserid())) {
                holder.hostIconText.setVisibility(View.VISIBLE);
                holder.liveIcon.setVisibility(View.GONE);
                holder.contentView.setColoredText(context, "   " + uname, messages.get(position).getChatMsg(),
                        Color.parseColor("#FF4D34"));
            } else {
                holder.contentView.setColoredText(context, uname, messages.get(position).getChatMsg(),
                        Color.parseColor("#8CE9FA"));
            }
            holder.giftIcon.setVisibility(View.GONE);
        } else {
            //用户名超过10位，首尾展示3位，中间省略
            if (!StringUtils2.isEmpty(messages.get(position).getUserName())) {
                if (messages.get(position).getUserName().length() > 10) {
                    String str = "     " + messages.get(position).getUserName().substring(0, 3) + "..."
                            + messages.get(position).getUserName().substring(messages.get(position).getUserName().length() - 3);
                    holder.senderText.setText(str);
                } else {
                    holder.senderText.setText("     " + messages.get(position).getUserName());
                }
            } else {
                holder.senderText.setText("");
            }
            if (messages.get(position).getMsgType() == 103) {//送礼物
                holder.giftIcon.setVisibility(View.VISIBLE);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.msg_3));
                holder.contentView.setText(messages.get(position).getChatMsg());
                holder.giftIcon.setImageResource(messages.get(position).getImageId());

            } else if (messages.get(position).getMsgType() == 104) {
                holder.liveIcon.setVisibility(View.GONE);
                holder.itemBg.setBackgroundResource(R.drawable.live_shape_item_orange);
                // Trimming drops the five leading spaces before "等" is appended, so "     Tom"
                // becomes "Tom等".
                holder.senderText.setText(holder.senderText.getText().toString().trim() + "等");
                holder.senderText.setTextColor(context.getResources().getColor(R.color.white));
                holder.giftIcon.setVisibility(View.GONE);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.white));
                holder.contentView.setText(messages.get(position).getChatMsg());

            } else if (messages.get(position).getMsgType() == 105) {
                holder.giftIcon.setVisibility(View.GONE);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.msg_5));
                holder.contentView.setText(messages.get(position).getChatMsg());
            }

        }

        // Type 104 rows hide the icon, so they do not advance the cycle.
        if (messages.get(position).getMsgType() != 104) {
            nextBackground(holder.liveIcon);
        }
        return convertView;
    }

    /**
     * 循环切换消息图标背景
     */
    public void nextBackground(ImageView v) {
        // The counter runs 1, 2, 3, 4 and then wraps: after 4 it becomes 5, and subtracting 4
        // brings it back to 1.
        flipCount++;
        if (flipCount > 4)
            flipCount -= 4;
        switch (flipCount) {
            case 1:
                v.setBackgroundResource(R.drawable.iv_live_msg1);
                break;
            case 2:
                v.setBackgroundResource(R.drawable.iv_live_msg2);
                break;
            case 3:
                v.setBackgroundResource(R.drawable.iv_live_msg3);
                break;
            case 4:
                v.setBackgroundResource(R.drawable.iv_live_msg4);
                break;
            default:
                v.setBackgroundResource(R.drawable.iv_live_msg4);
                break;
        }
    }

    public class ChatViewHolder {
        public MyTextViewEx contentView;
        public TextView senderText;
        public TextView hostIconText;//主播头标
        public ImageView giftIcon;
        public ImageView liveIcon;
        public RelativeLayout itemBg;
        public Drawable itemBgDefault;
    }

}
