/*
 * Shows a shared-location message on the left side of a chat as a text block plus a map picture.
 * initView applies the title and info colours and the card background from the ChatManager skin.
 * initData then fills the name and description from the title in msgContent and calls dealImg.
 * dealImg reads msgContent again with org.json to get the picture URL and loads it with Glide.
 * When the user is logged in, it also adds a click that opens MapReadActivity with the chat and a
 * long click that offers a four-item popup.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.CollectionPopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.QuotePopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.IMChat;
import com.im.kernel.activity.MapReadActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMMapMsgContentInfo;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理位置，左侧
 */
public class BaseChatItemViewMapLeft extends BaseChatItemView {

    public BaseChatItemViewMapLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    /**
     * Set in initView; dealImg loads the map picture into it with Glide.
     */
    private ImageView mmiv_img;
    private TextView name;
    private TextView desc;
    private View rl_mm_img;

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_map_left, this, true);
        super.initCommenView();
        mmiv_img = (ImageView) findViewById(R.id.mmiv_img);
        name = (TextView) findViewById(R.id.tv_chat_title);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // skin must return colour strings such as "#333333".
        name.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardTitleTextColor()));
        desc = (TextView) findViewById(R.id.tv_chat_desc);
        desc.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardInfoTextColor()));
        rl_mm_img = findViewById(R.id.rl_mm_img);
        rl_mm_img.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardBgResId());
    }

    @Override
    public void initData(final IMChat chat, int position, List<IMChat> adapterData) {
        super.initCommenData(chat, position, adapterData, false);
        // Any failure here, such as unparsable msgContent or a null title, is caught and logged,
        // and name and desc are cleared. The image is still loaded below.
        try {
            IMMapMsgContentInfo info = JSON.parseObject(chat.msgContent, IMMapMsgContentInfo.class);
            String title = info.title;
            String ismyPos = info.sharePosition;
            // The title packs the name and the address separated by ';'. For example, "Park;12
            // Main St" gives name "Park" and desc "12 Main St".
            String array[] = title.split(";");
            // A sharePosition of exactly "true" replaces the name with a fixed my-location label,
            // while desc still comes from the second part of the title.
            if ("true".equals(ismyPos)) {
                name.setText("我的位置");
            } else {
                // split drops trailing empty strings, so a title of ";;" yields a zero-length
                // array and an empty name. A title of "Park" alone yields one element and an empty
                // desc.
                if (array != null && array.length > 0) {
                    name.setText(array[0]);
                } else {
                    name.setText("");
                }
            }
            if (array != null && array.length > 1) {
                desc.setText(array[1]);
            } else {
                desc.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            name.setText("");
            desc.setText("");
        }
        dealImg(chat);
    }

    /**
     * Parses msgContent a second time with org.json. If it is not valid JSON or has no "pic" key,
     * the JSONException is logged and picUrl stays the empty string.
     */
    private void dealImg(final IMChat chat) {
        String picUrl = "";
        try {
            JSONObject object = new JSONObject(chat.msgContent);
            picUrl = object.getString("pic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placeholder and error share zxchat_newicon_loadmap. The transformation uses
        // CornerType.BOTTOM with a 235 by 100dp size, where the listing cards use TOP and 130dp.
        Glide.with(context)
                .load(picUrl)
                .placeholder(R.drawable.zxchat_newicon_loadmap)
                .error(R.drawable.zxchat_newicon_loadmap)
                .transform(new RoundedCornersTransformation(context, IMUtils.dip2px(context, 7), 0, RoundedCornersTransformation.CornerType.BOTTOM, IMUtils.dip2px(context, 235), IMUtils.dip2px(context, 100)))
                .into(mmiv_img);
        // Without a login, neither listener is attached by this method.
        if (ChatManager.getInstance().isLogin()) {
            rl_mm_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MapReadActivity.class);
                    // The whole IMChat goes to MapReadActivity under the "chat" key.
                    intent.putExtra("chat", chat);
                    IMUtils.startActivityWithAnim(getContext(), intent);
                }
            });
            rl_mm_img.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Holds TransmitPopupItem, QuotePopupItem, MultiSelectPopupItem and
                    // CollectionPopupItem, in that order, rebuilt on each long press.
                    ArrayList<BasePopupItem> mlistData = new ArrayList<BasePopupItem>() {
                        {
                            add(new TransmitPopupItem(chat, context));
                            add(new QuotePopupItem(chat, chatItemInterface));
                            add(new MultiSelectPopupItem(chat, chatItemInterface));
                            add(new CollectionPopupItem(chat));
                        }
                    };
                    showPopWindow(chat, mlistData, true, rl_mm_img);
                    // Returning true consumes the long press, so no click follows.
                    return true;
                }
            });
        }
    }
}
