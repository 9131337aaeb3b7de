/*
 * Shows one sent super-emoji chat message in a single image view. initData parses the JSON message
 * content for the image URL, uuid and pixel size, and attaches a long-press menu when the user is
 * logged in. It then loads a local file named by chat.dataname if that file exists, and otherwise
 * loads the remote URL. setWH sizes the view before each load. The tagUrl field remembers the last
 * loaded address, so rebinding a recycled view to the same image skips the reload.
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
 * Description 超级表情，右侧
 */
public class BaseChatItemViewExpressionRight extends BaseChatItemView {
    /**
     * Image view that displays the emoji; its layout params are rewritten by setWH before every
     * load.
     */
    SimpleDraweeView iv_chat_super_emoji;
    /**
     * Last URI string passed to the image loader for this view, either a local file URI or the
     * remote emoji URL; a matching value on the next bind means nothing is reloaded or resized.
     */
    String tagUrl;

    public BaseChatItemViewExpressionRight(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_expression_right, this, true);
        super.initCommenView();
        iv_chat_super_emoji = (SimpleDraweeView) findViewById(R.id.iv_chat_super_emoji);
    }

    @Override
    public void initData(final IMChat chat, final int position, List<IMChat> chatList) {
        super.initCommenData(chat, position, chatList, false);
        // Clears the listener left by an earlier bind of this recycled view, so only a message
        // that parses and whose user is logged in gets a menu.
        iv_chat_super_emoji.setOnLongClickListener(null);
        // Defaults that survive a failed parse: width and height 0 make setWH fall back to the
        // fixed square size.
        String emojiUrl = "";
        int width = 0, height = 0;
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            try {
                ExpressionMsgContent expressionMsgContent = JSON.parseObject(chat.msgContent, ExpressionMsgContent.class);
                if (expressionMsgContent != null && !IMStringUtils.isNullOrEmpty(expressionMsgContent.emojiurl)) {
                    // emojiUrl is assigned before the size is parsed, so a NumberFormatException
                    // from parseInt still leaves a URL to load; the catch below just skips the
                    // listener setup.
                    emojiUrl = expressionMsgContent.emojiurl;
                    String emojiuuid = expressionMsgContent.emojiuuid;//uuid
                    // Size is used only when both strings are present; if height fails to parse
                    // after width succeeds, height stays 0 and setWH still takes the default
                    // branch.
                    if (!IMStringUtils.isNullOrEmpty(expressionMsgContent.width) && !IMStringUtils.isNullOrEmpty(expressionMsgContent.height)) {
                        width = Integer.parseInt(expressionMsgContent.width);
                        height = Integer.parseInt(expressionMsgContent.height);
                    }
                    if (ChatManager.getInstance().isLogin()) {
                        OnLongClickListener longClickListener = new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ArrayList<BasePopupItem> popItems = new ArrayList<BasePopupItem>() {
                                    {
                                        add(new TransmitPopupItem(chat, context));
                                        add(new QuotePopupItem(chat, chatItemInterface));
                                        add(new MultiSelectPopupItem(chat, chatItemInterface));
                                    }
                                };
                                // Checked at press time, not bind time, so an emoji collected
                                // since the view was bound no longer offers the collect item; it
                                // is inserted at index 0 to appear first.
                                if (!IMStringUtils.isNullOrEmpty(emojiuuid) && !ChatManager.getInstance().getExpressionDbManager().isExistCustomExpression(emojiuuid)) {
                                    popItems.add(0, new ExpressionCollectPopupItem(emojiuuid));
                                }
                                showPopWindow(chat, popItems, false, iv_chat_super_emoji);
                                return true;
                            }
                        };
                        iv_chat_super_emoji.setOnLongClickListener(longClickListener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
            File file = new File(chat.dataname);
            if (file.exists()) {
                // A local copy takes priority over the network URL; tagUrl then holds the file URI
                // string, so a later bind with the remote URL would reload.
                final Uri localUri = ChatFileUtils.uriFromFile(file);
                if (!localUri.toString().equals(tagUrl)) {
                    setWH(width, height);
                    ImageUtils.load(iv_chat_super_emoji, localUri);
                    tagUrl = localUri.toString();
                }
                // Returns so the remote URL is not loaded over the local image.
                return;
            }
        }
        // Reached when there is no local file; the remote URL is compared with tagUrl so an
        // unchanged item is not reloaded.
        if (!emojiUrl.equals(tagUrl)) {
            setWH(width, height);
            Uri uri = Uri.parse(emojiUrl);
            ImageUtils.load(iv_chat_super_emoji, uri, R.drawable.im_placehold_expression);
            tagUrl = emojiUrl;
        }
    }

    /**
     * Scales the emoji so its longer side is about 110dp, keeping the aspect ratio; smaller images
     * are enlarged as well as large ones shrunk. For example, at density 2 the reference is 220.5
     * px; a 300x150 image gives scale 300/220.5 ≈ 1.36, so 220x110 px, and a 100x50 image gives
     * scale ≈ 0.45, also 220x110.
     */
    private void setWH(int width, int height) {
        ViewGroup.LayoutParams layoutParams = iv_chat_super_emoji.getLayoutParams();
        //按较长边缩放到110dp
        if (width <= 0 || height <= 0) {
            // Unknown or non-positive size falls back to a 110dp square.
            layoutParams.width = layoutParams.height = IMUtils.dip2px(iv_chat_super_emoji.getContext(), 110f);
        } else {
            float density = getContext().getResources().getDisplayMetrics().density;
            // Converts 110dp to pixels with +0.5 rounding; it is kept as a float so the scale is
            // not truncated.
            float reference = 110 * density + 0.5f;
            int longerSide = Math.max(width, height);
            float scale = longerSide / reference;
            layoutParams.width = (int) (width / scale);
            layoutParams.height = (int) (height / scale);
        }
        iv_chat_super_emoji.setLayoutParams(layoutParams);
    }
}
