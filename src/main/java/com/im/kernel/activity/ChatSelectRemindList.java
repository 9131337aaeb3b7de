/*
 * A screen for picking which group members to remind in a chat. It loads the group's members
 * (without the current user) from the local database in a background task, sorts them by first
 * letter, and shows them in a list. For managers, an "@all" entry is placed at the top. A search
 * box filters the full member list into the shown list. In single mode a tap returns that one
 * member at once; in multi mode taps toggle entries in a selection map and the send button returns
 * them all. Results go out as a JSON array on the ChatManager event bus under the caller's
 * paramUUID, then the screen closes.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.api.controller.IMGroupController;
import com.im.core.entity.ContactsGroup;
import com.im.core.interfaces.IMDatabaseCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天中选择提醒的人
 */
public class ChatSelectRemindList extends BaseActivity{
    /**
     * Intent extra key for the group's server id, read in initData and passed to the database
     * query.
     */
    public final static String INTENT_GROUPID = "serverid";
    public final static String INTENT_ISMANAGER = "isManager";
    private RelativeLayout rl_foot;
    private EditText et_search;
    private TextView btn_send;
    private View iv_delete;
    private View im_nodata;
    private TextView tv_tips_select;
    private ListView lvSelectRemind;
    /**
     * The list the adapter holds by reference, so it is always cleared and refilled in place,
     * followed by notifyDataSetChanged, never reassigned.
     */
    private List<ContactsGroup> memberList_1;
    private List<ContactsGroup> members = new ArrayList<>();
    private ContactsDbManager db;
    private SelectRemindAdapter adapter;
    private HashMap<String, ContactsGroup> pair;
    private ProgressBar progressbar;
    private ContactsGroup all; // 所有人
    /**
     * Key handed to the event bus with the result so the receiver can match it to its request.
     */
    private String paramUUID;//参数 uuid
    private boolean isManager = false; // 当前用户是否是群主或管理员
    private boolean isMultiChoice = false;
    /**
     * Multi-choice selection, keyed by imusername, or by nickname when imusername is empty; a
     * HashMap, so the send order follows hash order rather than list order.
     */
    private HashMap<String,ContactsGroup> destination = new HashMap<>();
    private HashMap<String, ContactsGroup> maps;
    private String serverid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before listeners are attached, and the adapter is bound to the empty
        // memberList_1 before initData starts the asynchronous load that fills it.
        super.onCreate(savedInstanceState);
        mContext = this;
        setView(R.layout.zxchat_chat_select_remind_list);
        initViews();
        registerListener();
        memberList_1 = new ArrayList<>();
        adapter = new SelectRemindAdapter(this,memberList_1);
        lvSelectRemind.setAdapter(adapter);
        initData();
    }

    private void registerListener() {
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initViews makes the field unfocusable, so it only gains focus and shows the
                // keyboard once tapped.
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                IMUtils.showKeyBoardLater(mContext, et_search);
            }

        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                IMUtils.hideSoftKeyBoard(ChatSelectRemindList.this);
            }
        });
        lvSelectRemind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String destinationKey;
                if(isMultiChoice){
                    // Positions index memberList_1, the list the adapter shows, so with a manager
                    // position 0 is the "@all" entry.
                    ContactsGroup contact = memberList_1.get(position);
                    if(IMStringUtils.isNullOrEmpty(contact.imusername)){
                        destinationKey = contact.nickname;
                    }else{
                        destinationKey = contact.imusername;
                    }

                    // Tapping a selected contact removes it and tapping again adds it back; the
                    // footer count and checkmarks are refreshed either way.
                    if (destination.containsKey(destinationKey)) {
                        destination.remove(destinationKey);
                        adapter.notifyDataSetChanged();
                        refreshTips();
                    } else {
                        destination.put(destinationKey, contact);
                        adapter.notifyDataSetChanged();
                        refreshTips();
                    }
                }else{
                    // Wraps the single tapped member in a list so the JSON has the same array
                    // shape as the multi-choice send.
                    List<ContactsGroup> list = new ArrayList<>();
                    list.add(memberList_1.get(position));
                    ChatManager.getInstance().geteBus().startRegister(paramUUID, JSON.toJSONString(list),"intentParam");
                    ChatSelectRemindList.this.finish();
                }
            }

        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A non-empty query replaces the shown list with matches; with no match the shown
                // list is left as it was, but hidden behind the no-data view.
                if (s != null && !IMStringUtils.isNullOrEmpty(s.toString())) {
                    iv_delete.setVisibility(View.VISIBLE);
                    String searchStr = s.toString();
                    List<ContactsGroup> searchList = getNewData(searchStr);
                    if (searchList.size() > 0) {
                        memberList_1.clear();
                        memberList_1.addAll(searchList);
                        adapter.notifyDataSetChanged();
                        im_nodata.setVisibility(View.GONE);
                        lvSelectRemind.setVisibility(View.VISIBLE);
                    } else {
                        im_nodata.setVisibility(View.VISIBLE);
                        lvSelectRemind.setVisibility(View.GONE);
                    }
                } else {
                    // An empty query restores the full member list, with "@all" re-added at the
                    // top for managers.
                    iv_delete.setVisibility(View.GONE);
                    memberList_1.clear();
                    memberList_1.addAll(members);
                    if(isManager && all != null){
                        memberList_1.add(0, all);
                    }
                    adapter.notifyDataSetChanged();
                    im_nodata.setVisibility(View.GONE);
                    lvSelectRemind.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        db = new ContactsDbManager(this);
        serverid = getIntent().getStringExtra(INTENT_GROUPID);
        paramUUID = getIntent().getStringExtra("paramUUID");
        isManager = getIntent().getBooleanExtra(INTENT_ISMANAGER, false);
        // Only managers get the "@all" entry.
        if(isManager){
            all = new ContactsGroup();
            all.nickname = "所有人";
            all.imusername = "@all";
        }

        // Member loading runs off the main thread; the list stays empty and the progress bar
        // visible until onPostExecute.
        new GetGroupMember().execute();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        im_nodata = findViewById(R.id.im_nodata);
        iv_delete = findViewById(R.id.iv_delete);
        et_search = (EditText) findViewById(R.id.et_search);
        // Focus is withheld so the keyboard does not open on entry; the click listener enables it.
        et_search.setFocusable(false);
        et_search.setFocusableInTouchMode(false);
        progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        setLeft("");
        setTitle("选择提醒的人");
        setRight1("多选");
        lvSelectRemind = (ListView) findViewById(R.id.lv_select_remind_list);
        rl_foot = ((RelativeLayout) findViewById(R.id.rl_foot));
        tv_tips_select = ((TextView) findViewById(R.id.tv_tips_select));
        btn_send = (TextView) findViewById(R.id.btn_send);
        btn_send.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        // The send button is routed to this activity's onClick.
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled here. The selected contacts are copied out of
        // destination, serialized to JSON, posted on the event bus and the screen closes; with
        // nothing selected a toast is shown and the screen stays open.
        super.onClick(v);
        if(R.id.btn_send == v.getId()){
            if (destination.size() > 0) {
                List<ContactsGroup> resultList = new ArrayList<>();
                for(String key : destination.keySet()){
                    resultList.add(destination.get(key));
                }
                ChatManager.getInstance().geteBus().startRegister(paramUUID, JSON.toJSONString(resultList),"intentParam");
                finish();
            }else{
                IMUtils.showToast(this,"至少选择一个联系人");
            }
        }
    }

    /**
     * 多选、单选按钮
     */
    @Override
    protected void handleHeaderEventRight1(View v) {
        // Toggles the mode; the header label always shows the mode a tap switches to. destination
        // is not cleared, so earlier selections reappear when multi mode is turned on again.
        super.handleHeaderEventRight1(v);
        if(!isMultiChoice){
            setRight1("单选");
            isMultiChoice = true;
        }else{
            setRight1("多选");
            isMultiChoice = false;
        }
        refreshTips();
    }

    /**
     * Uses the same key rule as the item click, e.g. a contact with empty imusername and nickname
     * "Tom" is checked when destination has key "Tom".
     */
    private boolean isChecked(ContactsGroup contact) {
        String destinationKey = null;
        if(IMStringUtils.isNullOrEmpty(contact.imusername)){
            destinationKey = contact.nickname;
        }else{
            destinationKey = contact.imusername;
        }
        if (destination.containsKey(destinationKey)) {
            return true;
        }
        return false;
    }


    /**
     * 刷新提示
     */
    private void refreshTips() {
        // Only selections with a non-empty imusername are counted. For keys {"@all", "u1", "Tom"}
        // where "Tom" has no imusername, count is 2 and the text is "已选择:2人"; with count 0 just
        // "已选择:" is shown.
        if(isMultiChoice){
            rl_foot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder("已选择:");
            int count = 0;
            for(String key : destination.keySet()){
                if(!IMStringUtils.isNullOrEmpty(destination.get(key).imusername)){
                    count++;
                }
            }
            if (count > 0) {
                sb.append(count);
                sb.append("人");
            }
            String countStr = sb.toString();
            tv_tips_select.setText(countStr);
        }else{
            rl_foot.setVisibility(View.GONE);
        }
    }

    /**
     * 对groupItem按照首字符进行排序
     *
     * @param memberList
     */
    @SuppressWarnings("unused")
    private void sortGroupItem(List<ContactsGroup> memberList) {
        /** 对成员名按照首字母排序*/
        if (memberList != null)
            Collections.sort(memberList, new Comparator<ContactsGroup>() {
                @Override
                public int compare(ContactsGroup lhs, ContactsGroup rhs) {
                    // If either side has a remark name, both are compared through sortKey;
                    // otherwise each side uses nickname or else imusername. Every key is one
                    // character from getApla, so members are grouped by first letter only and ties
                    // keep database order, as Collections.sort is stable. "#" (0x23) sorts before
                    // "A", so non-letter names come first.
                    if (!IMStringUtils.isNullOrEmpty(lhs.remarkname) || !IMStringUtils.isNullOrEmpty(rhs.remarkname)) { // 按照备注名排序
                        return sortKey(lhs).compareTo(sortKey(rhs));
                    } else {
                        if (!IMStringUtils.isNullOrEmpty(lhs.nickname)) { // 按照昵称排序
                            if (!IMStringUtils.isNullOrEmpty(rhs.nickname)) {
                                return getApla(IMUtils.getPinyin((IMStringUtils.deleteMH(lhs.nickname))).toUpperCase()).compareTo(getApla(IMUtils.getPinyin((IMStringUtils.deleteMH(rhs.nickname))).toUpperCase()));
                            } else {
                                return getApla(IMUtils.getPinyin(IMStringUtils.deleteMH(lhs.nickname)).toUpperCase()).compareTo(getApla(IMUtils.getPinyin(IMStringUtils.deleteMH(rhs.imusername)).toUpperCase()));
                            }
                        } else {
                            if (!IMStringUtils.isNullOrEmpty(rhs.nickname)) {
                                return getApla(IMUtils.getPinyin(IMStringUtils.deleteMH(lhs.imusername)).toUpperCase()).compareTo(getApla(IMUtils.getPinyin(IMStringUtils.deleteMH(rhs.nickname)).toUpperCase()));
                            } else {
                                return getApla(IMUtils.getPinyin(IMStringUtils.deleteMH(lhs.imusername)).toUpperCase()).compareTo(getApla(IMUtils.getPinyin(IMStringUtils.deleteMH(rhs.imusername)).toUpperCase()));
                            }
                        }

                    }
                }
            });
        
        if (memberList != null)
	        for (ContactsGroup bean : memberList) {
	        	if(IMStringUtils.isNullOrEmpty(bean.imusername)){ // imusername为空不进行首字母索引的处理
	        		continue;
				}
	            Character sectionT; // Section标 或 实际生成的索引标
	            if (!IMStringUtils.isNullOrEmpty(bean.nickname)) //昵称
	                sectionT = IMUtils.getPinyin(bean.nickname).toUpperCase().charAt(0);
	            else
	                // 账号
	                sectionT = IMUtils.getPinyin(IMStringUtils.deleteMH(bean.imusername)).toUpperCase().charAt(0);
	            // Characters outside A–Z fall back to '#', matching getApla's rule.
	            if (sectionT <= 'Z' && sectionT >= 'A') {
	            } else {
	                sectionT = '#';
	            }
	        }
    }

    /**
     * Falls back from remark name to nickname to imusername, then reduces the chosen name to its
     * first-letter key.
     */
    private String sortKey(ContactsGroup c) {
        String name = !IMStringUtils.isNullOrEmpty(c.remarkname) ? c.remarkname
                : (!IMStringUtils.isNullOrEmpty(c.nickname) ? c.nickname : c.imusername);
        return getApla(IMUtils.getPinyin(IMStringUtils.deleteMH(name)).toUpperCase());
    }

    /**
     * Returns the upper-cased first non-space character if it is an ASCII letter, else "#".
     * Example: " abc" gives "A", "3x" gives "#", null or blank gives "#".
     */
    private String getApla(String str) {
        if (str == null || str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
        Matcher matcher = pattern.matcher("" + c);
        if (matcher.find()) {
            return ("" + c).toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * @param newText
     * @return
     * 获取按关键词包含“输入关键词”匹配出的新数据
     */
    private List<ContactsGroup> getNewData(String newText) {
        // The match is case-sensitive substring search over members, trying cardname, remark name,
        // nickname, then imusername after deleteMH. Each contact is added at most once, in members
        // order, and "@all" never appears because it is not in members.
        List<ContactsGroup> searchGroupItems = new ArrayList<>();
        for (ContactsGroup contact : members) {
            if(!IMStringUtils.isNullOrEmpty(contact.cardname) && contact.cardname.contains(newText)){
                // cardname不为空，并且包含关键字
                searchGroupItems.add(contact);
            }else if (!IMStringUtils.isNullOrEmpty(contact.remarkname) && contact.remarkname.contains(newText)) { // 备注名包含关键字
                searchGroupItems.add(contact);
            } else if (!IMStringUtils.isNullOrEmpty(contact.nickname) && contact.nickname.contains(newText)) { // 昵称包含关键字
            	searchGroupItems.add(contact);
            } else if (!IMStringUtils.isNullOrEmpty(contact.imusername) && IMStringUtils.deleteMH(contact.imusername).contains(newText)) { // 账号包含关键字
                searchGroupItems.add(contact);
            }
        }
        return searchGroupItems;
    }

    /**
     * 按群查询群成员
     */
    private void getGroupMember() {
        // Fills the shown list from IMGroupController instead of the local database; a null result
        // leaves the list and the progress bar unchanged.
        IMGroupController.searchGroupMembers(serverid, new IMDatabaseCallBack<ArrayList<ContactsGroup>>() {
            @Override
            public void onResult(ArrayList<ContactsGroup> params) {
                if (params != null) {
                    memberList_1.clear();
                    memberList_1.addAll(params);
                    if(isManager && all != null){
                        memberList_1.add(0, all);
                    }
                    adapter.notifyDataSetChanged();
                    progressbar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     *  从数据库获取群成员信息（不含自己）
     */
    class GetGroupMember extends AsyncTask<Void, Void, List<ContactsGroup>> {
        @Override
        protected List<ContactsGroup> doInBackground(Void... params) {
            // Runs on a background thread: the members field is replaced by the query result and
            // sorted in place before being returned.
            members = db.searchChatGroupMembersWithoutMe(serverid);//从db拿数据
            sortGroupItem(members);
            return members;
        }

        @Override
        protected void onPostExecute(List<ContactsGroup> result) {
            super.onPostExecute(result);
            // Runs on the main thread; result is the same list object as members, copied into
            // memberList_1 so search can later rebuild from members.
            memberList_1.clear();
            memberList_1.addAll(result);
            if(isManager && all != null){
                memberList_1.add(0, all);
            }
            adapter.notifyDataSetChanged();
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the list reference it is given, so in-place changes to memberList_1 show after
     * notifyDataSetChanged; update instead swaps in a copy, which detaches it from memberList_1.
     */
    class SelectRemindAdapter extends BaseAdapter{
        private List<ContactsGroup> mList;
        private Context context;

        public SelectRemindAdapter(Context context, List<ContactsGroup> list){
            this.context = context;
            this.mList = list;
        }

        public void update(List<ContactsGroup> list) {
            mList = new ArrayList<>(list);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater mInflater = getLayoutInflater();

            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // rows reuse the holder, so every visibility below is set in both branches.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.zxchat_chat_select_remind_item,
                        null);
                holder = new ViewHolder();
                holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
                holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
                holder.line1 = convertView.findViewById(R.id.line1);
                holder.line2 = convertView.findViewById(R.id.line2);
                holder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContactsGroup contact = mList.get(position);
            holder.tv_menu_child.setText(NickNameUtil.getNickName(contact));

            // The "@all" row falls back to the group avatar and shows the second divider; every
            // other row uses the contact avatar default and the first divider.
            if("@all".equals(contact.imusername)){
                ImageUtils.showAvatar(context,contact.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),holder.iv_left_icon);
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);
            }else {
                ImageUtils.showAvatar(context,contact.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),holder.iv_left_icon);
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);
            }

            // The check icon shows only in multi mode, selected or unselected per isChecked.
            if (isMultiChoice) {
                holder.iv_added.setVisibility(View.VISIBLE);
                if (isChecked(contact)) {
                    holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
                } else {
                    holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
                }
            }else{
                holder.iv_added.setVisibility(View.GONE);
            }

            return convertView;
        }

        //优化item布局
        private class ViewHolder {
            ImageView iv_left_icon;
            TextView tv_menu_child;
            ImageView iv_added;
            View line1;
            View line2;
        }
    }
}
