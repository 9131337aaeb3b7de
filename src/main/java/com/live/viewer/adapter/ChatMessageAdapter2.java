/*
 * Turns each live-room chat message into one styled line in a list row. It picks a display name,
 * builds the message text, then colours the name and body with spans that depend on the message
 * type and on whether the sender is the room host. Rows are recycled through a ViewHolder kept in
 * the view tag. The message list and room info come from the constructor, and every row reads
 * roomInfo.data. Messages whose data.data.content is null take a separate path that shows only a
 * name, a marker and event text, without emoji processing.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.ChatMessageRequest;
import com.live.viewer.model.LiveForeshowResponse;
import com.live.viewer.utils.EmojiManager;
import com.live.viewer.widget.RoundedBackgroundSpan;

import java.util.ArrayList;

public class ChatMessageAdapter2 extends BaseListAdapter2 {
    Context mContext;
    ArrayList<ChatMessageRequest> messages;
    /**
     * Room details. Every row with content compares data.hostuserid with the message's userId, so
     * roomInfo and its data must be non-null before any row is drawn.
     */
    private LiveForeshowResponse roomInfo;

    /**
     * The same list reference is handed to the base class and kept here, so rows are read by
     * position from the caller's list.
     */
    public ChatMessageAdapter2(Context context, ArrayList<ChatMessageRequest> models, LiveForeshowResponse roomInfo) {
        super(context, models);
        mContext = context;
        this.messages = models;
        this.roomInfo = roomInfo;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        ViewHolder holder;
        String name = "";
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.live_detail_message_item, null);
            holder.textView = (TextView) view.findViewById(R.id.mytextvieex);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Each row follows one of two paths: content present, for chat, gift, login and moderation
        // text, or content null, for an event line only.
        ChatMessageRequest data = messages.get(position);
        if (data.data.content != null) {
            // The first fragment's nickname wins. Names longer than 15 characters are cut to their
            // first 14, so a 20-character name shows 14 characters while one of exactly 15 is kept
            // whole.
            if (!StringUtils2.isEmpty(data.data.content.get(0).nickName)) {
                if (data.data.content.get(0).nickName.length() > 15) {
                    name = data.data.content.get(0).nickName.substring(0, 14);
                } else {
                    name = data.data.content.get(0).nickName;
                }
            }
            // Falls back to the message-level nickname, cut the same way, and then to a fixed
            // default name.
            if (StringUtils2.isEmpty(name)) {
                if (!StringUtils2.isEmpty(messages.get(position).nickName)) {
                    if (messages.get(position).nickName.length() > 15) {
                        name = messages.get(position).nickName.substring(0, 14);
                    } else {
                        name = messages.get(position).nickName;
                    }
                } else {
                    name = "网友";
                }
            }

            String content = "";
            // All content fragments are joined in order. A null text adds nothing.
            for (int i = 0; i < data.data.content.size(); i++) {
                content = content + (data.data.content.get(i).text == null ? "" : data.data.content.get(i).text);
            }
            // When the fragments give no text, the moderation and login types supply fixed event
            // text. Other types stay empty, and the row is cleared below.
            if (StringUtils2.isEmpty(content)) {
                if ("disableSendMsgResponse".equals(data.data.type)) {
                    content = "被主播禁言";
                } else if ("kickOutResponse".equals(data.data.type)) {
                    content = "被主播移出直播间";
                } else if ("loginResponse".equals(data.data.type)) {
                    content = "进场了";
                }
            }

            if (!StringUtils2.isEmpty(content)) {
                String badge;
                StringBuffer sb = new StringBuffer();
                // A host message gets the badge layout only for publicChatResponse. Other host
                // messages use the plain "name: content" form.
                if (!StringUtils2.isEmpty(messages.get(position).userId) && roomInfo.data.hostuserid.equals(messages.get(position).userId)) {
                    if ("publicChatResponse".equals(data.data.type)) {
                        // The host name is taken from hostnickname, else from nickname, and if
                        // that is also empty, from hostusername.
                        if (StringUtils2.isEmpty(roomInfo.data.hostnickname)) {
                            name = roomInfo.data.nickname;
                        } else {
                            name = roomInfo.data.hostnickname;
                        }
                        if (StringUtils2.isEmpty(name)) {
                            name = roomInfo.data.hostusername;
                        }
                        // The resulting layout is badge, space, name, colon, two spaces, content,
                        // so the badge fills the first characters of the line.
                        badge = "主播";
                        sb.append(badge);
                        sb.append(" " + name);
                        sb.append(":  ");
                        sb.append(content);
                    } else {
                        sb.append(name);
                        sb.append(": ");
                        sb.append(content);
                    }

                } else {
                    sb.append(name);
                    sb.append(": ");
                    sb.append(content);
                }
                // The composed string goes through EmojiManager to get a SpannableStringBuilder.
                // Every later span is placed with offsets taken from sb.
                holder.textView.setText(sb.toString());
                SpannableStringBuilder text = EmojiManager.buildSpannableText(context, holder.textView.getText().toString(), 50, 0);
                // For host public chat, the badge characters get an 11sp size and a rounded
                // background. The content is coloured from its first occurrence to the end, and
                // the name gets its own colour.
                if (roomInfo.data.hostuserid.equals(messages.get(position).userId) && "publicChatResponse".equals(data.data.type)) {
                    text.setSpan(new AbsoluteSizeSpan(11, true), 0, "主播".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.setSpan(new RoundedBackgroundSpan(Color.parseColor("#F45549"), Color.parseColor("#FFFFFF"),
                            StringUtils2.dp2px(2), StringUtils2.sp2px(context, 16)), 0, "主播".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#F59149")), sb.toString().indexOf(content), sb.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#82838B")), sb.toString().indexOf(name), sb.toString().indexOf(name) + name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Non-host rows start with the name, so the name span is simply 0 to
                    // name.length().
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#82838B")), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Moderation events get a coloured, bold body, and gift and login events get
                    // the highlight colour. Otherwise the body starts after the name plus ": ", so
                    // the name "Ann" puts content at index 5.
                    if ("disableSendMsgResponse".equals(data.data.type)
                            || "kickOutResponse".equals(data.data.type)) {
                        text.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                                sb.toString().indexOf(content),
                                sb.toString().indexOf(content) + content.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        text.setSpan(new StyleSpan(Typeface.BOLD),
                                sb.toString().indexOf(content),
                                sb.toString().indexOf(content) + content.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if ("giftResponse".equals(data.data.type)
                            || "loginResponse".equals(data.data.type)) {
                        text.setSpan(new ForegroundColorSpan(Color.parseColor("#F45549")),
                                sb.toString().indexOf(content),
                                sb.toString().indexOf(content) + content.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        text.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                                (name.length() + 2),
                                (name.length() + 2) + content.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }

                holder.textView.setText(text);
            } else {
                // A recycled row still holds its old text, so it must be cleared explicitly or a
                // previous message would show again.
                holder.textView.setText("");
            }

        } else {
            // On the content-null path, only the message-level nickname is used, with the same
            // 15/14 cut, else the default name.
            if (!StringUtils2.isEmpty(messages.get(position).nickName)) {
                if (messages.get(position).nickName.length() > 15) {
                    name = messages.get(position).nickName.substring(0, 14);
                } else {
                    name = messages.get(position).nickName;
                }
            } else {
                name = "网友";
            }
            // Only the moderation and login types yield event text. For any other type the line is
            // just the name and marker.
            String eventText = "";
            if ("disableSendMsgResponse".equals(data.data.type)) {
                eventText = "被主播禁言";
            } else if ("kickOutResponse".equals(data.data.type)) {
                eventText = "被主播移出直播间";
            } else if ("loginResponse".equals(data.data.type)) {
                eventText = "进场了";
            }
            // The line is the name, then a two-character marker, then eventText, so a 4-character
            // name puts eventText at index 6.
            StringBuffer sb = new StringBuffer();
            sb.append(name);
            sb.append("等 ");
            sb.append(eventText);
            holder.textView.setText(sb.toString());
            // A plain SpannableStringBuilder is used here, so this path does no emoji conversion.
            SpannableStringBuilder text = new SpannableStringBuilder(holder.textView.getText().toString());

            text.setSpan(new ForegroundColorSpan(Color.parseColor("#82838B")), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if ("disableSendMsgResponse".equals(data.data.type)
                    || "kickOutResponse".equals(data.data.type)) {
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                        sb.toString().indexOf(eventText),
                        sb.toString().indexOf(eventText) + eventText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                text.setSpan(new StyleSpan(Typeface.BOLD),
                        sb.toString().indexOf(eventText),
                        sb.toString().indexOf(eventText) + eventText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if ("loginResponse".equals(data.data.type)) {
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#F45549")),
                        sb.toString().indexOf(eventText),
                        sb.toString().indexOf(eventText) + eventText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // For any other type eventText stays empty, so this span covers zero characters.
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                        (name.length() + 2),
                        (name.length() + 2) + eventText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            holder.textView.setText(text);

        }

        return view;
    }

    /**
     * The holder is stored in the row's tag so recycled rows reuse the looked-up TextView.
     */
    class ViewHolder {
        TextView textView;
    }
}
