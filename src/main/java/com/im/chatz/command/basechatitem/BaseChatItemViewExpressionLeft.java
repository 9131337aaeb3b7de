/*
 * Shows an incoming sticker (expression) message as an image fitted into a 110dp box. initData
 * parses msgContent as JSON for the remote URL, uuid and size, and attaches a long-press menu only
 * when logged in. It then loads either the local file named by dataname or the remote URL. tagUrl
 * remembers the last loaded source so that binding the same message again does not reload the
 * image.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.ExpressionCollectPopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.QuotePopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ExpressionMsgContent;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情聊天左侧布局
 */
public class BaseChatItemViewExpressionLeft extends BaseChatItemView {

    SimpleDraweeView iv_chat_super_emoji;
    /**
     * Last URI string loaded into the image view; compared before each load to skip repeats.
     */
    String tagUrl;

    public BaseChatItemViewExpressionLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_expression_left, this, true);
        super.initCommenView();
        iv_chat_super_emoji = (SimpleDraweeView) findViewById(R.id.iv_chat_super_emoji);
    }

    @Override
    public void initData(IMChat msgInfo, int position, List<IMChat> currentSendImChats) {
        super.initCommenData(msgInfo, position, currentSendImChats, true);
        String url = "";
        String emojiuuid = "";
        boolean loadUrl = !IMStringUtils.isNullOrEmpty(msgInfo.msgContent);
        int w = 0, h = 0;
        // Cleared first so a message with no URL, or one bound while logged out, keeps no menu
        // from a previous bind.
        iv_chat_super_emoji.setOnLongClickListener(null);
        // Parse errors, including NumberFormatException from width or height, are swallowed; if
        // width parses and height fails, h stays 0 and setWH falls back to the square box.
        try {
            if (loadUrl) {
                ExpressionMsgContent emojiMsgContent = JSON.parseObject(msgInfo.msgContent, ExpressionMsgContent
						.class);
                if (emojiMsgContent != null && !IMStringUtils.isNullOrEmpty(emojiMsgContent.emojiurl)) {
                    url = emojiMsgContent.emojiurl;
                    emojiuuid = emojiMsgContent.emojiuuid;
                    if (!IMStringUtils.isNullOrEmpty(emojiMsgContent.width) && !IMStringUtils.isNullOrEmpty
							(emojiMsgContent.height)) {
                        w = Integer.parseInt(emojiMsgContent.width);
                        h = Integer.parseInt(emojiMsgContent.height);

                    }
                    if (ChatManager.getInstance().isLogin()) {
                        final String finalEmojiuuid = emojiuuid;
                        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ArrayList<BasePopupItem> list = new ArrayList<BasePopupItem>() {
                                    {
                                        add(new TransmitPopupItem(msgInfo, context));
                                        add(new QuotePopupItem(msgInfo, chatItemInterface));
                                        add(new MultiSelectPopupItem(msgInfo, chatItemInterface));
                                    }
                                };
                                // A collect item is put first only when the uuid is present and
                                // not already saved as a custom expression.
                                if (!IMStringUtils.isNullOrEmpty(finalEmojiuuid)) {
                                    if (!ChatManager.getInstance().getExpressionDbManager()
											.isExistCustomExpression(finalEmojiuuid)) {
                                        list.add(0, new ExpressionCollectPopupItem(finalEmojiuuid));
                                    }
                                }
                                showPopWindow(msgInfo, list, true, iv_chat_super_emoji);
                                return true;
                            }
                        };
                        iv_chat_super_emoji.setOnLongClickListener(onLongClickListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A local file wins over the remote URL; the return skips the remote load entirely.
        if (!IMStringUtils.isNullOrEmpty(msgInfo.dataname)) {
            File file = new File(msgInfo.dataname);
            if (file.exists()) {
                Uri uri = ChatFileUtils.uriFromFile(file);
                if (!uri.toString().equals(tagUrl)) {
                    setWH(w, h);
                    ImageUtils.load(iv_chat_super_emoji, uri);
                    tagUrl = uri.toString();
                }
                return;
            }
        }
        // Also reached when no URL was parsed, in which case url is "" and tagUrl becomes "".
        if (!url.equals(tagUrl)) {
            setWH(w, h);
            Uri uri = Uri.parse(url);
            ImageUtils.load(iv_chat_super_emoji, uri, R.drawable.im_placehold_expression);
            tagUrl = url;
        }
    }

    /**
     * Fits the image into a 110dp square keeping its aspect ratio, scaling up or down. At density
     * 2 the box is 220.5px; w=400, h=200 gives m≈1.814, so the image is 220 by 110. A 50 by 50
     * image gives m≈0.227 and grows to 220 by 220. Missing or non-positive sizes get the full
     * square.
     */
    private void setWH(int w, int h) {
        ViewGroup.LayoutParams layoutParams = iv_chat_super_emoji.getLayoutParams();
        if (w <= 0 || h <= 0) {
            layoutParams.height = layoutParams.width = IMUtils.dip2px(iv_chat_super_emoji.getContext(), 110);
        } else {
            float density = getContext().getResources().getDisplayMetrics().density;
            float m = Math.max(w, h) / (density * 110 + 0.5f);
            layoutParams.width = (int) (w / m);
            layoutParams.height = (int) (h / m);
        }
        iv_chat_super_emoji.setLayoutParams(layoutParams);
    }
}
