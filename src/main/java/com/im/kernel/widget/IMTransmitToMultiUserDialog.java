/*
 * Builds the confirmation dialog shown before forwarding to several contacts. The constructor
 * flattens the selected contact map into a list, createDialog wraps the view from getContent in a
 * SolvivoDialog and routes both buttons to the OnClickedListener, and getContent sizes a grid of
 * the targets and adds a preview of the forwarded message when one is available.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogView;
import com.im.core.entity.IMChat;
import com.im.kernel.adapter.IMTransmitToMultiUserDialogAdapter;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * @功能描述 转发至多人确认框
 */
public class IMTransmitToMultiUserDialog {

    private IMChat chat;
    private ArrayList<TransmitContact> contacts;
    private OnClickedListener listener;

    public IMTransmitToMultiUserDialog(IMChat chat, Map<String, TransmitContact> contacts,
                                       OnClickedListener listener) {
        this.chat = chat;
        this.listener = listener;
        // Contacts are copied in the map's key iteration order, which sets their order in the
        // grid.
        this.contacts = new ArrayList<>();
        Set<String> keys = contacts.keySet();
        for (String key : keys) {
            this.contacts.add(contacts.get(key));
        }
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
        View view = LayoutInflater.from(context).inflate(R.layout.im_transmit_to_multiuser, null);
        LinearLayout ll_content = view.findViewById(R.id.ll_content);
        View v_divider = view.findViewById(R.id.v_divider);
        ll_content.measure(0, 0);
        GridView rv_dest = view.findViewById(R.id.rv_dest);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rv_dest.getLayoutParams();
        // The height assumes six contacts per 50dp row: seven contacts give 7 / 6 + 1 = 2 rows, or
        // 100dp, and 18 give exactly 3 rows. Beyond 18 the height is capped at 150dp, three rows;
        // an empty map gives 0 rows and a zero height.
        if (contacts.size() <= 18) {
            int row = 1;
            if (contacts.size() % 6 == 0) {
                row = contacts.size() / 6;
            } else {
                row = contacts.size() / 6 + 1;
            }
            layoutParams.height = Tools.dip2px(context, 50) * row;
        } else {
            layoutParams.height = Tools.dip2px(context, 150);
        }
        rv_dest.setLayoutParams(layoutParams);
        IMTransmitToMultiUserDialogAdapter adapter = new IMTransmitToMultiUserDialogAdapter(contacts);
        rv_dest.setAdapter(adapter);
        // The divider is hidden by default and shown only after a message preview is added below.
        v_divider.setVisibility(View.GONE);
        // No preview is added when chat is null or no command matches it.
        if (chat != null) {
            Command command = CommandControl.getCommandEntityByCommand(chat);
            if (command != null) {
                View childView;
                BaseTransmitDialogView baseTransmitDialogView = command.getBaseTransmitDialogView();
                // A command with its own dialog view supplies it, filled from the chat after
                // creation; otherwise a grey two-line text with an ending ellipsis shows the
                // command's multi-forward description.
                if (baseTransmitDialogView != null) {
                    childView = baseTransmitDialogView.initChildView(context);
                    baseTransmitDialogView.initChildViewData(chat);
                } else {
                    TextView transmitTV = new TextView(context);
                    transmitTV.setMaxLines(2);
                    transmitTV.setTextColor(Color.parseColor("#FF666666"));
                    transmitTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    transmitTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    transmitTV.setText(command.getMultiTransDescription(chat));
                    childView = transmitTV;
                }
                ll_content.addView(childView);
                v_divider.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public interface OnClickedListener {
        void onPositiveClicked();

        void onNegativeClicked();
    }

}
