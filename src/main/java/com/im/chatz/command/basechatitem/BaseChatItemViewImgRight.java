/*
 * Renders an image message on the right side of a single chat. initView inflates the layout and
 * finds the image view. initData then binds the shared parts through initCommenData and hands off
 * to dealImg. dealImg picks a file URI or a thumbnail URL from the chat's falg value, opens
 * ChatPictureAlbumActivity on click, and offers a four-item popup on long click. initView must run
 * before initData, since dealImg writes into mmiv_img.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.CollectionPopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.QuotePopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_ImageView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊消息中的图片类型，右侧
 */
public class BaseChatItemViewImgRight extends BaseChatItemView {

    public BaseChatItemViewImgRight(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    /**
     * Bound in initView and used by dealImg for the picture and for both listeners.
     */
    private MM_ImageView mmiv_img;

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_pic_right, this, true);
        super.initCommenView();
        mmiv_img = (MM_ImageView) findViewById(R.id.mmiv_img);
    }

    @Override
    public void initData(IMChat chat, int position, List<IMChat> adapterData) {
        super.initCommenData(chat, position, adapterData, false);
        dealImg(chat, position, adapterData);
    }

    private void dealImg(final IMChat chat, int position, List<IMChat> adapterData) {
        String imgurl = null;
        if ("0".equals(chat.falg) || "3".equals(chat.falg) || "4".equals(chat.falg)) {// 本地
            imgurl = "file://" + chat.dataname;
        } else if ("2".equals(chat.falg)) {
            imgurl = "file://" + chat.dataname;
        } else if ("1".equals(chat.falg)) {// 服务器
            imgurl = UserSettingsManager.getInstance().getPictureThumbnail(chat.message);
        }
        mmiv_img.setImage(imgurl);
        mmiv_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without external storage only a toast is shown. With it, the album opens only
                // when dataname or message is non-empty; otherwise the click does nothing.
                if (Tools.hasSdcard()) {
                    Intent multiPicIntent = new Intent(context, ChatPictureAlbumActivity.class);
                    if (!IMStringUtils.isNullOrEmpty(chat.dataname) || !IMStringUtils.isNullOrEmpty(chat.message)) {
                        // Both the id and the whole chat object travel as extras, so IMChat has to
                        // be Serializable or Parcelable for this putExtra call to compile.
                        multiPicIntent.putExtra("_id", chat._id);
                        multiPicIntent.putExtra("chat", chat);
                        IMUtils.startActivityWithAnim(context, multiPicIntent);
                    }
                } else {
                    IMUtils.showToast(context, "手机无SD卡,该功能无法使用");
                }
            }
        });
        mmiv_img.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Double-brace initialisation creates an anonymous ArrayList subclass. The add
                // calls fix the order in which TransmitPopupItem, QuotePopupItem,
                // MultiSelectPopupItem and CollectionPopupItem reach showPopWindow, and the list
                // is rebuilt on every long press.
                ArrayList<BasePopupItem> mlistData = new ArrayList<BasePopupItem>() {
                    {
                        add(new TransmitPopupItem(chat, context));
                        add(new QuotePopupItem(chat, chatItemInterface));
                        add(new MultiSelectPopupItem(chat, chatItemInterface));
                        add(new CollectionPopupItem(chat));
                    }
                };
                showPopWindow(chat, mlistData, false, mmiv_img);
                // Returning true consumes the long press, so the click listener is not also
                // triggered.
                return true;
            }
        });

    }

}
