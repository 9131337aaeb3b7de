/*
 * Forwards one chat message, or a list of messages, to chosen contacts or groups once the user
 * confirms in a dialog. The setters fill in the message, an optional message list and an optional
 * shared-house card. transmit then picks a dialog based on whether the card is set and how many
 * destinations there are. Each dialog's confirm button calls doTrans, which clones the messages
 * and addresses each clone per destination in sendChat, where it is stored and sent. Progress is
 * reported through Callback. cancelTransmit raises a shared flag that the send loop checks before
 * each destination, and the first message built is kept in returnChat.
 */
package com.im.kernel.transmit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.api.controller.IMMessageController;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMSharedHousecardEntity;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.IMTransmitToMultiUserDialog;
import com.im.kernel.widget.IMTransmitToSomeoneDialog;
import com.im.kernel.widget.SolvivoDialog;
import com.zalnelia.app.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransmitManager {

    /**
     * The message forwarded when multiList is null; only clones of it are sent, so this instance
     * keeps its own fields.
     */
    private IMChat mchat;

    /**
     * When non-null, every message in this list is sent to each destination and mchat is ignored.
     */
    private ArrayList<IMChat> multiList;

    /**
     * Set by sendChat only while still null, so it ends up holding the first message built, unless
     * a caller preset it through setReturnChat.
     */
    private IMChat returnChat;

    private Callback callback;

    /**
     * When non-null, transmit shows the shared-house card dialog no matter how many destinations
     * there are.
     */
    private IMSharedHousecardEntity sharedHousecardEntity;

    /**
     * Written by cancelTransmit and read by the send loop before each destination; doTrans resets
     * it to false at the start of every send.
     */
    private volatile AtomicBoolean isCanceled = new AtomicBoolean(false);

    public TransmitManager(Callback callback) {
        this.callback = callback;
    }

    public TransmitManager setChat(IMChat chat) {
        this.mchat = chat;
        return this;
    }

    public TransmitManager setSharedHousecardEntity(IMSharedHousecardEntity sharedHousecardEntity) {
        this.sharedHousecardEntity = sharedHousecardEntity;
        return this;
    }

    public TransmitManager setMultiList(ArrayList<IMChat> multiList) {
        this.multiList = multiList;
        return this;
    }

    public TransmitManager setReturnChat(IMChat chat) {
        this.returnChat = chat;
        return this;
    }

    public IMChat getReturnChat() {
        return returnChat;
    }

    public IMChat getChat() {
        return mchat;
    }

    /**
     * The destination count chooses the dialog. Exactly one entry gives the single-contact dialog,
     * and zero or two or more entries give the multi-contact dialog.
     */
    public void transmit(final Activity context, final HashMap<String, TransmitContact> destination) {
        if (sharedHousecardEntity == null) {
            if (destination.size() == 1) {
                showSingleDistinationDialog(context, destination);
            } else {
                showMultiDistinationDialog(context, destination);
            }
        } else {
            showSharedHouseDialog(context, destination);
        }
    }

    /**
     * 取消转发
     */
    public synchronized void cancelTransmit() {
        // Takes effect at the next destination check. A destination already being sent still
        // completes, and callback.finished is then not called.
        isCanceled.set(true);
    }

    /**
     * The whole send loop runs inside a Callable handed to IMBaseLoader.observe and is started by
     * subscribe. Progress counts destinations, not messages: with 3 destinations and 2 messages in
     * multiList, start(3) and process(1), process(2), process(3) are reported, and sendChat runs 6
     * times.
     */
    private void doTrans(final Activity context, final HashMap<String, TransmitContact> destination){
        isCanceled.set(false);
        IMBaseLoader.observe(Observable.fromCallable((Callable<Boolean>) () -> {
            if (multiList == null) {
                callback.start(destination.size());
                try {
                    // One clone is reused for every destination; sendChat overwrites its
                    // addressing fields on each pass.
                    IMChat chat = mchat.clone();
                    if (IMUtils.isShowQuote(chat.msgContent) != null) { //如果是引用消息,则发送内容置空
                        chat.msgContent = null;
                    }

                    int process = 0;
                    for (String key : destination.keySet()) {
                        // Returning here skips callback.finished, so a canceled transfer reports
                        // no finish.
                        if (isCanceled.get()) {
                            return true;
                        }
                        callback.process(++process);
                        TransmitContact contact = destination.get(key);
                        sendChat(chat, contact);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                callback.start(destination.size());
                try {
                    int process = 0;
                    for (String key : destination.keySet()) {
                        if (isCanceled.get()) {
                            return true;
                        }
                        callback.process(++process);
                        // Each list message is cloned again for every destination, so no IMChat
                        // object is shared between two sends.
                        Iterator iterator = multiList.iterator();
                        while (iterator.hasNext()) {
                            IMChat chat = (IMChat) iterator.next();
                            IMChat send = chat.clone();
                            if (IMUtils.isShowQuote(send.msgContent) != null) { //如果是引用消息,则发送内容置空
                                send.msgContent = null;
                            }

                            TransmitContact contact = destination.get(key);
                            sendChat(send, contact);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            callback.finished();
            return true;
        }), context).subscribe(new IMBaseObserver());
    }

    /**
     * Addresses the given copy to one contact. An empty houseid means a one-to-one chat built with
     * flag "0" and sendto set to the contact's imusername. Otherwise it is a group chat built with
     * flag "1", with groupid and grouptitle taken from the contact and sendto empty. The built
     * message gets chatreadstate "0", is stored using the command's table choices, and is then
     * sent through IMMessageController.
     */
    private void sendChat(IMChat mchat, TransmitContact contact) {
        IMChat send;
        // The command is picked from the message before its addressing fields are rewritten below.
        Command command = CommandControl.getCommandEntityByCommand(mchat);
        if (IMStringUtils.isNullOrEmpty(contact.houseid)) {
            mchat.sendto = contact.imusername;
            mchat.form = ChatInit.getImusername();
            mchat.groupid = "";
            mchat.grouptitle = "";
            mchat.tousername = mchat.sendto;
            send = command.getChatTransmit(mchat, "0");
            send.user_key = command.getUserkey(send);
        } else {
            mchat.sendto = "";
            mchat.groupid = contact.houseid;
            mchat.grouptitle = contact.nickname;
            mchat.form = ChatInit.getImusername();
            // tousername copies the empty sendto, so group messages carry an empty tousername.
            mchat.tousername = mchat.sendto;
            send = command.getChatTransmit(mchat, "1");
            send.user_key = command.getUserkey(send);
        }

        send.chatreadstate = "0";
        if (returnChat == null) {
            returnChat = send;
        }
        ChatManager.getInstance().getChatDbManager().insertToIM(send, command.isInsertChatListTable(send), command.isInsertMessage(send));
        IMMessageController.sendMessage(send);
    }

    /**
     * Shows the contact that comes first in HashMap iteration order and is non-null; if every
     * value is null, the dialog receives null.
     */
    private void showSingleDistinationDialog(final Activity context, final HashMap<String, TransmitContact> destination) {
        TransmitContact contact = null;
        for (Map.Entry<String, TransmitContact> entry : destination.entrySet()) {
            contact = entry.getValue();
            if (contact != null) {
                break;
            }
        }

        // In this dialog the positive button reports cancel and the negative button starts the
        // send.
        Dialog dialog = new IMTransmitToSomeoneDialog(mchat, contact, new IMTransmitToSomeoneDialog.OnClickedListener() {
            @Override
            public void onPositiveClicked() {
                callback.cancel();
            }

            @Override
            public void onNegativeClicked() {
                doTrans(context, destination);
            }
        }).createDialog(context);
        // An outside touch does not dismiss the dialog, so it cannot close that way without
        // callback.cancel or doTrans running.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showMultiDistinationDialog(final Activity context, final HashMap<String, TransmitContact> destination) {
        Dialog dialog = new IMTransmitToMultiUserDialog(mchat, destination, new IMTransmitToMultiUserDialog.OnClickedListener() {
            @Override
            public void onPositiveClicked() {
                callback.cancel();
            }

            @Override
            public void onNegativeClicked() {
                doTrans(context, destination);
            }
        }).createDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A two-button prompt asking whether to send to the selected contacts. The left button reports
     * cancel, and the right button dismisses and then starts doTrans.
     */
    private void showConfirmDialog(final Activity context, final HashMap<String, TransmitContact> destination){
        ChatCustomDialog dialog = new ChatCustomDialog(context, "", "确定发送给所选联系人？", "取消", "确认");
        dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
            @Override
            public void onLeftClick(ChatCustomDialog chatCustomDialog) {
                callback.cancel();
                chatCustomDialog.dismiss();
            }

            @Override
            public void onRightClick(ChatCustomDialog chatCustomDialog) {
                chatCustomDialog.dismiss();
                doTrans(context, destination);
            }
        });
        dialog.show();
    }

    /**
     * Builds a preview of the shared-house card from sharedHousecardEntity, which must be non-null
     * here. With an empty destination map, the recipient text is left as inflated.
     */
    private void showSharedHouseDialog(final Activity context, final HashMap<String, TransmitContact> destination) {
        View content = LayoutInflater.from(context).inflate(R.layout.im_shared_house_dialog_content, null);
        ImageUtils.displayImage(context, sharedHousecardEntity.logoUrl, (ImageView) content.findViewById(R.id.iv_houselogo), R.drawable.zxchat_chat_default_link_logo);
        ((TextView) content.findViewById(R.id.tv_housetitle)).setText(sharedHousecardEntity.houseTitle);
        ((TextView) content.findViewById(R.id.tv_housedes)).setText(sharedHousecardEntity.houseDescription);
        ((TextView) content.findViewById(R.id.tv_appname)).setText(sharedHousecardEntity.appName);

        Iterator iterator = destination.keySet().iterator();
        if (iterator.hasNext()) {
            // Only the first key in HashMap iteration order is named, even when several
            // destinations were chosen.
            TransmitContact contact = destination.get(iterator.next());
            // Uses nickname when present, otherwise imusername passed through
            // IMStringUtils.deleteMH.
            String name = (!IMStringUtils.isNullOrEmpty(contact.nickname))
                    ? contact.nickname : IMStringUtils.deleteMH(contact.imusername);
            ((TextView) content.findViewById(R.id.tv_sendto)).setText("发送给：" + name);
        }
        Dialog dialog = new SolvivoDialog.Builder(context)
                .setContentView(content)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doTrans(context, destination);
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * start receives the destination count, and process receives a 1-based destination index just
     * before that destination is sent. finished follows a loop that was not canceled, and cancel
     * is called when the user declines a dialog.
     */
    public interface Callback {
        void start(int all);

        void process(int cur);

        void finished();

        void cancel();
    }

}
