/*
 * Shows a forwarded bundle of chat records. The message field of the "chat" extra holds a JSON
 * array of IMChat, which is parsed into the list that ShowTransMoreAdapter displays. Rows that
 * open another screen hand their intent back through startMoreActivity, which attaches the
 * original chat as "returnChat".
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.kernel.adapter.ShowTransMoreAdapter;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ChatTransMoreActivity extends BaseActivity implements ChatTransMoreItemInterface {

    private RecyclerView rv_record;
    private ShowTransMoreAdapter adapter;
    private IMChat chat;
    private ArrayList<IMChat> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_transmore);
        setTitle("聊天记录");
        setLeft("");
        rv_record = (RecyclerView) findViewById(R.id.rv_record);
        chat = (IMChat) getIntent().getSerializableExtra("chat");
        // Any failure, including a missing chat extra that fails inside the try, leaves list null.
        // No adapter is then set and the screen stays empty.
        try {
            list = (ArrayList<IMChat>) JSON.parseArray(chat.message, IMChat.class);
        } catch (Exception e) {
            list = null;
        }
        if (list != null && list.size() > 0) {
            adapter = new ShowTransMoreAdapter(list,this);
            rv_record.setAdapter(adapter);
        }
    }

    /**
     * A null intent is ignored. Otherwise the bundle chat travels with it so the next screen can
     * refer back to it.
     */
    @Override
    public void startMoreActivity(Intent intent) {
     if(intent!=null){
         intent.putExtra("returnChat",chat);
            startActivity(intent);
     }
    }
}
