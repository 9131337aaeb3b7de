/*
 * Renders a property listing card in a forwarded-record list with title, description, price, tag
 * and a rounded image. For logged-in users, a tap opens the web view activity set in the chat
 * manager's UI configs. initContentData parses the content with fastjson into LibHouseEntity. It
 * builds a LibHouseCard from it, the context and chat.typeid, then maps each card field onto its
 * view. The click listener forwards the card's intentParams as intent extras.
 */
package com.im.chatz.command.transmorelistitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.LibHouseCard;
import com.im.kernel.entity.LibHouseEntity;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 类说明 : 房源卡片
 */
public class BaseChatTransMoreItemViewHouseCard extends BaseChatTransMoreItemView {

    private TextView price;
    private TextView title;
    private TextView description;
    private TextView tag;

    /**
     * Clickable container of the whole card.
     */
    private View ll_card;
    private ImageView iv_pic;

    public BaseChatTransMoreItemViewHouseCard(Context context, ChatTransMoreItemInterface chatTransMoreItemInterface) {
        super(context, chatTransMoreItemInterface);
    }

    @Override
    public View initChildView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_transmore_record_house_card, null);
        ll_card = v.findViewById(R.id.ll_card);
        iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
        title = (TextView) v.findViewById(R.id.title);
        description = (TextView) v.findViewById(R.id.description);
        price = (TextView) v.findViewById(R.id.price);
        tag = (TextView) v.findViewById(R.id.tag);
        return v;
    }

    @Override
    public void initContentData(IMChat chat, ArrayList<IMChat> list) {
        // Empty content leaves every view and listener as it was; the parse below is not wrapped,
        // so a malformed payload throws to the caller.
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            LibHouseEntity libHouseEntity = JSON.parseObject(chat.msgContent,  LibHouseEntity.class);
            // The views read only the card's fields, which LibHouseCard derives from the entity,
            // the context and chat.typeid.
            final LibHouseCard houseCard = new LibHouseCard(getContext(), libHouseEntity, chat.typeid);
            // All four text fields follow one rule: empty or null hides the view, otherwise it is
            // shown with the text, so a reused view never keeps a stale visibility.
            if (IMStringUtils.isNullOrEmpty(houseCard.title)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(houseCard.title);
            }
            if (IMStringUtils.isNullOrEmpty(houseCard.description)) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(houseCard.description);
            }

            if (IMStringUtils.isNullOrEmpty(houseCard.price)) {
                price.setVisibility(View.GONE);
            } else {
                price.setVisibility(View.VISIBLE);
                price.setText(houseCard.price);
            }

            if (IMStringUtils.isNullOrEmpty(houseCard.tag)) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setText(houseCard.tag);
            }

            // The same drawable serves as placeholder and error image; a 7 dp radius is applied
            // with the TOP corner type, and all dp values go through dip2px.
            Glide.with(getContext()).load(houseCard.pic)
                    .placeholder(R.drawable.zxchat_newicon_loadhouse)
                    .error(R.drawable.zxchat_newicon_loadhouse)
                    .transform(new RoundedCornersTransformation(getContext(), IMUtils.dip2px(getContext(), 7), 0,
                            RoundedCornersTransformation.CornerType.TOP, IMUtils.dip2px(getContext(), 235), IMUtils.dip2px(getContext(), 130)))
                    .into(iv_pic);

            // The click listener is attached only while the user is logged in.
            if (ChatManager.getInstance().isLogin()) {
                ll_card.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity class is read on each tap rather than at bind time.
                        Class chatWebViewActivity = ChatManager.getInstance().getImuiConfigs().getChatWebViewActivity();
                        if (chatWebViewActivity != null) {
                            // With no activity class or an empty intentParams map, a tap does
                            // nothing.
                            if (houseCard.intentParams != null && houseCard.intentParams.size() > 0) {
                                Intent houseCardIntent = new Intent(getContext(), chatWebViewActivity);
                                houseCardIntent.putExtra("title", houseCard.title);
                                for (String key : houseCard.intentParams.keySet()) {
                                    // Extras are put after title, so an intentParams key named
                                    // "title" replaces the card title in the intent.
                                    houseCardIntent.putExtra(key, houseCard.intentParams.get(key));
                                }
                                IMUtils.startActivityWithAnim(getContext(), houseCardIntent);
                            }
                        }
                    }
                });
            }
        }
    }
}
