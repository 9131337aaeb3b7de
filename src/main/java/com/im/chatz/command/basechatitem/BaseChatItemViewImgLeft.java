/*
 * Shows a received image message as a thumbnail in a custom image view. dealImg sets the thumbnail
 * that UserSettingsManager derives from chat.message. Only for a logged-in user, it also attaches
 * a click that opens the picture album screen and a long press that offers forward, quote,
 * multi-select and collect.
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
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_ImageView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 图片，左侧
 */
public class BaseChatItemViewImgLeft extends BaseChatItemView {
    /**
     * Thumbnail view; its listeners are set only while logged in, so a logged-out bind leaves
     * whatever listeners it already had.
     */
    private MM_ImageView mmiv_img;

    public BaseChatItemViewImgLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_pic_left, this, true);
        super.initCommenView();
        mmiv_img = (MM_ImageView) findViewById(R.id.mmiv_img);
    }

    @Override
    public void initData(final IMChat chat, int position, List<IMChat> chatList) {
        // Passes true where right-side item views pass false.
        super.initCommenData(chat, position, chatList, true);
        dealImg(chat);
    }

    private void dealImg(final IMChat chat) {
        // The thumbnail is set on every bind regardless of login state.
        mmiv_img.setImage(UserSettingsManager.getInstance().getPictureThumbnail(chat.message));
        if (ChatManager.getInstance().isLogin()) {
            mmiv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without external storage, the album is not opened and only a toast is shown.
                    if (Tools.hasSdcard()) {
                        Intent intent = new Intent(context, ChatPictureAlbumActivity.class);
                        // A message with neither a local path nor a remote address does nothing on
                        // click; otherwise the album receives the row _id and the whole chat.
                        if (IMStringUtils.isNullOrEmpty(chat.dataname) && IMStringUtils.isNullOrEmpty(chat.message)) {
                        } else {
                            intent.putExtra("_id", chat._id);
                            intent.putExtra("chat", chat);
                            IMUtils.startActivityWithAnim(getContext(), intent);
                        }
                    } else {
                        IMUtils.showToast(context, "手机无SD卡,该功能无法使用");
                    }
                }
            });
            mmiv_img.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ArrayList<BasePopupItem> popItems = new ArrayList<BasePopupItem>() {
                        {
                            add(new TransmitPopupItem(chat, context));
                            add(new QuotePopupItem(chat, chatItemInterface));
                            add(new MultiSelectPopupItem(chat, chatItemInterface));
                            add(new CollectionPopupItem(chat));
                        }
                    };
                    // Shows the four-item menu anchored on the image, with the same true flag used
                    // for the common data above.
                    showPopWindow(chat, popItems, true, mmiv_img);
                    return true;
                }
            });
        }
    }
}
