/*
 * Shows a group's members in a grid, with a keyword search that switches to a filtered list, and
 * lets the user open a member's details, add members, change manager status or hand over the
 * group. GetMemberTask reads members from the local contacts database off the main thread. It
 * fills either list or searchList, depending on whether a keyword was passed, then calls initData
 * to choose the visible view and set the title. searchflag is set by text changes and decides
 * which of the two lists click positions refer to, and whether onResume reloads. Server changes go
 * through IMGroupController callbacks: a manager change updates the member's role in place, and a
 * successful transfer closes the screen.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.im.api.configs.IMUIConfigs;
import com.im.core.api.controller.IMGroupController;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.ChatGroupMembersSearchAdapter;
import com.im.kernel.adapter.ChatSettingGroupAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 群成员列表Activity
 */
public class ChatGroupMemberGridActivity extends BaseActivity implements
        TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Adapter for the search result list; it is built over searchList, so it must be notified
     * after that list is refilled.
     */
    private ChatGroupMembersSearchAdapter adapter;
    /**
     * Adapter for the member grid, built over list; GetMemberTask refills list in place and
     * initData notifies this adapter.
     */
    private ChatSettingGroupAdapter gridAdapter;
    private GridView gv_member;
    private ListView lv_groupmembers;
    private EditText et_keyword;
    private RelativeLayout rl_cancel, rl_data;

    /**
     * Members matching the current keyword; positions from lv_groupmembers index into this list.
     */
    private ArrayList<ContactsGroup> searchList = new ArrayList<ContactsGroup>();
    /**
     * Grid entries: each wraps a member with a control code, 3 for the member whose name equals
     * groupinfo.username, 0 for the others, and 1 for an add entry whose member is null.
     */
    private ArrayList<ChatSettingGroupAdapter.ChatSettingGroupMember> list = new ArrayList<ChatSettingGroupAdapter.ChatSettingGroupMember>();

    private View iv_no_data;
    /**
     * Progress dialog shown while a manager change is in progress; showDialog and cancelDialog
     * share it.
     */
    private Dialog mProcessDialog;

    private String groupid;
    private GroupInfo groupinfo;
    /**
     * True while the keyword box holds text; it selects which list click positions index into and
     * stops onResume from reloading the full grid.
     */
    private boolean searchflag = false;
    // 是否支持通过群成员列表打开个人详情
    private boolean startPersonalInfoByGroupMember = false;
    // 是否支持设置群管理员
    private boolean supportSettingGroupManager = false;
    // 是否群主转让
    private boolean transferHost = false;

    /**
     * 获取群成员的任务类
     */
    private static class GetMemberTask extends AsyncTask<String, Void, ArrayList<ContactsGroup>> {
        /**
         * The weak reference lets a finished activity be collected while a query is still running;
         * every use checks for null first.
         */
        WeakReference<ChatGroupMemberGridActivity> reference;
        /**
         * Set in doInBackground and read in onPostExecute, so each task instance handles exactly
         * one execute call.
         */
        boolean issearch;

        GetMemberTask(ChatGroupMemberGridActivity activity) {
            this.reference = new WeakReference<ChatGroupMemberGridActivity>(activity);
        }

        @Override
        protected ArrayList<ContactsGroup> doInBackground(String... params) {
            ArrayList<ContactsGroup> memberlist = null;
            ChatGroupMemberGridActivity activity = reference.get();
            if (activity != null) {
                // A search runs only when the first argument is a non-empty keyword; execute()
                // with no argument loads the whole group.
                issearch = params != null && params.length > 0 && !IMStringUtils.isNullOrEmpty(params[0]);
                if (issearch) {
                    memberlist = new ContactsDbManager(activity).searchChatGroupMembers(
                            activity.groupid, params[0]);
                } else {
                    memberlist = new ContactsDbManager(activity).searchChatGroupMembers(activity.groupid);
                }
            }
            // Stays null when the activity is already gone, and onPostExecute then does nothing.
            return memberlist;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactsGroup> result) {
            super.onPostExecute(result);
            ChatGroupMemberGridActivity activity = this.reference.get();
            if (activity != null && result != null) {
                if (!issearch) {
                    ArrayList<ChatSettingGroupAdapter.ChatSettingGroupMember> listtemp = new ArrayList<ChatSettingGroupAdapter.ChatSettingGroupMember>();
                    for (ContactsGroup c : result) {
                        // The member whose name matches groupinfo.username is kept with control 3,
                        // but is left out when transferring, since it cannot be chosen as the new
                        // owner.
                        if (c.imusername.equals(activity.groupinfo.username)) {
                            if (!activity.transferHost) {
                                listtemp.add(new ChatSettingGroupAdapter.ChatSettingGroupMember(c, 3));
                            }
                        } else {
                            listtemp.add(new ChatSettingGroupAdapter.ChatSettingGroupMember(c, 0));
                        }
                    }

                    // An add entry is appended only outside transfer mode and only when feature is
                    // 0 or role is "1" or "2"; initData relies on it being last.
                    if (!activity.transferHost
                            && (activity.groupinfo.feature == 0
                                    || "1".equals(activity.groupinfo.role) || "2"
                                        .equals(activity.groupinfo.role))) {
                        listtemp.add(new ChatSettingGroupAdapter.ChatSettingGroupMember(null, 1));
                    }

                    // Refills the same list object the grid adapter was built over, rather than
                    // replacing it, so the adapter sees the new content.
                    activity.list.clear();
                    activity.list.addAll(listtemp);
                    activity.initData();
                } else {
                    // Search results use the same exclusion as the grid but hold plain members,
                    // since the search list has no add entry.
                    ArrayList<ContactsGroup> listtemp = new ArrayList<ContactsGroup>();

                    for (ContactsGroup c : result) {
                        if (c.imusername.equals(activity.groupinfo.username)) {
                            if (!activity.transferHost) {
                                listtemp.add(c);
                            }
                        } else {
                            listtemp.add(c);
                        }
                    }

                    activity.searchList.clear();
                    activity.searchList.addAll(listtemp);
                    activity.initData();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setView(R.layout.zxchat_activity_groupmember_grid);
        setLeft("");
        setTitle("群成员");
        // The intent must carry a GroupInfo under "groupinfo"; the next lines read groupid from it
        // without a null check.
        groupinfo = (GroupInfo) getIntent().getSerializableExtra("groupinfo");
        // Transfer mode is chosen by the caller and changes loading, clicks and long-press
        // registration throughout the screen.
        transferHost = getIntent().getBooleanExtra("transferHost", false);
        groupid = groupinfo.groupid;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果不是搜索则加载列表
        if (!searchflag) {
            new GetMemberTask(this).execute();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.rl_cancel == v.getId()) {
            // Clearing the text fires onTextChanged with an empty string, which resets searchflag
            // and reloads the full grid.
            et_keyword.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The position refers to searchList while searching and to list otherwise, matching
        // whichever view is visible.
        if (searchflag) {
            if (!transferHost) {
                // 如果是searchflag，则不会显示添加按钮
                if (startPersonalInfoByGroupMember) {
                    // Opening a member's details happens only when the UI config enables it;
                    // otherwise a tap outside transfer mode does nothing.
                    ChatManager.getInstance().getImuiInterfaces()
                            .startUserDetailActivity(ChatGroupMemberGridActivity.this, searchList.get(position).imusername);
                }
            } else {
                String name = NickNameUtil.getNickName(searchList.get(position));
                // Asks for confirmation before transferring; the member is looked up again from
                // searchList when the confirm button is pressed.
                ChatCustomDialog dialog = new ChatCustomDialog(mContext, "确定将群转让给：", name,
                        "取消", "确认");
                dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                    @Override
                    public void onLeftClick(ChatCustomDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(ChatCustomDialog dialog) {
                        dialog.dismiss();
                        transferHostTask(searchList.get(position).imusername);
                    }
                });
                dialog.show();
            }
        } else {
            // Control 1 marks the add entry, whose member is null, so it must be checked before
            // any member field is read.
            if (list.get(position).control == 1) {
                Intent intent = new Intent();
                intent.setClass(mContext, ChatGroupMemberAddActivity.class);
                // Passes the same GroupInfo on so the add screen knows which group to add to.
                intent.putExtra("groupinfo", groupinfo);
                mContext.startActivity(intent);
            } else {
                if (!transferHost) {
                    if (startPersonalInfoByGroupMember) {
                        ChatManager.getInstance().getImuiInterfaces()
                                .startUserDetailActivity(ChatGroupMemberGridActivity.this, list.get(position).member.imusername);
                    }
                } else {
                    String name = NickNameUtil.getNickName(list.get(position).member);
                    ChatCustomDialog dialog = new ChatCustomDialog(mContext, "确定将群转让给：", name,
                            "取消", "确认");
                    dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                        @Override
                        public void onLeftClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                            transferHostTask(list.get(position).member.imusername);
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
            long arg3) {
        // Long presses are acted on only when the current user's name equals groupinfo.username,
        // and never for position 0; otherwise false is returned and the press is not consumed.
        if (position > 0 && groupinfo.username.equals(ChatInit.getImusername())) {
            if (!searchflag) {
                // The add entry has no member, so false is returned and nothing is shown.
                if (list.get(position).member == null) {
                    return false;
                } else if (list.get(position).member.role == 3) {
                    ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "设为管理员？", "取消",
                            "确认");
                    dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                        @Override
                        public void onLeftClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                            setGroupManager(position, true);
                        }
                    });
                    dialog.show();
                } else if (list.get(position).member.role == 2) {
                    ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "取消设置管理员？",
                            "取消", "确认");
                    dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                        @Override
                        public void onLeftClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                            setGroupManager(position, false);
                        }
                    });
                    dialog.show();
                }
            } else {
                // Search results are plain members, so the role is read directly from them.
                if (searchList.get(position).role == 3) {
                    ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "设为管理员？", "取消",
                            "确认");
                    dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                        @Override
                        public void onLeftClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                            setGroupManager(position, true);
                        }
                    });
                    dialog.show();
                } else if (searchList.get(position).role == 2) {
                    ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "取消设置管理员？",
                            "取消", "确认");
                    dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                        @Override
                        public void onLeftClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(ChatCustomDialog dialog) {
                            dialog.dismiss();
                            setGroupManager(position, false);
                        }
                    });
                    dialog.show();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (R.id.lv_groupmembers == v.getId()) {
            // Any non-down touch event on the list calls performClick; a down event hides the soft
            // keyboard through updateKeyboardState(true).
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                lv_groupmembers.performClick();
            } else {
                updateKeyboardState(true);
            }
        }
        // The touch is also passed to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

    // EditText键盘输入监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change starts a new query: a non-empty keyword sets searchflag before the task
        // runs, so initData later shows the search list.
        if (!IMStringUtils.isNullOrEmpty(s.toString())) {
            rl_cancel.setVisibility(View.VISIBLE);
            searchflag = true;
            new GetMemberTask(this).execute(s.toString());
        } else {
            // An empty keyword leaves search mode and reloads the full grid.
            searchflag = false;
            new GetMemberTask(this).execute();
            rl_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void initView() {
        // Both flags are read once here from the shared UI config, so later config changes do not
        // affect an open screen.
        IMUIConfigs configs = ChatManager.getInstance().getImuiConfigs();
        supportSettingGroupManager = configs.isSupportSettingGroupManager();
        startPersonalInfoByGroupMember = configs.isStartPersonalInfoByGroupMember();

        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.addTextChangedListener(this);
        rl_data = (RelativeLayout) findViewById(R.id.rl_data);

        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(this);
        rl_cancel.setVisibility(View.GONE);
        rl_data.setVisibility(View.VISIBLE);

        lv_groupmembers = (ListView) findViewById(R.id.lv_groupmembers);
        gv_member = (GridView) findViewById(R.id.gv_member);

        adapter = new ChatGroupMembersSearchAdapter(mContext, searchList);
        gridAdapter = new ChatSettingGroupAdapter(mContext, list);

        gv_member.setAdapter(gridAdapter);
        gv_member.setOnTouchListener(this);
        gv_member.setOnItemClickListener(this);
        // Long-press handling for manager changes is registered only outside transfer mode and
        // when the config allows setting managers.
        if (!transferHost && supportSettingGroupManager) {
            gv_member.setOnItemLongClickListener(this);
        }

        lv_groupmembers.setAdapter(adapter);
        lv_groupmembers.setOnItemClickListener(this);
        if (!transferHost && supportSettingGroupManager) {
            lv_groupmembers.setOnItemLongClickListener(this);
        }
        // The list's touch listener hides the keyboard when the user starts scrolling results.
        lv_groupmembers.setOnTouchListener(this);

        iv_no_data = findViewById(R.id.iv_no_data);
        iv_no_data.setVisibility(View.GONE);
    }

    // 初始化数据
    private void initData() {
        // searchflag is read when the query returns, not when it started, and decides which view
        // and adapter are refreshed.
        if (searchflag) {
            adapter.notifyDataSetChanged();
            // 不为空显示
            if (searchList.size() > 0) {
                rl_data.setVisibility(View.VISIBLE);
                lv_groupmembers.setVisibility(View.VISIBLE);
                iv_no_data.setVisibility(View.GONE);
                gv_member.setVisibility(View.GONE);
            } else {
                rl_data.setVisibility(View.GONE);
                lv_groupmembers.setVisibility(View.GONE);
                gv_member.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside transfer mode the grid is shown only when it has more than one entry; in
            // transfer mode one entry is enough because the owner is excluded and no add entry is
            // appended.
            gridAdapter.notifyDataSetChanged();
            // 不为空显示
            if ((transferHost && list.size() > 0) || list.size() > 1) {
                // 最后一项是添加按钮时不计入人数
                if (list.get(list.size() - 1).control == 1) {
                    // The add entry is not a member, so it is left out of the count: a list of
                    // three members plus the add entry gives a title count of 3.
                    setTitle("群成员(" + (list.size() - 1) + ")");
                } else {
                    setTitle("群成员(" + (list.size()) + ")");
                }
                rl_data.setVisibility(View.VISIBLE);
                gv_member.setVisibility(View.VISIBLE);
                lv_groupmembers.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.GONE);
            } else {
                setTitle("群成员");
                rl_data.setVisibility(View.GONE);
                lv_groupmembers.setVisibility(View.GONE);
                gv_member.setVisibility(View.GONE);
                iv_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateKeyboardState(boolean isOpen) {
        // The keyword field is made focusable and focused before the input method is asked to
        // change.
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.setFocusable(true);
        et_keyword.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return;
        }
        // True hides the soft keyboard; false moves the cursor to the end of the keyword and shows
        // the keyboard.
        if (isOpen) {
            inputManager.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
        } else {
            et_keyword.setSelection(et_keyword.getText().toString().length());
            inputManager.showSoftInput(et_keyword, 0);
        }
    }

    private void showDialog(String dialogTips) {
        // A new dialog is created only when none is currently showing, so repeated calls do not
        // stack dialogs.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!IMStringUtils.isNullOrEmpty(dialogTips)) {
                // No dialog is created once the activity is finishing.
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext, dialogTips);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext);
                }
            }
            // mProcessDialog can still be null here if no dialog was ever created, so the listener
            // is not attached.
            if (mProcessDialog == null) return;
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }
    }

    private void cancelDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    private void setGroupManager(final int position, final boolean isAdd) {
        // The progress dialog stays up until either callback cancels it.
        showDialog("正在加载");
        // The username comes from whichever list is visible now. The callback later writes the new
        // role to that same member.
        final ContactsGroup member = searchflag ? searchList.get(position) : list.get(position).member;
        String username = member.imusername;

        IMGroupController.setGroupManagers(groupid, username, isAdd,
                new IMResultCallBack<String>() {
                    @Override
                    public void onSucceed(String data) {
                        cancelDialog();
                        // searchflag is read again when the reply arrives, so the adapter that is
                        // current then is refreshed.
                        if (searchflag) {
                            if (isAdd) {
                                member.role = 2;
                                adapter.notifyDataSetChanged();
                            } else {
                                member.role = 3;
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (isAdd) {
                                member.role = 2;
                                gridAdapter.notifyDataSetChanged();
                            } else {
                                member.role = 3;
                                gridAdapter.notifyDataSetChanged();
                            }
                        }
                        // On success the toast shows the text returned by the server.
                        IMUtils.showToast(ChatGroupMemberGridActivity.this, data);
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        // On failure the role is left unchanged and the server's error text is
                        // shown.
                        cancelDialog();
                        IMUtils.showToast(ChatGroupMemberGridActivity.this, errMsg);
                    }
                });
    }

    private void transferHostTask(final String userName) {
        // No progress dialog is shown while the transfer request is pending.
        IMGroupController.transferGroupHost(groupid, userName, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String response) {
                IMUtils.showToast(ChatGroupMemberGridActivity.this, "设置成功");
                // After a successful transfer the screen closes, since the current list no longer
                // matches the new ownership.
                finish();
            }

            @Override
            public void onFailed(String errMsg) {
                // On failure the screen stays open so another member can be chosen.
                IMUtils.showToast(ChatGroupMemberGridActivity.this, "设置失败");
            }
        });
    }
}
