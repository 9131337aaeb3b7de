/*
 * Builds the confirmation dialog shown before forwarding to one contact or group. getContent fills
 * a header with the target's avatar and name, colored from the current skin, and appends a preview
 * of the forwarded message when the chat maps to a command; createDialog wraps that view in a
 * SolvivoDialog and sends both buttons to the OnClickedListener.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogView;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

/**
 * @功能描述 转发至个人确认框
 */
public class IMTransmitToSomeoneDialog {

    private IMChat chat;
    private TransmitContact contacts;
    private OnClickedListener listener;

    public IMTransmitToSomeoneDialog(IMChat chat, TransmitContact contacts, OnClickedListener listener) {
        this.chat = chat;
        this.listener = listener;
        this.contacts = contacts;
    }

    public Dialog createDialog(Context context) {
        return new SolvivoDialog.Builder(context).setContentView(getContent(context)).
                setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onPositiveClicked();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onNegativeClicked();
                    }
                }).create();
    }

    private View getContent(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_transmit_to_someone, null);
        LinearLayout ll_content = view.findViewById(R.id.ll_content);
        ImageView iv_avatar = view.findViewById(R.id.iv_avatar);
        TextView tv_name = view.findViewById(R.id.tv_name);
        // Title, name and divider colors are parsed from skin color strings, so the skin must
        // supply values Color.parseColor accepts.
        tv_name.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogTitleTextColor()));
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogTitleTextColor()));
        View v_line = view.findViewById(R.id.v_line);
        v_line.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogDividerLineColor()));
        // A non-empty houseid marks a group, which falls back to the group default avatar instead
        // of the personal one; contacts must be non-null here.
        if (IMStringUtils.isNullOrEmpty(contacts.houseid)) {
            ImageUtils.showAvatar(context, contacts.logourl, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_avatar);
        } else {
            ImageUtils.showAvatar(context, contacts.logourl, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(), iv_avatar);
        }
        // A non-empty nickname wins; otherwise a single contact shows its imusername passed
        // through deleteMH, and a group keeps "群聊". For example, an empty nickname with houseid
        // set gives "群聊".
        String tempoaryName = "群聊";
        if (IMStringUtils.isNullOrEmpty(contacts.nickname)) {
            if (IMStringUtils.isNullOrEmpty(contacts.houseid)) {
                tempoaryName = IMStringUtils.deleteMH(contacts.imusername);
            }
        } else {
            tempoaryName = contacts.nickname;
        }
        tv_name.setText(tempoaryName);
        // The preview is skipped when chat is null or no command matches it; unlike the
        // multi-target dialog there is no divider to toggle.
        if (chat != null) {
            Command command = CommandControl.getCommandEntityByCommand(chat);
            if (command != null) {
                View childView;
                BaseTransmitDialogView baseTransmitDialogView = command.getBaseTransmitDialogView();
                // A command's own dialog view is created and then filled from the chat; otherwise
                // a two-line text in the skin's description color, ellipsized at the end, shows
                // the command's multi-forward description.
                if (baseTransmitDialogView != null) {
                    childView = baseTransmitDialogView.initChildView(context);
                    baseTransmitDialogView.initChildViewData(chat);
                } else {
                    TextView transmitTV = new TextView(context);
                    transmitTV.setMaxLines(2);
                    transmitTV.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogDesTextColor()));
                    transmitTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    transmitTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    transmitTV.setText(command.getMultiTransDescription(chat));
                    childView = transmitTV;
                }
                ll_content.addView(childView);
            }
        }
        return view;
    }

    public interface OnClickedListener {
        void onPositiveClicked();

        void onNegativeClicked();
    }

}
