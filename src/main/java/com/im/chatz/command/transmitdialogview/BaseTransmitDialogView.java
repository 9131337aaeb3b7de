/*
 * Two-step contract: initChildView creates the view, then initChildViewData fills it from one
 * IMChat.
 */
package com.im.chatz.command.transmitdialogview;

import android.content.Context;
import android.view.View;

import com.im.core.entity.IMChat;

public interface BaseTransmitDialogView {
     View initChildView(Context context);
     void initChildViewData(IMChat imChat);
}
