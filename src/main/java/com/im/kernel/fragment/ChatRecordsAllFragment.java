/*
 * Searches the stored messages of one conversation by keyword, date range and sender, and pages
 * the results into an XRecyclerView. A filter change (typing, picking dates, choosing senders, or
 * reset) sets offset to 0 and calls doSearch. doSearch builds a parameterised query in getSQL and
 * runs it through IMBaseLoader. The result either replaces the shared list or is appended to it,
 * depending on the offset captured when the query started; load-more calls doSearch again at the
 * current offset. The keyword also travels over EventBus: typing posts a page-0 event, and events
 * with another page are held in search and applied on resume. Tapping a result opens the chat and
 * finishes the host activity.
 */
package com.im.kernel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmetro.usertrack.base.FUTAnalyticsFragment;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.UtilsMessageDb;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.IMChatRecordsMSActivity;
import com.im.kernel.adapter.IMChatRecordsAllAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMChatRecordsDatePicker;
import com.im.kernel.widget.IMNoDataView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class ChatRecordsAllFragment extends FUTAnalyticsFragment implements View.OnClickListener {
    /**
     * Passed to IMChatRecordsMSActivity and matched in onActivityResult; the parameter there has
     * the same name, so the check qualifies it with the class name.
     */
    private static final int requestCode = 0xe9;

    private XRecyclerView xrv_result;
    private EditText et_keyword;
    private View rl_cancel;
    private TextView tv_from;
    private TextView tv_date;
    private TextView tv_reset;
    private IMNoDataView iv_no_data;

    private String search;

    /**
     * Row offset for the next query; filter changes reset it to 0. After a successful query it
     * becomes the captured offset plus the rows returned. For example, 0 then 20 rows gives 20;
     * another 7 rows gives 27, and load-more turns off because 7 < limit.
     */
    private int offset = 0;
    /**
     * Page size used in the SQL limit and as the threshold that decides whether load-more stays
     * enabled.
     */
    private int limit = 20;
    /**
     * Handed to the adapter in onCreateView, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<IMChat> list = new ArrayList<>();
    /**
     * Positional values matching each ? that getSQL emits, in order; rebuilt on every build and
     * copied to an array before the asynchronous query.
     */
    private final ArrayList<String> sqlArgs = new ArrayList<>();

    private IMChatRecordsAllAdapter adapter;

    private String groupid;
    private String userKey;

    /**
     * The date filter applies only when both start and end are non-null.
     */
    LocalDate startLocalDate = null; // 开始时间
    LocalDate endLocalDate = null; // 结束时间
    /**
     * Senders chosen in the selection screen; empty means no sender filter.
     */
    private ArrayList<ContactsGroup> froms = new ArrayList<>();

    /**
     * Built only when there is no group id: the current user first, then the peer contact. It is
     * offered as the choosable senders.
     */
    private ArrayList<ContactsGroup> singleMembers;

    private ChatBusinessInfo businessInfo;

    /**
     * Screen width in pixels, used by setFrom to cap the sender label width.
     */
    private int screenWidth;

    /**
     * 不同皮肤匹配颜色
     */
    private int selectedTextColor;
    private int selectedBackgroundRes;

    /**
     * Group variant: a non-empty groupid makes the sender picker work from the group's members.
     */
    public static ChatRecordsAllFragment newInstance(String groupid, String userKey, ChatBusinessInfo businessInfo, String search) {
        ChatRecordsAllFragment f = new ChatRecordsAllFragment();
        Bundle args = new Bundle();

        args.putString("groupid", groupid);
        args.putString("userKey", userKey);
        args.putString("search", search);

        args.putSerializable("businessInfo", businessInfo);

        f.setArguments(args);

        return f;
    }


    /**
     * One-to-one variant: no groupid is stored, so onCreateView builds the two-person sender list
     * from this contact.
     */
    public static ChatRecordsAllFragment newInstance(Contacts from, String userKey, ChatBusinessInfo businessInfo, String search) {
        ChatRecordsAllFragment f = new ChatRecordsAllFragment();
        Bundle args = new Bundle();

        args.putSerializable("from", from);
        args.putString("userKey", userKey);
        args.putString("search", search);

        args.putSerializable("businessInfo", businessInfo);

        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_chat_record_all, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) (getContext().getSystemService(getContext().WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        xrv_result = view.findViewById(R.id.xrv_result);
        et_keyword = view.findViewById(R.id.et_keyword);
        rl_cancel = view.findViewById(R.id.rl_cancel);
        tv_from = view.findViewById(R.id.tv_from);
        tv_date = view.findViewById(R.id.tv_date);
        tv_reset = view.findViewById(R.id.tv_reset);
        iv_no_data = view.findViewById(R.id.iv_no_data);

        et_keyword.addTextChangedListener(keywordWatcher);
        // The adapter takes businessInfo in its constructor, so it is read before the adapter is
        // created.
        businessInfo = (ChatBusinessInfo) getArguments().getSerializable("businessInfo");
        adapter = new IMChatRecordsAllAdapter(list, callback, businessInfo);
        xrv_result.setAdapter(adapter);
        xrv_result.setLimitNumberToCallLoadMore(2);
        xrv_result.setPullRefreshEnabled(false);
        xrv_result.setLoadingMoreProgressStyle(4);
        xrv_result.setLoadingListener(loadingListener);

        rl_cancel.setVisibility(View.GONE);
        tv_date.setOnClickListener(this);
        tv_from.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);

        // Skin colour and background for the selected state of the sender and date buttons;
        // parseColor throws if the skin string is not a valid colour.
        selectedTextColor = Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
        selectedBackgroundRes = ChatManager.getInstance().getSkin().getSkinGlobal().getChatRecordSelectorBgResId();

        userKey = getArguments().getString("userKey");
        groupid = getArguments().getString("groupid");
        businessInfo = (ChatBusinessInfo) getArguments().getSerializable("businessInfo");
        // An empty groupid means a one-to-one chat. The "from" contact must then be in the
        // arguments, or reading from.nickname fails.
        if (IMStringUtils.isNullOrEmpty(groupid)) {
            Contacts from = (Contacts) getArguments().getSerializable("from");


            singleMembers = new ArrayList<>();
            ContactsGroup contactsGroup = new ContactsGroup();
            contactsGroup.imusername = ChatInit.getImusername();
            contactsGroup.avatar = ChatInit.getLogoUrl();
            contactsGroup.nickname = ChatInit.getNickname();
            singleMembers.add(contactsGroup);

            contactsGroup = new ContactsGroup();
            contactsGroup.nickname = from.nickname;
            contactsGroup.avatar = from.avatar;
            contactsGroup.imusername = from.imusername;
            singleMembers.add(contactsGroup);
        }

        // Needs the views and adapter set up above, because it runs doSearch. keyword is still
        // null here, so with no filters getSQL just shows the placeholder.
        resetSelect();
        // Kept until onResume, where setting it into the edit text triggers the watcher and a
        // search.
        search = getArguments().getString("search");

        // Paired with unregister in onDestroyView, so events are received only while the view
        // exists.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the list view makes pending query callbacks return early instead of touching
        // released views.
        if (xrv_result != null) {
            xrv_result.destroy();
            xrv_result = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_date) { // 选择日期
            selectDate();
        } else if (v.getId() == R.id.tv_from) { // 选择发送者
            selectFrom();
        } else if (v.getId() == R.id.tv_reset) { // 重置
            resetSelect();
        } else if (v.getId() == R.id.rl_cancel) { // 清除搜索关键字
            et_keyword.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sender picker's OK result with data is handled. A null or empty "selected" list
        // clears the sender filter through setFrom.
        if (requestCode == ChatRecordsAllFragment.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactsGroup> fromTemp = (ArrayList<ContactsGroup>) data.getSerializableExtra("selected");
            setFrom(fromTemp);
            offset = 0;
            doSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the text fires keywordWatcher, which searches and posts the keyword. search is
        // then cleared so it is applied only once.
        if (search != null) {
            et_keyword.setText(search);
        }
        search = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any keyword held before pausing, so only keywords received while paused are
        // applied at the next resume.
        search = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordsSearchKeywordEvent(IMEvent.RecordsSearchKeywordEvent event) {
        // This fragment posts its own keyword events with page 0, so ignoring page 0 keeps it from
        // storing its own keyword.
        if (event.page != 0) {
            search = event.keyword;
        }
    }

    /**
     * 重置选择项
     */
    private void resetSelect() {
        // 发送者
        froms.clear();
        tv_from.setText("发送者");
        tv_from.setTextColor(0xFF0E131A);
        ViewGroup.LayoutParams params = tv_from.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv_from.setLayoutParams(params);
        tv_from.setBackgroundResource(R.drawable.im_chat_record_selector_bg);
        // 日期
        startLocalDate = null;
        endLocalDate = null;
        tv_date.setText("日期");
        tv_date.setTextColor(0xFF0E131A);
        tv_date.setBackgroundResource(R.drawable.im_chat_record_selector_bg);

        // Restarts from the first page; with no keyword this only clears the list and shows the
        // prompt.
        offset = 0;
        doSearch();
    }

    /**
     * 设置发送者列表
     */
    private void setFrom(ArrayList<ContactsGroup> fromTemp) {
        // A null or empty selection takes the else branch and restores the default label and
        // style.
        if (fromTemp != null && fromTemp.size() > 0) {
            froms.clear();
            froms.addAll(fromTemp);
            StringBuilder fromBuilder = new StringBuilder();
            for (int i = 0; i < fromTemp.size(); i++) {
                // Only the first 10 names are shown, but froms keeps every selected sender, so the
                // query filters on all of them.
                if (i >= 10)// 只显示前10个
                    break;
                ContactsGroup from = fromTemp.get(i);
                fromBuilder.append("、");
                fromBuilder.append(NickNameUtil.getNickName(from));
            }

            // Every name is prefixed with "、"; dropping the first character removes the leading
            // one, e.g. A, B → "、A、B" → "A、B".
            String fromString = fromBuilder.substring(1);
            // The cap is the screen width converted to dp minus 286. If the measured text plus 20
            // exceeds it, the label is fixed to that cap (converted back to px); otherwise it
            // wraps its content.
            int maxWidth = Tools.px2dip(tv_from.getContext(), screenWidth) - 286;
            int width = getTextWidth(fromString);
            ViewGroup.LayoutParams params = tv_from.getLayoutParams();
            if (width + 20 > maxWidth) {
                int w = Tools.dip2px(tv_from.getContext(), maxWidth);
                params.width = w;
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            tv_from.setLayoutParams(params);
            tv_from.setTextColor(selectedTextColor);
            tv_from.setBackgroundResource(selectedBackgroundRes);

            tv_from.setText(fromString);
        } else {
            froms.clear();
            tv_from.setText("发送者");
            ViewGroup.LayoutParams params = tv_from.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tv_from.setLayoutParams(params);

            tv_from.setTextColor(0xFF0E131A);
            tv_from.setBackgroundResource(R.drawable.im_chat_record_selector_bg);
        }
    }

    /**
     * 计算文本宽度
     */
    private int getTextWidth(String text) {
        // Measures with a paint at text size 13 and adds 2, giving a rough width that setFrom
        // compares against its dp cap.
        TextPaint FONT_PAINT = new TextPaint();
        FONT_PAINT.setTextSize(13f);
        int width = (int) (FONT_PAINT.measureText(text) + 2);
        return width;
    }

    /**
     * 设置时间
     */
    private void setTime(LocalDate startLocalDate, LocalDate endLocalDate) {
        this.startLocalDate = startLocalDate;
        this.endLocalDate = endLocalDate;
        // Shows "start/end" as yyyy-MM-dd; both dates must be non-null or formatting throws.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        tv_date.setTextColor(selectedTextColor);
        tv_date.setBackgroundResource(selectedBackgroundRes);
        tv_date.setText(dtf.format(startLocalDate) + "/" + dtf.format(endLocalDate));
    }


    /**
     * Trimmed search text, read by getSQL, showNoData and the adapter.
     */
    private String keyword;
    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit restarts paging from the first row.
            offset = 0;
            keyword = s.toString().trim();
            doSearch();
            if (!IMStringUtils.isNullOrEmpty(keyword)) {
                rl_cancel.setVisibility(View.VISIBLE);
            } else {
                rl_cancel.setVisibility(View.GONE);
            }
            // Posted with page 0, which onRecordsSearchKeywordEvent ignores.
            EventBus.getDefault().post(new IMEvent.RecordsSearchKeywordEvent(keyword, 0));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void doSearch() {
        // getSQL returns null when no filter is active, after it has already cleared the list and
        // shown the prompt.
        final String sql = getSQL();
        if (IMStringUtils.isNullOrEmpty(sql)) {
            return;
        }
        // Arguments and offset are captured now because a later search may rebuild sqlArgs or
        // change offset before this query finishes.
        final String[] args = sqlArgs.toArray(new String[0]);
        final int queryOffset = offset;
        IMBaseLoader.observe(Observable
                .fromCallable(new Callable<ArrayList<IMChat>>() {
                    @Override
                    public ArrayList<IMChat> call() throws Exception {
                        return ChatManager.getInstance().getChatDbManager().queryChatList(sql, args, false);
                    }
                }))
                .subscribe(new IMBaseObserver<ArrayList<IMChat>>() {
                    @Override
                    public void onNext(ArrayList<IMChat> imChats) {
                        super.onNext(imChats);
                        if (xrv_result == null) {
                            return;
                        }
                        // A first-page query replaces the rows; later pages append.
                        if (queryOffset == 0) {
                            list.clear();
                        }
                        list.addAll(imChats);
                        adapter.setKeyword(keyword);
                        adapter.notifyDataSetChanged();
                        // Derived from the captured offset, not the field, so a result that
                        // returns late still advances from the right position.
                        offset = queryOffset + imChats.size();
                        if (list.size() > 0) {
                            xrv_result.setVisibility(View.VISIBLE);
                            iv_no_data.setVisibility(View.GONE);
                        } else {
                            xrv_result.setVisibility(View.GONE);
                            showNoData();
                        }
                        xrv_result.loadMoreComplete();
                        // A short page means no more rows. A full page keeps load-more on, so a
                        // total that is an exact multiple of 20 (e.g. 40) costs one extra query
                        // that returns 0 rows.
                        if (imChats.size() < limit) {
                            xrv_result.setLoadingMoreEnabled(false);
                        } else {
                            xrv_result.setLoadingMoreEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (xrv_result == null) {
                            return;
                        }
                        // A failed first page empties the list; a failed load-more keeps the rows
                        // already shown.
                        if (queryOffset == 0) {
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
                        xrv_result.loadMoreComplete();
                    }
                });
    }

    private void selectFrom() {
        // One-to-one chats pass the two-person list and group chats pass the group id; both also
        // pass the current froms.
        if (IMStringUtils.isNullOrEmpty(groupid)) {
            IMChatRecordsMSActivity.start(this, requestCode, singleMembers, froms);
        } else {
            IMChatRecordsMSActivity.start(this, requestCode, groupid, froms);
        }
    }

    private void selectDate() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {

            // With no chosen range, the picker opens on the last month up to today.
            LocalDate startLocalDate = this.startLocalDate;
            if (startLocalDate == null) {
                startLocalDate = LocalDate.now().minusMonths(1);
            }
            LocalDate endLocalDate = this.endLocalDate;
            if (endLocalDate == null) {
                endLocalDate = LocalDate.now();
            }

            IMChatRecordsDatePicker picker = new IMChatRecordsDatePicker(activity, timePickerCallback, startLocalDate, endLocalDate);
            picker.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
    }

    private void showNoData() {
        // "No results" text when any filter is active, otherwise the prompt to search the
        // conversation.
        if (!IMStringUtils.isNullOrEmpty(keyword) || (froms != null && froms.size() > 0) || (startLocalDate != null && endLocalDate != null)) {
            iv_no_data.setTips("没有找到搜索结果");
        } else {
            iv_no_data.setTips("搜索会话中的消息");
        }
        iv_no_data.setVisibility(View.VISIBLE);
    }


    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Continues at the current offset, which points just past the rows already loaded.
            doSearch();
        }
    };

    /**
     * 日期监听
     */
    private IMChatRecordsDatePicker.Callback timePickerCallback = new IMChatRecordsDatePicker.Callback() {
        @Override
        public void onSucceed(LocalDate startLocalDate, LocalDate endLocalDate) {
            // The picker supplies both dates, so the date filter becomes active and paging
            // restarts.
            setTime(startLocalDate, endLocalDate);
            offset = 0;
            doSearch();
        }
    };

    private String getSQL() {
        // No keyword, no complete date range and no senders: the list is cleared, offset is
        // zeroed, the prompt is shown and null tells doSearch to skip the query.
        if (IMStringUtils.isNullOrEmpty(keyword)
                && ((startLocalDate == null || endLocalDate == null))
                && (froms == null || froms.size() == 0)) {
            offset = 0;
            list.clear();
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
            xrv_result.setVisibility(View.GONE);
            showNoData();
            return null;
        }

        sqlArgs.clear();
        // The base FROM clause comes from UtilsMessageDb. Every query is limited to this
        // conversation's user_key.
        StringBuilder sql = new StringBuilder(UtilsMessageDb.getFromTableWithContacts("message"));
        sql.append(" where ").append("user_key=?");
        sqlArgs.add(String.valueOf(userKey));

        StringBuilder appendSQL = new StringBuilder();

        if (businessInfo != null) {
            appendSQL.append(" and ").append("businessid=?");
            sqlArgs.add(String.valueOf(businessInfo.businessId));
            appendSQL.append(" and ").append("businesstype=?");
            sqlArgs.add(String.valueOf(businessInfo.businessType));
        }

        if (!IMStringUtils.isNullOrEmpty(keyword)) {
            // 关键字作为参数传入
            appendSQL.append(" and ").append("message like ?");
            // The keyword is bound as a parameter with wildcards on both sides, e.g. "abc" →
            // "%abc%". Keyword matches are also limited to chatinstruction 'chat'.
            sqlArgs.add("%" + keyword + "%");
            appendSQL.append(" and ").append("chatinstruction='chat'");
        }

        if (startLocalDate != null && endLocalDate != null) {
            // Half-open range from the start of the start day to the start of the day after the
            // end day, in the system zone, so the end day is included. Picking the same day for
            // both gives a 24-hour window.
            long start = startLocalDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long end = endLocalDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            // The bounds are written as text literals in this pattern and compared with
            // messagetime as text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            appendSQL.append(" and ").append("messagetime >= '").append(dateFormat.format(start)).append("'");
            appendSQL.append(" and ").append("messagetime < '").append(dateFormat.format(end)).append("'");
        }

        if (froms != null && froms.size() > 0) {
            // One placeholder per sender, e.g. 3 senders → ",?,?,?" → "?,?,?" after the leading
            // comma is dropped.
            appendSQL.append(" and ").append("form in (");
            StringBuilder fromSQL = new StringBuilder();
            for (ContactsGroup from : froms) {
                fromSQL.append(",?");
                sqlArgs.add(String.valueOf(from.imusername));
            }
            appendSQL.append(fromSQL.substring(1));
            appendSQL.append(")");
        }

        sql.append(appendSQL);

        // Newest messages first; limit and offset are numbers appended directly to the SQL.
        sql.append(" order by ").append("messagetime").append(" desc limit ").append(limit).append(" offset ").append(offset);

        return sql.toString();
    }

    /**
     * Opens the tapped chat with the "searchGlobal" marker, then finishes the hosting activity.
     */
    IMChatRecordsAllAdapter.Callback callback = new IMChatRecordsAllAdapter.Callback() {
        @Override
        public void onClicked(IMChat chat) {
            Activity activity = getActivity();

            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("fromwhere", "searchGlobal");
                intent.putExtra("chat", chat);
                IMUtils.startActivityWithAnim(activity, intent);

                activity.finish();// 跳转到聊天界面后结束搜索界面
            }
        }
    };
}
