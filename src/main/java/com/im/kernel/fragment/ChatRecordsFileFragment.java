/*
 * Lists one contact's file messages from the local message database in a paged, scroll-to-load
 * list, narrowed by a keyword typed into a search box. Each run of doSearch, whether started from
 * view creation, a keyword edit or load-more, loops inside a fromCallable Observable: getSQL
 * builds a query at the current offset, search() runs it and advances offset, and filter keeps
 * rows whose parsed file JSON has a filename containing the keyword, until limit matches are held
 * or the rows run out. searchId tags every run so only the newest one touches list, page and the
 * views, while searchLock serialises the loops over the shared offset. Keyword edits are posted on
 * EventBus tagged 2, and keywords from other tags are held in search and applied on resume.
 */
package com.im.kernel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmetro.usertrack.base.FUTAnalyticsFragment;
import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.UtilsMessageDb;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.adapter.IMChatRecordsFilesAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.widget.IMNoDataView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天记录中和某人文件记录页面
 */
public class ChatRecordsFileFragment extends FUTAnalyticsFragment implements View.OnClickListener {

    /**
     * Backing list shared with the adapter; a result for page 0 replaces its contents, and later
     * results are appended.
     */
    private ArrayList<IMChat> list = new ArrayList<>();
    private IMChatRecordsFilesAdapter adapter;

    private String userKey;      // 用于查询database的用户key
    /**
     * Raw row offset for the next query. search() adds every row returned, kept or not, so it
     * counts rows read rather than matches shown.
     */
    private int offset = 0;
    /**
     * Batches delivered for the current keyword; 0 means the next result replaces list instead of
     * extending it.
     */
    private int page = 0;
    private int limit = 20;
    /**
     * Bumped by each doSearch; a run whose captured id no longer equals this is stale. Volatile so
     * the query loop sees a newer run's bump.
     */
    private volatile int searchId = 0;
    /**
     * Held for the whole query loop so two runs never advance offset at the same time.
     */
    private final Object searchLock = new Object();

    private View rl_cancel;
    private EditText et_keyword;
    private String keyword;
    /**
     * Keyword received from another records page, waiting for onResume to put it in the box.
     */
    private String search = null;
    private XRecyclerView xrv_result;
    private IMNoDataView iv_no_data;

    /**
     * onCreateView reads both arguments; a non-empty search starts the page with that keyword
     * already typed.
     */
    public static ChatRecordsFileFragment newInstance(String userKey, String search) {
        ChatRecordsFileFragment fragment = new ChatRecordsFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey", userKey);
        bundle.putString("search", search);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_chat_record_files, container, false);

        xrv_result = view.findViewById(R.id.xrv_result);
        et_keyword = view.findViewById(R.id.et_keyword);
        rl_cancel = view.findViewById(R.id.rl_cancel);
        iv_no_data = view.findViewById(R.id.iv_no_data);

        // Relies on newInstance having set arguments; without them getArguments() returns null.
        userKey = getArguments().getString("userKey");

        rl_cancel.setVisibility(View.GONE);
        rl_cancel.setOnClickListener(this);
        et_keyword.addTextChangedListener(keywordWatcher);

        adapter = new IMChatRecordsFilesAdapter(list, callback);
        xrv_result.setAdapter(adapter);
        xrv_result.setLimitNumberToCallLoadMore(2);
        xrv_result.setPullRefreshEnabled(false);
        xrv_result.setLoadingMoreProgressStyle(4);
        xrv_result.setLoadingListener(loadingListener);

        String searchText = getArguments().getString("search");
        // setText fires keywordWatcher, which resets paging and searches, so only the else branch
        // calls doSearch itself and either path runs one initial search.
        if (!IMStringUtils.isNullOrEmpty(searchText)) {
            et_keyword.setText(searchText);
        } else {
            offset = 0;
            page = 0;
            doSearch();
        }

        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling xrv_result is the signal the observers check so results arriving after the view
        // is gone are dropped.
        if (xrv_result != null) {
            xrv_result.destroy();
            xrv_result = null;
        }
        // Pairs with the register in onCreateView, so events reach this page only while its view
        // exists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_cancel) {
            // Clearing the box goes through keywordWatcher, which reloads the unfiltered file list
            // and hides this button.
            et_keyword.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applying the held keyword through setText reruns the search via keywordWatcher, which
        // posts it again with tag 2.
        if (search != null) {
            et_keyword.setText(search);
        }
        search = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Since search is cleared here and again in onResume, only keywords that arrive while the
        // page is paused are applied when it returns.
        search = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordsSearchKeywordEvent(IMEvent.RecordsSearchKeywordEvent event) {
        // Tag 2 is what this page's own watcher posts, so its own edits are ignored and only other
        // pages' keywords are held.
        if (event.page != 2) {
            search = event.keyword;
        }
    }

    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // page is above 0 here, so the run keeps the current offset and its result is
            // appended.
            doSearch();
        }
    };

    private IMChatRecordsFilesAdapter.Callback callback = new IMChatRecordsFilesAdapter.Callback() {
        @Override
        public void onClicked(IMChat chat) {
            // Opens the chat with the tapped message as the extra, then finishes the host
            // activity, so the records screen closes.
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("fromwhere", "searchGlobal");
                intent.putExtra("chat", chat);

                com.im.kernel.utils.IMUtils.startActivityWithAnim(activity, intent);
                activity.finish();
            }
        }
    };

    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reset before doSearch so the run is fresh and its result replaces the list.
            offset = 0;
            page = 0;

            keyword = s.toString().trim();
            doSearch();

            if (!IMStringUtils.isNullOrEmpty(keyword)) {
                rl_cancel.setVisibility(View.VISIBLE);
            } else {
                rl_cancel.setVisibility(View.GONE);
            }

            // Notify search keyword changed.
            EventBus.getDefault().post(new IMEvent.RecordsSearchKeywordEvent(keyword, 2));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * One query at the current offset, then offset moves past the rows returned, so calls in a row
     * read offsets 0, 20, 40 while each query returns a full 20.
     */
    private ArrayList<IMChat> search() {
        String sql = getSQL();
        ArrayList<IMChat> list = ChatManager.getInstance()
                .getChatDbManager().queryChatList(sql, new String[]{}, false);
        offset += list.size();
        return list;
    }

    /**
     * With an empty keyword every row is kept unparsed. Otherwise rows whose msgContent fails to
     * parse, or lacks filename or size, are dropped, and the rest are kept only if filename
     * contains the keyword. The SQL pattern matches the keyword anywhere after the filename key,
     * so a row with filename "a.txt" and "report" in a later field passes the query for "report"
     * but is dropped here.
     */
    private ArrayList<IMChat> filter(ArrayList<IMChat> data) {
        if (IMStringUtils.isNullOrEmpty(keyword)) {
            return data;
        }

        // filter dbdata
        ArrayList<IMChat> list = new ArrayList<>();
        for (IMChat chat : data) {
            ChatFile chatFile = null;
            if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
                try {
                    // A parse failure is only printed; chatFile stays null and the row is skipped
                    // below.
                    chatFile = new Gson().fromJson(chat.msgContent, ChatFile.class);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            if (chatFile == null || IMStringUtils.isNullOrEmpty(chatFile.filename)
                    || IMStringUtils.isNullOrEmpty(chatFile.size)) {
                continue;
            }

            if (chatFile.filename.contains(keyword)) {
                list.add(chat);
            }
        }

        return list;
    }

    private void doSearch() {
        // Captured before the async work, so any later doSearch makes this run stale.
        final int id = ++searchId;
        // Read now, as page may change before the callable runs.
        final boolean fresh = page == 0;
        Observable<ArrayList<IMChat>> ob = Observable.fromCallable(new Callable<ArrayList<IMChat>>() {
            @Override
            public ArrayList<IMChat> call() throws Exception {
                ArrayList<IMChat> datas = new ArrayList<>();
                synchronized (searchLock) {
                    // A search already replaced by a newer one may take the lock after it, so it
                    // leaves the offset alone.
                    if (fresh && id == searchId) {
                        offset = 0;
                    }
                    // Keeps fetching batches until limit matches are held, the table runs out, or
                    // a newer run starts. With limit 20: batch one keeps 8, batch two keeps 15,
                    // datas holds 23 and stops, so a result can exceed limit and offset ends at
                    // 40.
                    while (true) {
                        if (datas.size() >= limit || id != searchId) {
                            break;
                        }

                        ArrayList<IMChat> data = search();
                        // An empty batch means no rows remain past offset.
                        if (data.size() == 0) {
                            break;
                        }

                        ArrayList<IMChat> chatFiles = filter(data);
                        datas.addAll(chatFiles);
                    }
                }

                return datas;
            }
        });

        IMBaseLoader.observe(ob).subscribe(new IMBaseObserver<ArrayList<IMChat>>() {
            @Override
            public void onNext(ArrayList<IMChat> data) {
                super.onNext(data);
                // Drops results from a destroyed view or a superseded run.
                if (xrv_result == null || id != searchId) {
                    return;
                }

                if (page == 0) {
                    list.clear();
                }
                list.addAll(data);

                adapter.setKeyword(keyword);
                adapter.notifyDataSetChanged();
                // Counting this batch makes the next load-more append.
                page += 1;

                if (list.size() > 0) {
                    xrv_result.setVisibility(View.VISIBLE);
                    iv_no_data.setVisibility(View.GONE);
                } else {
                    xrv_result.setVisibility(View.GONE);
                    showNoData();
                }

                xrv_result.loadMoreComplete();
                // A current run only returns fewer than limit matches when the table ran out, so
                // load-more is turned off until a result fills a batch.
                if (data.size() < limit) {
                    xrv_result.setLoadingMoreEnabled(false);
                } else {
                    xrv_result.setLoadingMoreEnabled(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (xrv_result == null || id != searchId) {
                    return;
                }
                xrv_result.loadMoreComplete();

                // On a first-page failure, rows from the previous keyword are cleared so they are
                // not shown as matches.
                if (page == 0) {
                    list.clear();
                    adapter.setKeyword(keyword);
                    adapter.notifyDataSetChanged();
                }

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
     * Query for this user's file messages, newest first. With a keyword it adds a LIKE on the raw
     * JSON after the filename key; it ends with the paging clause, e.g. " limit 20 offset 40".
     */
    private String getSQL() {
        StringBuilder sb = new StringBuilder(UtilsMessageDb.getFromTableWithContacts("message"));
        sb.append(" where user_key='").append(userKey).append("'");

        sb.append(" and ").append("chatinstruction='file'");

        StringBuilder searchConditions = new StringBuilder();
        if (!IMStringUtils.isNullOrEmpty(keyword)) {
            searchConditions.append(" and ");
            searchConditions.append("msgContent like '%\"filename\":\"%");
            // quotes in the keyword are doubled so they stay inside the SQL literal
            searchConditions.append(keyword.replace("'", "''"));
            searchConditions.append("%'");
        }

        sb.append(searchConditions);
        sb.append(" order by messagetime desc");
        sb.append(" limit " + limit + " offset " + offset);

        return sb.toString();
    }

    /**
     * Picks one tip for the empty unfiltered list and a different one when a keyword found
     * nothing.
     */
    private void showNoData() {
        if (IMStringUtils.isNullOrEmpty(keyword)) {
            iv_no_data.setTips("\u6682\u65e0\u5185\u5bb9");
        } else {
            iv_no_data.setTips("\u6ca1\u6709\u627e\u5230\u641c\u7d22\u7ed3\u679c");
        }
        iv_no_data.setVisibility(View.VISIBLE);
    }


}
