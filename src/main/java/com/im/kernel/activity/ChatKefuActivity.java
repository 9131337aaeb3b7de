/*
 * Lists customer-service contacts from the local contacts database. Depending on the "fromWhere"
 * extra, tapping one either opens that contact's detail page or forwards a message to them.
 * onCreate starts SynchImService with task 4 and registers a receiver for a sync broadcast. Each
 * resume and each such broadcast reloads the rows on a worker thread and hands them to MHandler,
 * which swaps them into the adapter's list. In forward mode the message arrives as a string map in
 * the "map" extra. After the user confirms, it is rebuilt into an IMChat, turned into a forwarded
 * copy by its Command, stored, and opened in ChatActivity.
 */
package com.im.kernel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.ChatKefuAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChatKefuActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView lv_kefu;
    ImageView iv_no_data;
    ChatKefuAdapter adapter;
    ContactsDbManager dbManager;
    /**
     * Backing list owned by the adapter; it is changed only inside MHandler, after which the
     * adapter is notified.
     */
    ArrayList<Contacts> list = new ArrayList<Contacts>();
    MHandler handler;
    /**
     * The value "zhuanfa" switches item taps to the forward-confirmation dialog.
     */
    String getIntentTag;
    /**
     * Keys are IMChat field names and values are their string contents. It stays null when the
     * intent has no extras, so forward mode needs the "map" extra.
     */
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_kefulist);
        setLeft("");
        setTitle("客服");
        getIntentTag = getIntent().getStringExtra("fromWhere");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            map = (HashMap<String, String>) b.get("map");
        }
        handler = new MHandler(this);
        initView();
        registerBroadCastReceiver();
        Intent syncIntent = new Intent(this, SynchImService.class);
        // Task 4 selects the service's job. The receiver registered below reloads the list when
        // the sync broadcast arrives.
        syncIntent.putExtra("taskId", 4);
        startService(syncIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that registerBroadCastReceiver registered in
        // onCreate.
        unregisterReceiver(synchUsersBroadCast);
    }

    private void initView() {
        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        lv_kefu = (ListView) findViewById(R.id.lv_kefu);
        adapter = new ChatKefuAdapter(this, list);
        lv_kefu.setAdapter(adapter);
        dbManager = new ContactsDbManager(this);
        lv_kefu.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows rows that changed while another screen was in front.
        loadData();
    }

    private void loadData() {
        new Thread() {
            public void run() {
                ArrayList<Contacts> data = dbManager.queryListKefuInfos();
                // A null or empty query sends no message, so the list keeps what it had; on the
                // first load it stays empty.
                if (null != data && data.size() > 0) {
                    handler.sendMessage(handler.obtainMessage(1, data));
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contacts bean = list.get(position);
        if ("zhuanfa".equals(getIntentTag)) {
            showSendDialog(bean);
        } else {
            ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(this, bean.imusername);
        }
    }

    protected void showSendDialog(final Contacts bean) {
        // The dialog is later made four fifths of this width: 1080 pixels give 864.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
        Button dialogConfirmButton = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
        Button dialogCancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
        TextView send_to_user = (TextView) dialogView.findViewById(R.id.send_to_user);
        // The name shown prefers the remark name, then the nickname, then the IM user name;
        // deleteMH is applied to the last two.
        if (!IMStringUtils.isNullOrEmpty(bean.remarkname)) {
            send_to_user.setText(bean.remarkname);
        } else if (!IMStringUtils.isNullOrEmpty(bean.nickname)) {
            send_to_user.setText(IMStringUtils.deleteMH(bean.nickname));
        } else {
            send_to_user.setText(IMStringUtils.deleteMH(bean.imusername));
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = screenWidth * 4 / 5;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendTansmitMessage(bean);
            }
        });
    }

    /**
     * Copies each map entry into the IMChat field of the same name by reflection. An unknown key,
     * or a field that cannot take a String, throws; it is logged and skipped. A second IMChat
     * built from the same map picks the Command, which builds the forwarded message with "0" and
     * decides whether it also goes in the chat-list table.
     */
    protected void sendTansmitMessage(Contacts bean) {
        IMChat chat = new IMChat();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                Field declaredField = IMChat.class.getDeclaredField(entry.getKey());
                declaredField.setAccessible(true);
                declaredField.set(chat, entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        chat.sendto = bean.imusername;
        chat.tousername = bean.imusername;
        // The key joins the current user and the contact: user u1 and contact k2 give u1_k2chat_.
        chat.user_key = ChatInit.getImusername() + "_" + bean.imusername + "chat_";
        IMChat chatFromMap = IMStringUtils.getChatForMap(map);
        Command command = CommandControl.getCommandEntityByCommand(chatFromMap);
        IMChat chattrasmit = command.getChatTransmit(chat, "0");
        MessageDbManager manager = new MessageDbManager(this);
        manager.insertToIM(chattrasmit, command.isInsertChatListTable(chattrasmit), true);
        chattrasmit.nickname = bean.nickname;
        
        // These two fields are set after insertToIM, and ChatActivity receives them as sendtowhere
        // and fromwhere.
        chattrasmit.form = bean.imusername;
        chattrasmit.sendto = ChatInit.getImusername();
        
        Intent mIntent = new Intent();
        mIntent.setClass(ChatKefuActivity.this, ChatActivity.class);
        mIntent.putExtra("chat", chattrasmit);
        mIntent.putExtra("sendtowhere", chattrasmit.form);
        mIntent.putExtra("fromwhere", chattrasmit.sendto);
        mIntent.putExtra("nickname", bean.nickname);
        startActivity(mIntent);
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there. The weak reference lets
     * a destroyed activity be collected while messages are pending. Only one kind of message is
     * ever sent, so msg.what is not checked.
     */
    private static class MHandler extends Handler {
        WeakReference<ChatKefuActivity> reference;

        MHandler(ChatKefuActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatKefuActivity activity = reference.get();
            if (activity != null) {
                // The list is replaced here on the main thread, so a tap never indexes a list the
                // adapter has not shown yet.
                activity.list.clear();
                activity.list.addAll((ArrayList<Contacts>) msg.obj);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    // 注册接收广播
    private void registerBroadCastReceiver() {
        // The receiver field is assigned before registering, which is what lets onDestroy
        // unregister it.
        synchUsersBroadCast = new SynchUsersBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvivo.im.users.synchusers");
        registerReceiver(synchUsersBroadCast, filter);
    }

    BroadcastReceiver synchUsersBroadCast;

    /**
     * onReceive only starts another database load; the rows still reach the list through MHandler.
     */
    public class SynchUsersBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }
}
