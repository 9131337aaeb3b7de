/*
 * Shows a thumbnail for an image message. It inflates a layout holding an MM_ImageView, and each
 * bind passes imChat.message through UserSettingsManager.getPictureThumbnail before setting the
 * image.
 */
package com.im.chatz.command.transmitdialogview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.kernel.widget.MM_ImageView;
import com.zalnelia.app.R;

public class BaseTransmitDialogViewImage implements BaseTransmitDialogView{
    private MM_ImageView mmiv_img;

    @Override
    public View initChildView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zxchat_transmore_record_img2, null);

        mmiv_img = view.findViewById(R.id.mmiv_img);
        return view;
    }

    @Override
    public void initChildViewData(IMChat imChat) {
        // Relies on initChildView having bound mmiv_img first.
        mmiv_img.setImage(UserSettingsManager.getInstance().getPictureThumbnail(imChat.message));
    }
}
