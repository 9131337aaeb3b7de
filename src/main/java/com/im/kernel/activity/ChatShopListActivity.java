/*
 * Shows the user's shops and keeps a local database copy of them in step with the server. Each
 * onResume fetches the business list on a worker thread and posts it to UIHandler for display. The
 * same thread then reconciles the ContactsDbManager table: known ids are updated, new ids inserted
 * and ids no longer returned deleted. The progress dialog opened in onCreate is closed by the
 * first handler message. Tapping a shop opens ChatShopContactsActivity for its type and id.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.ChatBusinessInfo;
import com.im.core.manager.database.ContactsDbManager;
import com.im.kernel.adapter.ChatShopListAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 显示聊天列表（店铺 单独）
 */
public class ChatShopListActivity extends BaseActivity {

    private RecyclerView rv_shop;
    private View im_nodata;
    private ChatShopListAdapter adapter;
    private UIHandler handler;
    private ArrayList<ChatBusinessInfo> list = new ArrayList<>();

    private static final int failed = 0;
    private static final int succeed = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChatShopListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_shoplist);
        setTitle("店铺列表");
        handler = new UIHandler(this);
        rv_shop = (RecyclerView) findViewById(R.id.rv_shop);
        im_nodata = findViewById(R.id.im_nodata);
        adapter = new ChatShopListAdapter(list, new ChatShopListAdapter.ChatShopClickListener() {
            @Override
            public void onClicked(int position) {
                // The shop's businessType and businessId become the extras that
                // ChatShopContactsActivity reads.
                ChatShopContactsActivity.start(ChatShopListActivity.this,list.get(position).businessType
                        ,list.get(position).businessId);

            }
        });
        rv_shop.setAdapter(adapter);
        manager = new ContactsDbManager(this);
        // Shown once per onCreate; later resumes reload without a dialog because cancelProgress
        // has already nulled the field.
        showProgress("正在加载");
    }

    private ContactsDbManager manager;

    @Override
    protected void onResume() {
        super.onResume();
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<ChatBusinessInfo> businessList = ChatManager.getInstance().getImInterfaces().getBusinessList();
                if (businessList != null && businessList.size() > 0) {
                    // The list is shown before the database writes, so the screen does not wait on
                    // them; what it displays comes from the fetch, not from the table.
                    handler.sendMessage(handler.obtainMessage(succeed,businessList));
                }else
                   handler.sendEmptyMessage(failed);
                // The map is keyed by businessId. Each id the server returns is removed from it as
                // it is handled, so the ids left at the end are exactly the stale ones. Example:
                // table A, B, C and server A, D update A, insert D, then delete B and C.
                HashMap<String, ChatBusinessInfo> imListHashMap = manager.queryBusinessMap();

                if (businessList != null && businessList.size() > 0) {
                    for (ChatBusinessInfo businessInfo : businessList) {
                        if (imListHashMap.containsKey(businessInfo.businessId)) {
                            imListHashMap.remove(businessInfo.businessId);
                            manager.updateBusinessInfo(businessInfo);
                        } else {
                            manager.insertBusinessInfo(businessInfo);
                        }
                    }
                }
                // Ids left in the map no longer come back from the server, so they are deleted
                // locally. When the fetch is null or empty, nothing is deleted.
                if (businessList != null && businessList.size() > 0 && imListHashMap.size() > 0) {
                    for (String key : imListHashMap.keySet()) {
                        manager.deleteBusinessInfo(key);
                    }
                }
            }
        }.start();
    }

    Dialog progressDialog;

    public void showProgress(String text) {
        progressDialog = IMUtils.showProcessDialog(this, text);
    }

    /**
     * Nulls the field after cancelling, so repeated calls do nothing.
     */
    public void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Holds the activity weakly and drops messages once it is gone or finishing. The dialog is
     * closed whatever the result.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatShopListActivity> reference;

        UIHandler(ChatShopListActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatShopListActivity activity = reference.get();
            if (activity == null || activity.isFinishing()) return;
            activity.cancelProgress();
            switch (msg.what) {
                // A null or empty fetch hides the list and shows the no-data view.
                case failed:
                    activity.list.clear();
                    activity.adapter.notifyDataSetChanged();
                    activity.rv_shop.setVisibility(View.GONE);
                    activity.im_nodata.setVisibility(View.VISIBLE);
                    break;
                // Replaces the whole list with the fresh fetch and shows the list again in case an
                // earlier failure hid it.
                case succeed:
                    activity.list.clear();
                    activity.list.addAll((ArrayList<ChatBusinessInfo>) msg.obj);
                    activity. adapter.notifyDataSetChanged();
                    activity.   rv_shop.setVisibility(View.VISIBLE);
                    activity.  im_nodata.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
