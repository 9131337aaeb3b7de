/*
 * Lists the recent contacts of one business, chosen by the businessid and businesstype extras, and
 * loads them page by page. onResume resets to page 1 and fetches on a worker thread. UIHandler
 * gets the result on the main thread, replaces or extends list, and advances curPage. Scrolling
 * near the end of a list of more than 20 contacts fetches the next page. The loading flag is set
 * by the worker and cleared by the handler, so a new fetch cannot start while one is pending.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.BusinessContact;
import com.im.core.manager.request.ChatHttpApi;
import com.im.kernel.adapter.ChatShopContactsAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 显示聊天列表（店铺所有人 单独）
 */
public class ChatShopContactsActivity extends BaseActivity {

    private RecyclerView rv_shop;
    private View im_nodata;
    private ChatShopContactsAdapter adapter;
    private UIHandler handler;
    private ArrayList<BusinessContact> list = new ArrayList<>();

    private static final int failed = 0;
    private static final int succeed = 1;

    /**
     * Fills the two extras that onCreate reads back into businessid and businesstype.
     */
    public static void start(Context context, String businessType, String businessId) {
        Intent intent = new Intent(context, ChatShopContactsActivity.class);
        intent.putExtra("businessid", businessId);
        intent.putExtra("businesstype", businessType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_shoplist);
        setTitle("联系人");
        businessid = getIntent().getStringExtra("businessid");
        businesstype = getIntent().getStringExtra("businesstype");
        handler = new UIHandler(this);
        rv_shop = (RecyclerView) findViewById(R.id.rv_shop);
        rv_shop.setVisibility(View.VISIBLE);
        im_nodata = findViewById(R.id.im_nodata);
        im_nodata.setVisibility(View.GONE);
        adapter = new ChatShopContactsAdapter(list, new ChatShopContactsAdapter.ShopContactsClickListener() {
            @Override
            public void onClicked(int position) {
                // Adapter position 0 is a header row that opens the blacklist screen for the same
                // business. Contact rows are shifted by one, so position 3 shows list.get(2).
                if (position == 0) {
                    Intent intent = new Intent(ChatShopContactsActivity.this, ChatAdressBlackListActivity.class);
                    intent.putExtra("businessid", businessid);
                    intent.putExtra("businesstype", businesstype);
                    startActivity(intent);
                } else
                    ChatManager.getInstance().getImuiInterfaces().startBusinessContactDetailActivity(
                            ChatShopContactsActivity.this, list.get(position - 1).imusername, businessid, businesstype);
            }
        });
        rv_shop.setAdapter(adapter);
        rv_shop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts only once more than 20 contacts are loaded. With 25, the next page
                // loads once the last fully visible position is 23 or higher and no fetch is
                // pending. The cast requires rv_shop to use a LinearLayoutManager.
                if (list.size() > 20 && ((LinearLayoutManager) rv_shop.getLayoutManager()).findLastCompletelyVisibleItemPosition() > list.size() - 3 && !loading) {
                    loadData();
                }
            }
        });
    }

    String businessid;
    String businesstype;

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1; the handler then clears the old rows
        // before adding the new ones.
        curPage = 1;
        loadData();
    }

    private int curPage = 1;

    /**
     * volatile because the worker thread writes it and the main thread reads and clears it.
     */
    volatile boolean loading = false;

    /**
     * The check and set of loading happen inside the class-level lock on the worker thread. If two
     * workers start back to back, the second sees loading true and exits without sending a
     * message.
     */
    private synchronized void loadData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (ChatShopContactsActivity.class) {
                    if (!loading) {
                        loading = true;
                        ArrayList<BusinessContact> recentContactsBusiness = ChatHttpApi
                                .getRecentContactsBusiness(businessid, businesstype, curPage);
                        // A null or empty response is reported as failed. Timestamps are turned
                        // into display strings here, off the main thread.
                        if (recentContactsBusiness != null && recentContactsBusiness.size() > 0) {
                            for (BusinessContact businessContact : recentContactsBusiness) {
                                businessContact.timestamp = Tools.getChatImListDateFromTimeStamp(businessContact.timestamp);
                            }
                            handler.sendMessage(handler.obtainMessage(succeed, recentContactsBusiness));
                        } else {
                            handler.sendEmptyMessage(failed);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Holds the activity weakly so a pending message does not keep a closed screen alive. Messages
     * for a missing or finishing activity are dropped. The no-argument Handler binds to the looper
     * of the thread that creates it, here the main thread in onCreate.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatShopContactsActivity> reference;

        UIHandler(ChatShopContactsActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatShopContactsActivity activity = reference.get();
            if (activity == null || activity.isFinishing()) return;
            // Cleared before the switch so the next scroll or resume can fetch again, whatever the
            // outcome.
            activity.loading = false;
            switch (msg.what) {
                case failed:
                    // A failure on page 1 empties the list. A failure on a later page keeps the
                    // rows and leaves curPage unchanged, so the next scroll asks for the same page
                    // again.
                    if (activity.curPage == 1) {
                        activity.list.clear();
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                case succeed:
                    if (activity.curPage == 1) {
                        activity.list.clear();
                    }
                    activity.list.addAll((ArrayList<BusinessContact>) msg.obj);
                    activity.adapter.notifyDataSetChanged();
                    // curPage moves forward only after a page with rows; a page-1 result becomes
                    // page 2 here.
                    activity.curPage++;
                    break;
            }
        }
    }

}
