/*
 * Renders a sent location message bubble. initData splits the title from msgContent at ";" into
 * name and description lines, then calls dealImg. dealImg picks the snapshot source from
 * chat.falg. For "0", "2" or "3" it uses the local file in dataname. For "1" it uses the "pic"
 * value in msgContent, falling back to the local file on a JSON error. It loads the snapshot with
 * rounded bottom corners and sets a click that opens MapReadActivity and a long-press menu. Unlike
 * the received bubble, these listeners are set regardless of login state. initView must run before
 * initData, since it finds the views that initData fills.
 */
package com.im.map.baidu.command;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.chatz.command.basechatitem.BaseChatItemView;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.CollectionPopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.QuotePopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.im.map.R;
import com.im.map.baidu.activity.MapReadActivity;
import com.im.map.baidu.entities.IMMapMsgContentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天_消息item 位置_右侧
 */
public class BaseChatItemViewMapRight extends BaseChatItemView {

    private TextView name;//名称
    private TextView desc;//描述
    /**
     * Shows the map snapshot inside the rl_mm_img card.
     */
    private ImageView mmiv_img;
    private String sharePosition;
    private String title1;
    /**
     * Card container that takes the background and both listeners.
     */
    private View rl_mm_img;

    public BaseChatItemViewMapRight(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }


    /**
     * 设置聊天图片
     *
     * @param chat
     */
    private void dealImg(final IMChat chat, int position) {
        String pic = null;
        if ("0".equals(chat.falg) || "3".equals(chat.falg)) {
            pic = "file://" + chat.dataname;
        } else if ("2".equals(chat.falg)) {
            pic = "file://" + chat.dataname;
        } else if ("1".equals(chat.falg)) {
            //解析 pic
            try {
                // For falg "1" the URL comes from msgContent; for any falg not checked here, pic
                // stays null.
                JSONObject jsonObject = new JSONObject(chat.msgContent);
                pic = jsonObject.getString("pic");
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the local file in dataname is used instead.
                pic = "file://" + chat.dataname;
            }
        }

        // 设置图片
        Glide.with(context).load(pic)
                .placeholder(R.drawable.zxchat_newicon_loadmap)
                .error(R.drawable.zxchat_newicon_loadmap)
                .transform(new RoundedCornersTransformation(context, IMUtils.dip2px(context, 7), 0
                        , RoundedCornersTransformation.CornerType.BOTTOM
                        , IMUtils.dip2px(context, 235)
                        , IMUtils.dip2px(context, 100))).into(mmiv_img);


        rl_mm_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到阅读页面
                final Intent intent = new Intent(context, MapReadActivity.class);
                intent.putExtra("chat", chat);
                // The chat is passed to the reader screen under request code 2201.
                chatItemInterface.startActivityForResult(intent, 2201);
            }
        });

        rl_mm_img.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu list is built fresh on each long-press and captures this item's chat.
                ArrayList<BasePopupItem> popupItemList = new ArrayList<BasePopupItem>() {
                    {
                        add(new TransmitPopupItem(chat, chatItemInterface));
                        add(new QuotePopupItem(chat, chatItemInterface));
                        add(new MultiSelectPopupItem(chat, chatItemInterface));
                        add(new CollectionPopupItem(chat));
                    }
                };
                // The right view passes false here where the left view passes true.
                showPopWindow(chat,popupItemList,false,rl_mm_img);

                // Returning true consumes the long-press, so a click is not delivered after it.
                return true;
            }
        });

    }


    @Override
    public void initData(IMChat chat, int position, List<IMChat> chatList) {
        //初始化Item头像、群昵称、消息时间  --这些是公共的样式
        super.initCommenData(chat, position, chatList,false);

        //解析 msgContent


        try {
            // fastjson fills title and sharePosition from msgContent; any failure, such as a null
            // title, is caught and printed, and the image is still loaded below.
            IMMapMsgContentInfo info = JSON.parseObject(chat.msgContent, IMMapMsgContentInfo.class);
            String title = info.title;
            String sharePosition = info.sharePosition;
            // For example, "Plaza;5 Main Rd" gives name "Plaza" and desc "5 Main Rd". A title with
            // no ";" leaves desc empty. A title of just ";" splits to zero parts, so both lines
            // become empty.
            String[] split = title.split(";");
            // A shared position replaces only the name with "我的位置"; desc still takes the second
            // part of the title.
            if ("true".equals(sharePosition)) {
                name.setText("我的位置");
            } else {
                if (split != null && split.length > 0) {
                    name.setText(split[0]);
                } else {
                    name.setText("");
                }
            }
            if (split != null && split.length > 1) {
                desc.setText(split[1]);
            } else {
                desc.setText("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        //设置地图图片
        dealImg(chat, position);

    }

    @Override
    public void initView() {
        // The layout is attached to this view first so initCommenView and the lookups below can
        // find their views in it.
        getLayoutInflater().inflate(R.layout.zxchat_discut_map_right, this, true);

        //初始化 例如：头像、用户名、聊天时间的相关控件
        super.initCommenView();

        mmiv_img = (ImageView) findViewById(R.id.mmiv_img);

        name = (TextView) findViewById(R.id.tv_chat_title);
        name.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardTitleTextColor()));
        desc = (TextView) findViewById(R.id.tv_chat_desc);
        desc.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardInfoTextColor()));
        rl_mm_img = findViewById(R.id.rl_mm_img);
        rl_mm_img.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardBgResId());


    }

}
