/*
 * Shows the image and video messages of one conversation in a four-column grid, grouped under date
 * headers and loaded page by page from the local message database. onCreateView reads the userKey
 * argument, sets up the grid, the sticky-header decoration and the scroll listener, then calls
 * doSearch for the first page. doSearch builds a query from the shared offset and limit through
 * getSQL and turns the rows into header and media entries inside a Callable. onNext then appends
 * those entries to list. loadState gates loading: a scroll-triggered load starts only when it is
 * 0, it is set to 1 before the request, and onNext sets it to 2 once a built batch is shorter than
 * limit.
 */
package com.im.kernel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.usertrack.base.FUTAnalyticsFragment;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.UtilsMessageDb;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.kernel.adapter.IMChatRecordsMediaAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMRecordsMediaChat;
import com.im.kernel.widget.IMNoDataView;
import com.im.kernel.widget.StickyHeaderItemDecorator;
import com.zalnelia.app.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * des   :  聊天详情 聊天记录图片视频查看
 */
public class ChatRecordsMediaFragment extends FUTAnalyticsFragment {

    /**
     * Its items are the entries in list: type 1 is a date header spanning the whole row and type 2
     * is one media message in one cell.
     */
    private RecyclerView xrv_result;
    private IMNoDataView iv_no_data;
    private IMChatRecordsMediaAdapter adapter;

    /**
     * Backing data shared by the adapter, the span lookup and doSearch; each entry's
     * headerPosition is an index into this list.
     */
    private ArrayList<IMRecordsMediaChat> list = new ArrayList<>();
    private String userKey;
    /**
     * Number of database rows consumed so far, used as the SQL offset; it grows by the row count
     * of each batch, not by the header entries added.
     */
    private int offset = 0;//偏移量
    /**
     * Count of successful loads; while it is 0, onNext and onError clear list first so the first
     * page replaces whatever was there.
     */
    private int page = 0;
    /**
     * Rows requested per query; onNext also compares each built batch with it to decide whether
     * more data remains.
     */
    private int limit = 30;
    private int loadState = 0;//0可以请求；1请求中；2结束

    /**
     * Puts userKey in the arguments bundle so the fragment can be re-created with it; onCreateView
     * reads it back under the same key.
     */
    public static ChatRecordsMediaFragment newInstance(String userKey) {
        ChatRecordsMediaFragment fragment = new ChatRecordsMediaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey", userKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.im_fragment_chat_record_media, container, false);
        xrv_result = view.findViewById(R.id.xrv_result);
        iv_no_data = view.findViewById(R.id.iv_no_data);

        // Relies on the fragment having been built through newInstance, which sets this argument.
        userKey = getArguments().getString("userKey");

        adapter = new IMChatRecordsMediaAdapter(list);
        final int spanCount = 4;
        final GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        //设置header占比
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all four columns, so each date starts a new row; a media entry
                // takes one cell.
                return list.get(position).type == 1 ? spanCount : 1;
            }
        });

        xrv_result.setLayoutManager(manager);
        xrv_result.setAdapter(adapter);

        final StickyHeaderItemDecorator headItemDecorator = new StickyHeaderItemDecorator(adapter);
        headItemDecorator.attachToRecyclerView(xrv_result);

        xrv_result.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once scrolling has stopped and no load is running or finished.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || loadState != 0) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = xrv_result.getLayoutManager();
                int lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                // itemCount is the adapter count plus one; with 100 items it is 101, so a load
                // starts only when the last visible position is at least 97 (101 - 4), one of the
                // last three items.
                int itemCount = layoutManager.getItemCount() + 1;
                if (layoutManager.getChildCount() <= 0 || lastPosition < itemCount - spanCount || itemCount < layoutManager.getChildCount()) {
                    return;
                }
                // Marks the load as running before doSearch so later scroll stops cannot start a
                // second query for the same page.
                loadState = 1;
                doSearch();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // Resets paging so the first query reads from row 0 and its result replaces list.
        offset = 0;
        page = 0;
        doSearch();//加载数据

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * 获取日期
     */
    private String getDate(String messagetime) {
        // Returns the part of messagetime before the first space, with the current year prefix
        // removed. For "YYYY-MM-DD hh:mm:ss" in the current year the result is "MM-DD"; other
        // years keep their year. messagetime must contain a space.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        String yearData = year + "-";
        String date = messagetime.substring(0, messagetime.indexOf(" "));
        return date.replace(yearData, "");
    }

    private void doSearch() {

        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<IMRecordsMediaChat>>() {
            @Override
            public ArrayList<IMRecordsMediaChat> call() throws Exception {
                String sql = getSQL();
                ArrayList<IMChat> chatList = ChatManager.getInstance().getChatDbManager().queryChatList(sql, new String[]{}, false);

                // Advances by raw rows inside the callable so the next page continues right after
                // these rows, whatever number of headers was added.
                offset += chatList.size();
                ArrayList<IMRecordsMediaChat> records = new ArrayList<>();
                // Until a header is added in this batch, items carry the header of the last shown
                // item as their headerPosition.
                int currentPosition = list.size() > 0 ? list.get(list.size() - 1).headerPosition : 0;
                for (int i = 0; i < chatList.size(); i++) {
                    String date = getDate(chatList.get(i).messagetime);

                    // Adds a header when the date changes: the first row is compared with the last
                    // entry already in list, or always gets one if list is empty, and later rows
                    // are compared with the previous row. If list ends on day A and the batch rows
                    // are dated A, A, B, only the third row gets a header.
                    if (i == 0 && (list.size() == 0 || (list.size() > 0 && !getDate(list.get(list.size() - 1).chat.messagetime).equals(date)))
                            || (i > 0 && !getDate(chatList.get(i - 1).messagetime).equals(date))) {
                        IMRecordsMediaChat chatRecord = new IMRecordsMediaChat();
                        chatRecord.type = 1;
                        // The header's index in list once the batch is appended: existing size
                        // plus the entries built so far in this batch.
                        chatRecord.headerPosition = list.size() + records.size();
                        currentPosition = chatRecord.headerPosition;
                        chatRecord.date = date;
                        records.add(chatRecord);
                    }
                    IMRecordsMediaChat chatRecord = new IMRecordsMediaChat();
                    chatRecord.type = 2;
                    // Each media entry points to the most recent header, from this batch or an
                    // earlier one.
                    chatRecord.headerPosition = currentPosition;
                    chatRecord.date = date;
                    chatRecord.chat = chatList.get(i);
                    records.add(chatRecord);
                }
                return records;
            }
        })).subscribe(new IMBaseObserver<ArrayList<IMRecordsMediaChat>>() {
            @Override
            public void onNext(ArrayList<IMRecordsMediaChat> records) {
                super.onNext(records);
                // The first page replaces the contents instead of appending.
                if (page == 0) {
                    list.clear();
                }
                list.addAll(records);
                adapter.notifyDataSetChanged();
                page++;

                if (list.size() > 0) {
                    xrv_result.setVisibility(View.VISIBLE);
                    iv_no_data.setVisibility(View.GONE);
                } else {
                    xrv_result.setVisibility(View.GONE);
                    showNoData();
                }
                // The count checked here includes the header entries built for the batch.
                if (records.size() < limit) {//没有更多数据
                    loadState = 2;
                } else {
                    loadState = 0;
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Back to 0 so a later scroll can retry. page is not advanced, so a failed first
                // load still clears list on the next attempt.
                loadState = 0;

                if (page == 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }

                //根据数据显示列表或空视图
                if (list.size() > 0) {
                    xrv_result.setVisibility(View.VISIBLE);
                    iv_no_data.setVisibility(View.GONE);

                } else {
                    xrv_result.setVisibility(View.GONE);
                    showNoData();
                }

            }
        });
    }

    /**
     * 查询聊天图片和视频
     */
    private String getSQL() {
        // Starts from the FROM clause that UtilsMessageDb builds for the message table and keeps
        // only this user's img or video rows, newest first, one page of limit rows at the current
        // offset. Single quotes in userKey are doubled as SQL string literals require.
        StringBuilder sql = new StringBuilder(UtilsMessageDb.getFromTableWithContacts("message"));
        sql.append(" where").
                append(" user_key='").append(String.valueOf(userKey).replace("'", "''")).append("'").
                append(" and ").
                append("(chatinstruction='").append("img").append("'").
                append(" or chatinstruction='").append("video").append("')").
                append(" order by messagetime desc").
                append(" limit ").append(limit).
                append(" offset ").append(offset);
        return sql.toString();
    }

    /**
     * Called only when list is empty after a load.
     */
    private void showNoData() {
        iv_no_data.setTips("暂无内容");
        iv_no_data.setVisibility(View.VISIBLE);
    }
}
