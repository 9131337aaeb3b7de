package com.im.kernel.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;

/**
 * The avatar of a chat row or bubble: a user's picture, or a shop's logo for business chats,
 * with the configured default pictures.
 */
public class MM_AvatarView extends AppCompatImageView {

    public MM_AvatarView(Context context) {
        super(context);
    }

    public MM_AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        ImageUtils.showAvatar(getContext(), url, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), this);
    }

    public void setBusinessImage(String url) {
        ImageUtils.showAvatar(getContext(), url, ChatManager.getInstance().getImuiConfigs().getDefaultBusinessAvatarResId(), this);
    }
}
