/*
 * Abstract base for one entry in the chat's special-input row: a LinearLayout that inflates a
 * single styled text label and leaves the label text and the two activity-result hooks to
 * subclasses. Callers must run initView before initData, because initData writes to the label that
 * initView looks up. Both styling values come from the universal skin held by ChatManager.
 */
package com.im.chatz.command.basespecialinput;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.zalnelia.app.R;

public abstract class BaseChatSpecialInputItemView extends LinearLayout {
    /**
     * Callback into the chat screen, kept for subclasses to trigger their own action from the
     * hooks.
     */
    protected ChatMoreTypeViewInterface chatMoreTypeViewInterface;

    public BaseChatSpecialInputItemView(Context context, ChatMoreTypeViewInterface chatInputViewInterface) {
        super(context);
        this.chatMoreTypeViewInterface = chatInputViewInterface;
    }

    private TextView tv_specail_input;

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.im_item_special_input, this, true);
        tv_specail_input = (TextView) findViewById(R.id.tv_specail_input);
        // Background and text colour both come from the skin; Color.parseColor throws
        // IllegalArgumentException if the skin's colour string is not a valid colour.
        tv_specail_input.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().specialInputViewBgResId());
        tv_specail_input.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().specialInputViewTextColor()));
    }

    public void initData() {
        tv_specail_input.setText(getDiscription());
    }

    /**
     * 获取显示的文字
     */
    public abstract String getDiscription();

    /**
     * ChatActivity中onActivityResult方法之前的处理
     */
    public abstract boolean beforeChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode);


    /***
     * ChatActivity中onActivityResult方法之后的处理
     */
    public abstract void afterChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode, Intent data);
}
