/*
 * Row for a video the user sent. It mirrors the received-video row but uses the right layout and
 * MM_VideoImageViewRight as the thumbnail view. initView inflates the layout and finds the view,
 * so the field stays null until it runs. initData binds the common part with the outgoing flag,
 * sets the thumbnail, and only for a logged-in user attaches the open and long-press handlers.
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
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_VideoImageViewRight;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频消息，右侧（自己发的，上传中显示进度）：首帧缩略图带时长，点击在大图/视频浏览页播放，长按弹出菜单。
 */
public class BaseChatItemViewVideoRight extends BaseChatItemView {
    private MM_VideoImageViewRight mm_viv_video;

    public BaseChatItemViewVideoRight(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_video_right, this, true);
        super.initCommenView();
        mm_viv_video = (MM_VideoImageViewRight) findViewById(R.id.mm_viv_video);
    }

    @Override
    public void initData(final IMChat chat, int position, List<IMChat> chatList) {
        // false selects outgoing-side handling in the common binding.
        super.initCommenData(chat, position, chatList, false);
        mm_viv_video.setImage(chat);
        // When logged out, the thumbnail is still shown, but this call adds no tap or long-press
        // handlers.
        if (ChatManager.getInstance().isLogin()) {
            mm_viv_video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without external storage the viewer is not opened, and a toast explains why.
                    if (Tools.hasSdcard()) {
                        // At least one of dataname or message must be non-empty; otherwise the tap
                        // is ignored.
                        if (!IMStringUtils.isNullOrEmpty(chat.dataname) || !IMStringUtils.isNullOrEmpty(chat.message)) {
                            // Opens the same album viewer as a received video, with the chat's _id
                            // and the chat itself as extras.
                            Intent intent = new Intent(context, ChatPictureAlbumActivity.class);
                            intent.putExtra("_id", chat._id);
                            intent.putExtra("chat", chat);
                            IMUtils.startActivityWithAnim(getContext(), intent);
                        }
                    } else {
                        IMUtils.showToast(context, "手机无SD卡,该功能无法使用");
                    }
                }
            });
            mm_viv_video.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The same four actions in the same order as for received videos: forward,
                    // quote, multi-select, collect.
                    ArrayList<BasePopupItem> popItems = new ArrayList<BasePopupItem>() {
                        {
                            add(new TransmitPopupItem(chat, context));
                            add(new QuotePopupItem(chat, chatItemInterface));
                            add(new MultiSelectPopupItem(chat, chatItemInterface));
                            add(new CollectionPopupItem(chat));
                        }
                    };
                    // false places the popup for the outgoing side, anchored on the thumbnail.
                    showPopWindow(chat, popItems, false, mm_viv_video);
                    // Consuming the event stops a click from firing as well.
                    return true;
                }
            });
        }
    }
}
