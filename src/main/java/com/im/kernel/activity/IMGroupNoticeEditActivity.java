/*
 * An Android screen that shows a group's announcement, lets members whose role is "1" or "2" edit
 * and publish it, and shows the group's pending backlog item with a completion counter and a
 * finish button. onCreate reads the group id, binds the views, then initData shows a progress
 * dialog and loads group info. That load tries the server first, falls back to the local contacts
 * database, and then chains into the backlog request, whose result drives setInfo and
 * setEditState. The edit flag is state shared across the class: it picks whether the EditText or
 * the TextView is visible, what the header-right button does, and whether leaving asks for
 * confirmation. The initial load, finishBacklog and updateNotice all share one progress dialog,
 * which their callbacks dismiss through cancelProgress.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.core.entity.GetGroupList;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMBackLogResult;
import com.im.core.entity.IMBacklogEntity;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;

import com.zalnelia.app.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 群公告编辑页面
 *
 */
public class IMGroupNoticeEditActivity extends BaseActivity {
    /**
     * Maximum characters kept in the edit box; afterTextChanged cuts longer text, so pasting 1005
     * characters leaves the first 1000.
     */
    private static final int LIMIT = 1000;

    private TextView tv_subhead;//群待办的完成状况
    private TextView tv_header_right;//完成/编辑
    private View ll_header_right;
    private EditText et_content;//编辑
    private TextView tv_content;//显示
    private TextView tv_finish;//完成

    private String groupid;
    private String notice;//群公告

    private boolean edit = false;//编辑状态
    private boolean isManager;//是否是管理员

    private IMBacklogEntity backlog;

    /**
     * Member count copied from the loaded GroupInfo.
     */
    private int count;

    /**
     * Shared by the initial load, finishBacklog and updateNotice; each creates a new dialog only
     * when none is showing, so two requests never stack two dialogs.
     */
    private Dialog progressDialog = null;


    /**
     * Dismisses and clears the reference only if the dialog is showing; a dialog that exists but
     * is hidden stays referenced.
     */
    private void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Picks one of three exits. A null notice compares as "", so an empty box with no saved notice
     * counts as unchanged and falls through to the backlog check.
     */
    private void close() {
        if (edit && !et_content.getText().toString().equals(notice == null ? "" : notice)) {
            //编辑状态退出时
            ChatCustomDialog dialog = new ChatCustomDialog(this, null, "退出本次编辑？", "继续编辑", "退出");
            dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick(ChatCustomDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(ChatCustomDialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Not cancelable, so only the two buttons can close it: the left keeps editing, the
            // right leaves.
            dialog.setCancelable(false);
            dialog.show();

        } else if (backlog != null && backlog.complete == 0) {
            //无未保存的编辑时退出，群待办未完成
            showConfirmDialogDialog("若直接返回则视为未完成群待办", new ChatCustomDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick(ChatCustomDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(ChatCustomDialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            finish();
        }
    }


    /**
     * Expects backlog to be non-null; it is reached through tv_finish, which is shown only when a
     * backlog exists and is incomplete. On success it updates the local counts instead of
     * reloading: completeCount 3 with total 5 becomes 4, the subhead reads "(4/5)", and setInfo
     * hides the finish button because complete is now 1.
     */
    private void finishBacklog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IMUtils.showProcessDialog(IMGroupNoticeEditActivity.this);
        }

        IMBaseLoader.observe(IMLoader.finishBacklog(backlog.id))
                .a(new IMBaseObserver<SimpleResultEntity>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        cancelProgress();
                        IMUtils.showToast(IMGroupNoticeEditActivity.this, "请求失败，请稍后重试");
                    }

                    @Override
                    public void onNext(SimpleResultEntity result) {
                        super.onNext(result);
                        cancelProgress();
                        // Only ret_code 1 counts as success; any other code leaves the backlog
                        // unchanged.
                        if (result != null && result.ret_code == 1) {
                            backlog.complete = 1;
                            backlog.completeCount = backlog.completeCount + 1;
                            setInfo();
                            IMUtils.showToast(IMGroupNoticeEditActivity.this, "你已完成了群待办");
                        } else if (result != null && !IMStringUtils.isNullOrEmpty(result.msg)) {
                            // A server message is shown when present; otherwise the generic retry
                            // toast is used.
                            IMUtils.showToast(IMGroupNoticeEditActivity.this, result.msg);
                        } else {
                            IMUtils.showToast(IMGroupNoticeEditActivity.this, "请求失败，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 获取群待办信息
     */
    private void getBacklogInfo() {
        // Last step of the initial load. Every outcome (error, failure code or missing data)
        // clears or sets backlog, then still calls setInfo and setEditState, so the progress
        // dialog is always dismissed. Edit mode is entered only when the saved notice is empty.
        IMBaseLoader.observe(IMLoader.getBacklog(groupid))
                .a(new IMBaseObserver<IMBackLogResult>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request is treated as no backlog, which hides the subhead and
                        // the finish button.
                        backlog = null;
                        setInfo();
                        setEditState(IMStringUtils.isNullOrEmpty(notice));
                    }

                    @Override
                    public void onNext(IMBackLogResult result) {
                        super.onNext(result);
                        if (result != null && result.ret_code == 1 && result.data != null) {
                            backlog = result.data;
                            setInfo();
                            setEditState(IMStringUtils.isNullOrEmpty(notice));
                        } else {
                            backlog = null;
                            setInfo();
                            setEditState(IMStringUtils.isNullOrEmpty(notice));
                        }
                    }
                });

    }

    private void getGroupInfo() {
        // Runs the server request inside the Callable and uses only the first group in the list.
        // When the reply is not ret_code 1 or the list is empty, it falls back to the locally
        // stored group.
        IMBaseLoader.observe(Observable.<GroupInfo>fromCallable(new Callable<GroupInfo>() {
            @Override
            public GroupInfo call() throws Exception {
                GetGroupList groupList = IMLoader.getGroupInfos(groupid);
                if (groupList != null && groupList.ret_code == 1 && groupList.data != null && groupList.data.size() > 0) {
                    return groupList.data.get(0);
                } else {
                    return new ContactsDbManager(IMGroupNoticeEditActivity.this).queryGroupInfo(groupid);
                }
            }
        }), this).a(new IMBaseObserver<GroupInfo>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The page cannot work without group info, so an error closes it.
                IMUtils.showToast(IMGroupNoticeEditActivity.this, "获取群信息失败！");
                cancelProgress();
                finish();
            }

            @Override
            public void onNext(GroupInfo groupInfo) {
                super.onNext(groupInfo);
                if (groupInfo != null) {
                    notice = groupInfo.groupnotice;
                    et_content.setText(notice);
                    // Role "1" or "2" marks a manager, and only managers get the 编辑 button in view
                    // mode.
                    isManager = ("2".equals(groupInfo.role) || "1".equals(groupInfo.role));
                    count = groupInfo.count;
                    // The backlog is requested only after notice and role are set, because
                    // setEditState reads both.
                    getBacklogInfo();
                } else {
                    // Neither the server nor the database returned a group, so the page closes.
                    cancelProgress();
                    finish();
                }
            }
        });
    }

    /**
     * Sets the edit flag before touching the views, because the TextWatcher reads it when setText
     * fires.
     */
    private void setEditState(boolean isEdit) {
        edit = isEdit;
        if (isEdit) {
            tv_content.setVisibility(View.GONE);
            et_content.setVisibility(View.VISIBLE);
            // Puts the cursor after the last character.
            et_content.setSelection(et_content.getText().toString().length());
            // Passing false focuses the box and opens the keyboard; passing true, in the other
            // branch, hides it.
            updateKeyboardState(false);
            if (IMStringUtils.isNullOrEmpty(et_content.getText().toString())) {
                // The header-right button is hidden while the box is empty, so a blank notice
                // cannot be published; the TextWatcher keeps this current as the user types.
                ll_header_right.setVisibility(View.GONE);
            } else {
                ll_header_right.setVisibility(View.VISIBLE);
                tv_header_right.setText("完成");
            }
            tv_finish.setVisibility(View.GONE);

        } else {
            // In view mode only managers see 编辑.
            if (isManager) {
                ll_header_right.setVisibility(View.VISIBLE);
                tv_header_right.setText("编辑");
            } else {
                ll_header_right.setVisibility(View.GONE);
            }
            // The finish button appears only while a backlog exists and is not yet complete.
            if (backlog != null && backlog.complete == 0) {
                tv_finish.setVisibility(View.VISIBLE);
            } else {
                tv_finish.setVisibility(View.GONE);
            }
            updateKeyboardState(true);
            tv_content.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the saved notice into both views, which replaces any text in the edit box. It also
     * dismisses the progress dialog, so it ends every load path that reaches it.
     */
    private void setInfo() {
        cancelProgress();
        et_content.setText(notice);
        tv_content.setText(notice);
        if (backlog != null) {
            // Math.min caps the shown count at the total, so completeCount 7 with total 5 shows
            // "(5/5)".
            tv_subhead.setText("(" + Math.min(backlog.completeCount, backlog.total) + "/" + backlog.total + ")");
            tv_subhead.setVisibility(View.VISIBLE);
            // Hidden while editing or once the backlog is complete.
            tv_finish.setVisibility(edit || backlog.complete == 1 ? View.GONE : View.VISIBLE);
        } else {
            tv_subhead.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);
        }
    }

    /**
     * The group id travels in the "groupid" extra that onCreate reads back.
     */
    public static void start(Activity context, String groupid) {
        Intent intent = new Intent(context, IMGroupNoticeEditActivity.class);
        intent.putExtra("groupid", groupid);
        context.startActivity(intent);
    }

    /**
     * On success the activity closes; on failure it stays in edit mode with the text intact, so
     * the user can retry. Inside onNext, result is the server response and shadows the text
     * parameter.
     */
    private void updateNotice(final String result) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IMUtils.showProcessDialog(this);
        }
        IMBaseLoader.observe(IMLoader.setGroupNotice(groupid, result, "1"))
                .a(new IMBaseObserver<SimpleResultEntity>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        cancelProgress();
                        IMUtils.showToast(IMGroupNoticeEditActivity.this, "请求失败，请稍后重试");
                    }

                    @Override
                    public void onNext(SimpleResultEntity result) {
                        super.onNext(result);
                        cancelProgress();
                        if (result != null && result.ret_code == 1) {
                            finish();
                        } else if (result != null && !IMStringUtils.isNullOrEmpty(result.msg)) {
                            IMUtils.showToast(IMGroupNoticeEditActivity.this, result.msg);
                        } else {
                            IMUtils.showToast(IMGroupNoticeEditActivity.this, "请求失败，请稍后重试");
                        }
                    }
                });
    }

    public void initData() {
        // Shown before loading starts; setInfo or one of getGroupInfo's failure paths dismisses
        // it.
        progressDialog = IMUtils.showProcessDialog(this);
        getGroupInfo();
    }

    public void initView() {
        // Title bar colours and the back icon come from the current skin's global and universal
        // settings.
        findViewById(R.id.B0).setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleBackgroundColor()));
        View ll_header_left = findViewById(R.id.t3);
        ll_header_right = findViewById(R.id.v3);
        ImageView iv_left = (ImageView) findViewById(R.id.k1);
        iv_left.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleLeftReturnButtonResId());
        tv_header_right = (TextView) findViewById(R.id.t8);
        tv_header_right.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightTextColor()));
        TextView tv_center = (TextView) findViewById(R.id.o8);
        tv_center.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        tv_subhead = (TextView) findViewById(R.id.O9);
        tv_subhead.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        View view_dividline = findViewById(R.id.ua);
        view_dividline.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().titleDividerBgColor()));
        tv_finish = (TextView) findViewById(R.id.j8);
        tv_finish.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        et_content = (EditText) findViewById(R.id.e0);
        tv_content = (TextView) findViewById(R.id.L7);

        // All three clickable views are dispatched by id in onClick.
        ll_header_left.setOnClickListener(this);
        ll_header_right.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Calling setText here fires this watcher again with the shortened text. That text
                // is within LIMIT, so the second pass ends without truncating, for example 1005
                // characters → 1000 → no further change.
                String str = editable.toString();
                if (edit) {
                    if (IMStringUtils.isNullOrEmpty(str)) {
                        ll_header_right.setVisibility(View.GONE);
                    } else {
                        ll_header_right.setVisibility(View.VISIBLE);
                        tv_header_right.setText("完成");
                        if (str.length() > LIMIT) {
                            et_content.setText(str.substring(0, LIMIT));
                            IMUtils.showToast(IMGroupNoticeEditActivity.this, "最多支持" + LIMIT + "字");
                            // setText moves the cursor, so it is put back at the end.
                            et_content.setSelection(et_content.getText().toString().length());
                        }
                    }
                } else {
                    // Outside edit mode, text set programmatically is also cut to LIMIT, but
                    // without the toast.
                    if (str.length() > LIMIT) {
                        et_content.setText(str.substring(0, LIMIT));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // t3 is the header back area, v3 the header-right button, and j8 the finish button.
        if (R.id.t3 == v.getId()) {
            close();
        } else if (R.id.v3 == v.getId()) {
            // In edit mode the header button publishes after confirmation, even if the text is
            // unchanged; otherwise it switches to edit mode.
            if (edit) {
                showConfirmDialogDialog("该公告会通知全部成员，是否发布？",
                        new ChatCustomDialog.OnCustomDialogClickListener() {
                            @Override
                            public void onLeftClick(ChatCustomDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(ChatCustomDialog dialog) {
                                dialog.dismiss();
                                updateNotice(et_content.getText().toString());
                            }
                        });

            } else {
                setEditState(true);
            }
        } else if (R.id.j8 == v.getId()) {
            finishBacklog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView and initData, because getGroupInfo and the later requests use it.
        groupid = getIntent().getStringExtra("groupid");
        // Views must be bound before initData, since the load callbacks write into them.
        setContentView(R.layout.l);
        initView();
        initData();

    }

    protected void onDestroy() {
        // Dismisses any open progress dialog before the activity is torn down.
        cancelProgress();
        super.onDestroy();
    }

    /**
     * The hardware back key goes through close, so it gets the same confirmations as the header
     * back button; returning true consumes the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared confirm dialog titled 群待办, with 取消 on the left and 确定 on the right; neither the back
     * key nor an outside touch dismisses it.
     */
    public void showConfirmDialogDialog(String dialogTitle, ChatCustomDialog.OnCustomDialogClickListener listener) {
        ChatCustomDialog dialog = new ChatCustomDialog(this, "群待办", dialogTitle, "取消", "确定");
        dialog.setDialogClickListener(listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 更新输入法状态
     */
    public void updateKeyboardState(boolean isShow) {
        // If the system returns no InputMethodManager, the keyboard is left as it is.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        if (isShow) {
            // Hiding is posted 100 ms later on a Handler for the calling thread and uses the decor
            // view's window token.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View localView = getWindow().peekDecorView();
                    imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
                }
            }, 100);
        } else {
            //打开软键盘
            et_content.setFocusableInTouchMode(true);
            et_content.setFocusable(true);
            et_content.requestFocus();
            imm.showSoftInput(et_content, 0);
            et_content.requestFocusFromTouch();
        }
    }


}
