/*
 * Shows a listing card from the other party on the left side of a chat. initData parses msgContent
 * as JSON into LibHouseEntity and wraps it with the chat's typeid in LibHouseCard. It copies the
 * card's title, description, price and tag into text views, hiding each one that is null or empty,
 * and loads the picture with Glide. Only when ChatManager reports a login does the card get a
 * click that opens the configured web-view activity with the card's intent parameters, and a long
 * click that offers a two-item popup.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.LibHouseCard;
import com.im.kernel.entity.LibHouseEntity;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 房源卡片消息，左侧
 */
public class BaseChatItemViewLibHouseCardLeft extends BaseChatItemView {

    public BaseChatItemViewLibHouseCardLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    /**
     * Looked up once in initView. initData only writes into these views, so initView must have run
     * first.
     */
    private ImageView iv_pic;
    private TextView title;
    private TextView description;
    private TextView price;
    private TextView tag;
    private View ll_card;

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_lib_house_left, this, true);
        super.initCommenView();
        ll_card = findViewById(R.id.ll_card);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        price = (TextView) findViewById(R.id.price);
        tag = (TextView) findViewById(R.id.tag);
    }

    @Override
    public void initData(final IMChat chat, int position, List<IMChat> adapterData) {
        super.initCommenData(chat, position, adapterData, true);
        // A null or empty msgContent skips all card binding, leaving the views with whatever text,
        // visibility and listeners they already had.
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            LibHouseEntity libHouseEntity = JSON.parseObject(chat.msgContent, LibHouseEntity.class);
            final LibHouseCard libHouse = new LibHouseCard(getContext(), libHouseEntity, chat.typeid);
            // Each optional field is toggled both ways, GONE when empty and VISIBLE otherwise, so
            // a field hidden by one call is shown again when a later call's data has it.
            if (IMStringUtils.isNullOrEmpty(libHouse.title)) {
                title.setVisibility(GONE);
            } else {
                title.setVisibility(VISIBLE);
                title.setText(libHouse.title);
            }
            if (IMStringUtils.isNullOrEmpty(libHouse.description)) {
                description.setVisibility(GONE);
            } else {
                description.setVisibility(VISIBLE);
                description.setText(libHouse.description);
            }
            if (IMStringUtils.isNullOrEmpty(libHouse.price)) {
                price.setVisibility(GONE);
            } else {
                price.setVisibility(VISIBLE);
                price.setText(libHouse.price);
            }
            if (IMStringUtils.isNullOrEmpty(libHouse.tag)) {
                tag.setVisibility(GONE);
            } else {
                tag.setVisibility(VISIBLE);
                tag.setText(libHouse.tag);
            }
            // One drawable serves as both the placeholder while loading and the fallback on error.
            // The transformation gets a 7dp value, 0, CornerType.TOP and a 235 by 130dp size, with
            // each dp value converted through dip2px.
            Glide.with(context)
                    .load(libHouse.pic)
                    .placeholder(R.drawable.zxchat_newicon_loadhouse)
                    .error(R.drawable.zxchat_newicon_loadhouse)
                    .transform(new RoundedCornersTransformation(context, IMUtils.dip2px(context, 7), 0, RoundedCornersTransformation.CornerType.TOP, IMUtils.dip2px(context, 235), IMUtils.dip2px(context, 130)))
                    .into(iv_pic);
            // Listeners are attached only for a logged-in user; otherwise this method sets none on
            // ll_card.
            if (ChatManager.getInstance().isLogin()) {
                ll_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Class<?> cls = ChatManager.getInstance().getImuiConfigs().getChatWebViewActivity();
                        // Nothing opens unless getImuiConfigs supplies a web-view activity class
                        // and the card carries at least one intent parameter.
                        if (cls != null && libHouse.intentParams != null && libHouse.intentParams.size() > 0) {
                            Intent intent = new Intent(getContext(), cls);
                            intent.putExtra("title", libHouse.title);
                            // Parameters are copied after the title, so a parameter keyed "title"
                            // replaces that extra. For example, intentParams {title: "A"} with
                            // card title "B" sends "A".
                            for (String key : libHouse.intentParams.keySet()) {
                                intent.putExtra(key, libHouse.intentParams.get(key));
                            }
                            IMUtils.startActivityWithAnim(getContext(), intent);
                        }
                    }
                });
                ll_card.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only TransmitPopupItem and MultiSelectPopupItem are offered for this
                        // card, in that order, and the list is rebuilt on each long press.
                        ArrayList<BasePopupItem> mlistData = new ArrayList<BasePopupItem>() {
                            {
                                add(new TransmitPopupItem(chat, context));
                                add(new MultiSelectPopupItem(chat, chatItemInterface));
                            }
                        };
                        showPopWindow(chat, mlistData, true, ll_card);
                        // Consumes the long press so no click is delivered after it.
                        return true;
                    }
                });
            }
        }
    }

}
