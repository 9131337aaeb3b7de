/*
 * Shows and edits the user's saved quick-reply phrases, the auto-reply message and its on/off
 * switch, and the phrase-suggestion switch. On create, the list is built and the phrases are
 * synced with the server through a version number, which rewrites the local phrase table. Each
 * resume reloads that table into the list and, if the UI config allows it, fetches the auto-reply
 * state. Adding, editing and deleting a phrase first call the server, then update the saved
 * version, the local table and the in-memory list. The in-memory list and the edit/delete dialog
 * slot are shared by all of these paths.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.im.core.common.ChatInit;
import com.im.core.entity.AutoReplyGet;
import com.im.core.entity.IMPhraseEntity;
import com.im.core.entity.UsefulWordsDefaultResult;
import com.im.core.entity.UsefulWordsResult;
import com.im.core.entity.UsefulWordsUpdateResult;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.InfoVersionRecordDbManager;
import com.im.core.manager.database.UsefulWordsDbManager;
import com.im.core.manager.request.ChatHttp;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.adapter.FastReplyAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.ChatCustomEditDialog;
import com.zalnelia.app.R;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 常用语设置
 *
 */

public class ChatFastReplyActivity extends BaseActivity
{
    /**
     * Backing list for the adapter. It is handed over once at creation and only ever changed in
     * place (cleared, refilled, inserted into, removed from), each time followed by
     * notifyDataSetChanged. Positions from the adapter are indexes into this list.
     */
    private ArrayList<IMPhraseEntity> mFastreplys = new ArrayList<>();

    private ListView lv_fastreply;
    private FastReplyAdapter adapter;
    private View footer;

    /**
     * These views live in the inflated footer layout, not in the activity layout, so they are
     * looked up on the footer view.
     */
    private TextView tv_autoreply, tv_tips, tv_edit;
    private RelativeLayout rl_editauto;

    private ImageView fastrp_switch_im, associate_switch_im;// 自动回复开关、联想词
    /**
     * flag is true while auto-reply is on. The server uses the inverse encoding: close "0" means
     * on, isClose "1" means off. autoCompleteFlag mirrors the per-user match_phrase preference.
     */
    private boolean flag = false, autoCompleteFlag = false;// 自动回复开关标识,联想词标识

    /**
     * Single slot for whichever edit or delete dialog is open. Each show method returns early
     * while it is showing, so only one such dialog exists at a time. Both buttons null it out
     * after dismissing.
     */
    private Dialog cdialog;
    /**
     * Holds the most recent loading dialog from showProgress so that cancelProgress can close it.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_fastreply);
        setTitle("常用语设置");
        View ll_header_right = findViewById(R.id.ll_header_right);
        ll_header_right.setVisibility(View.VISIBLE);
        setRight1Drawable(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightQChatMoreButtonResId());
        ll_header_right.setOnClickListener(this);

        lv_fastreply = (ListView) findViewById(R.id.lv_fastreply);
        footer = LayoutInflater.from(this).inflate(R.layout.zxchat_activity_fastreply_foot, null);
        tv_edit = (TextView) footer.findViewById(R.id.tv_edit);
        tv_edit.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
        tv_autoreply = (TextView) footer.findViewById(R.id.tv_autoreply);
        tv_tips = (TextView) footer.findViewById(R.id.tv_tips);
        rl_editauto = (RelativeLayout) footer.findViewById(R.id.rl_editauto);
        fastrp_switch_im = (ImageView) footer.findViewById(R.id.fastrp_switch_im);
        associate_switch_im = (ImageView) footer.findViewById(R.id.associate_switch_im);
        // The preference key is per user: the IM username with ':' replaced by '_', plus
        // "_match_phrase". For example, user "a:b" gives key "a_b_match_phrase". A missing key
        // reads as true, so suggestions start switched on.
        if (new SharedPreferencesUtils(ChatFastReplyActivity.this).PreferenceGetBoolean(ChatInit.getImusername().replaceAll(":", "_") + "_" + "match_phrase", true)) {
            autoCompleteFlag = true;
            associate_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
        } else {
            associate_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
        }

        // The footer layout is added as the list's header, so the auto-reply block sits above the
        // phrases. It stays hidden until a successful auto-reply fetch makes it visible.
        lv_fastreply.addHeaderView(footer);
        footer.setVisibility(View.GONE);
        fastrp_switch_im.setOnClickListener(this);
        associate_switch_im.setOnClickListener(this);

        // The adapter reports row button taps through fastReplyButtonOnClickListener, which routes
        // them to the edit or delete dialog.
        adapter = new FastReplyAdapter(mFastreplys, this, fastReplyButtonOnClickListener);
        lv_fastreply.setAdapter(adapter);
        tv_edit.setOnClickListener(this);
        // Server sync runs once per creation. When it finishes it reloads the list from the local
        // table, independently of the reload done in onResume.
        getUsefulWords();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the config does not support auto-reply, the fetch is skipped and the header block
        // stays hidden.
        if (ChatManager.getInstance().getImuiConfigs().isSupportSettingAutoReply()) {
            getAutoReplyAsync();
        }
        showUsefulWords();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.ll_header_right) {
            FUTAnalytics.trackEvent("添加常用语--", new HashMap<String, String>());
            // Caps the list at 20 phrases. Passing the current size as the position makes
            // showEditDialog treat the tap as an add, because that index is past the last item.
            if (mFastreplys.size() >= 20) {
                IMUtils.showToast(mContext, "最多20条，不能再添加了哦");
            } else {
                showEditDialog(mFastreplys.size());
            }
        } else if (v.getId() == R.id.fastrp_switch_im) {
            // Switching auto-reply only works once there is reply text. The tap is ignored while
            // tv_autoreply is empty, so an empty tip is never sent by a toggle.
            if (!IMStringUtils.isNullOrEmpty(tv_autoreply.getText().toString())) {
                flag = !flag;
                change();
            }
        } else if (v.getId() == R.id.associate_switch_im) {
            autoCompleteFlag = !autoCompleteFlag;
            changeAutoComplete();
        } else if (v.getId() == R.id.tv_edit) {
            FUTAnalytics.trackEvent("自动回复-编辑-", new HashMap<String, String>());
            // Position -1 selects the auto-reply text instead of a phrase.
            showEditDialog(-1);
        }
    }

    /**
     * Position picks the mode. -1 edits the auto-reply text. 0 to size-1 edits that phrase. size
     * or more opens an empty box and adds a new phrase. For example, with 3 phrases, position 3
     * starts with "" and confirming calls add.
     */
    private void showEditDialog(final int position)
    {
        if (cdialog != null && cdialog.isShowing()) {
            return;
        }
        if (position > -1) {
            String str = "";
            if (position < mFastreplys.size()) {
                str = mFastreplys.get(position).phrase;
            }
            // 500 is passed to the dialog, matching the 500-character limit in the hint used for
            // the auto-reply case.
            cdialog = new ChatCustomEditDialog(mContext, str, "取消", "确定", 500);
        } else {
            String str = tv_autoreply.getText().toString();
            cdialog = new ChatCustomEditDialog(mContext, str, "取消", "确定", 500, "最多输入500个字，输入内容时建议包含自己的电话号码");
        }
        ((ChatCustomEditDialog) cdialog).setDialogClickListener(new ChatCustomEditDialog.OnCustomDialogClickListener()
        {
            @Override
            public void onLeftClick(ChatCustomEditDialog dialog, String content)
            {
                cdialog.dismiss();
                cdialog = null;
            }

            @Override
            public void onRightClick(ChatCustomEditDialog dialog, String content)
            {
                // Empty input keeps the dialog open and shows a toast. Only non-empty input is
                // sent and closes it.
                if (!IMStringUtils.isNullOrEmpty(content)) {
                    if (position > -1) {
                        // The bounds check repeats the one used when building the dialog, so the
                        // same position chooses update or add consistently.
                        if (position < mFastreplys.size()) {
                            update(position, content);
                        } else {
                            add(content);
                        }
                    } else {
                        // The text is set before change() because change() sends tv_autoreply's
                        // current text. flag is left as it was, so the server gets the new tip
                        // with the existing on/off state.
                        tv_autoreply.setText(content);
                        change();
                    }
                    cdialog.dismiss();
                    cdialog = null;
                } else {
                    IMUtils.showToast(mContext, "不能编辑为空");
                }
            }
        });
        cdialog.show();
    }

    /**
     * Asks for confirmation and calls delete for the given adapter position only when the right
     * button is pressed. It shares the cdialog slot with the edit dialog.
     */
    private void showDeleteDialog(final int position)
    {
        if (cdialog != null && cdialog.isShowing()) {
            return;
        }
        cdialog = new ChatCustomDialog(mContext, "提示", "确定删除此条常用语？", "取消", "确定");
        ((ChatCustomDialog) cdialog).setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener()
        {
            @Override
            public void onLeftClick(ChatCustomDialog dialog)
            {
                cdialog.dismiss();
                cdialog = null;
            }

            @Override
            public void onRightClick(ChatCustomDialog dialog)
            {
                // delete returns at once after starting its request, so the dialog closes while
                // the server call is still running. The position is read again inside delete's
                // background call.
                delete(position);
                cdialog.dismiss();
                cdialog = null;
            }
        });
        cdialog.show();
    }

    private static class GetAutoReplyAsync extends AsyncTask<String, Void, AutoReplyGet>
    {
        WeakReference<ChatFastReplyActivity> reference;

        GetAutoReplyAsync(ChatFastReplyActivity activity)
        {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected AutoReplyGet doInBackground(String... params)
        {
            AutoReplyGet auto = null;
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("im_username", ChatInit.getImusername());
            paramsMap.put("command", "getAutoReplyTip");
            paramsMap.put("sign", IMStringUtils.getMD5Str("command=getAutoReplyTip" + ChatInit.publickey + "SIGN_SALT_PLACEHOLDER"));

            try {
                String responsestr = ChatHttp.doGet(paramsMap);
                Gson gson = new Gson();
                auto = gson.fromJson(responsestr, AutoReplyGet.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return auto;
        }

        @Override
        protected void onPostExecute(AutoReplyGet auto)
        {
            super.onPostExecute(auto);
            ChatFastReplyActivity fastReplyActivity = reference.get();
            if (auto != null && fastReplyActivity != null && auto.ret_code == 0) {
                fastReplyActivity.footer.setVisibility(View.VISIBLE);
                if ("0".equals(auto.close)) {// 打开
                    fastReplyActivity.flag = true;
                    fastReplyActivity.rl_editauto.setVisibility(View.VISIBLE);
                    fastReplyActivity.tv_autoreply.setVisibility(View.VISIBLE);
                    fastReplyActivity.tv_tips.setVisibility(View.GONE);
                    fastReplyActivity.fastrp_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                } else {
                    fastReplyActivity.flag = false;
                    fastReplyActivity.rl_editauto.setVisibility(View.GONE);
                    fastReplyActivity.tv_autoreply.setVisibility(View.GONE);
                    fastReplyActivity.tv_tips.setVisibility(View.VISIBLE);
                    fastReplyActivity.fastrp_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
                }
                fastReplyActivity.tv_autoreply.setText(auto.data.replace("[自动回复]", ""));
            }
        }
    }

    private static class SetAutoReplyAsync extends AsyncTask<String, Void, AutoReplyGet>
    {
        WeakReference<ChatFastReplyActivity> reference;

        SetAutoReplyAsync(ChatFastReplyActivity activity)
        {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected AutoReplyGet doInBackground(String... params)
        {
            AutoReplyGet auto = null;
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("tip", params[0]);
            paramsMap.put("im_username", ChatInit.getImusername());
            paramsMap.put("command", "setAutoReplyTip");
            paramsMap.put("isClose", params[1]);
            paramsMap.put("sign", IMStringUtils.getMD5Str("command=setAutoReplyTip" + "isClose=" + params[1] + "tip=" + params[0] + ChatInit.publickey + "SIGN_SALT_PLACEHOLDER"));

            try {
                String responsestr = ChatHttp.doGet(paramsMap);
                Gson gson = new Gson();
                auto = gson.fromJson(responsestr, AutoReplyGet.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return auto;
        }

        @Override
        protected void onPostExecute(AutoReplyGet auto)
        {
            super.onPostExecute(auto);
            ChatFastReplyActivity fastReplyActivity = reference.get();
            if (fastReplyActivity != null) {
                if (auto != null && auto.ret_code == 0) {
                    IMUtils.showToast(fastReplyActivity, "设置成功");
                } else {
                    IMUtils.showToast(fastReplyActivity, "设置失败，请重试！");
                }
            }
        }
    }

    public void showProgress(String msg)
    {
        // Replaces the reference on every call. A later cancelProgress closes only the dialog from
        // the latest call.
        progressDialog = IMUtils.showProcessDialog(this, msg);
    }

    public void cancelProgress()
    {
        // Does nothing if there is no dialog or it was already closed, so it can run on both the
        // success and error paths.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Applies the current flag to the header views and the switch image, logs the on or off event,
     * then sends the tip with isClose as the inverse of flag ("0" when on, "1" when off).
     */
    private void change()
    {
        if (flag) {
            FUTAnalytics.trackEvent("自动回复-开-", new HashMap<String, String>());
            rl_editauto.setVisibility(View.VISIBLE);
            tv_autoreply.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.GONE);
            fastrp_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
        } else {
            FUTAnalytics.trackEvent("自动回复-关-", new HashMap<String, String>());
            rl_editauto.setVisibility(View.GONE);
            tv_autoreply.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
            fastrp_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
        }
        setAutoReplyAsync(tv_autoreply.getText().toString(), flag ? "0" : "1");
    }

    private void changeAutoComplete()
    {
        // The preference is written before the image changes, so the stored value always matches
        // the flag. This switch makes no server call.
        new SharedPreferencesUtils(ChatFastReplyActivity.this).PreferenceSetBoolean(ChatInit.getImusername().replaceAll(":", "_") + "_" + "match_phrase", autoCompleteFlag);
        if (autoCompleteFlag) {
            FUTAnalytics.trackEvent("常用语联想开关-开-", new HashMap<String, String>());
            associate_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
        } else {
            FUTAnalytics.trackEvent("常用语联想开关-关-", new HashMap<String, String>());
            associate_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
        }
    }

    /*============常用语逻辑==============*/

    FastReplyAdapter.FastReplyButtonOnClickListener fastReplyButtonOnClickListener = new FastReplyAdapter.FastReplyButtonOnClickListener()
    {

        // Row buttons are told apart by view id, and pos is the row's index in mFastreplys.
        @Override
        public void buttonOnClicked(int id, int pos)
        {
            if (id == R.id.tv_edit) {
                showEditDialog(pos);
            } else if (id == R.id.tv_delete) {
                showDeleteDialog(pos);
            }
        }
    };

    /**
     * Reloads every row of the local phrase table and replaces the list contents with them. The
     * list is cleared only after the read returns, so a failed read leaves the old rows on screen.
     */
    private void showUsefulWords()
    {
        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<IMPhraseEntity>>()
        {
            @Override
            public ArrayList<IMPhraseEntity> call() throws Exception
            {
                return new UsefulWordsDbManager(ChatFastReplyActivity.this).readAll();
            }
        }), this).subscribe(new IMBaseObserver<ArrayList<IMPhraseEntity>>()
        {
            @Override
            public void onNext(ArrayList<IMPhraseEntity> list)
            {
                super.onNext(list);
                mFastreplys.clear();
                mFastreplys.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Success here is ret_code 0, unlike the phrase calls, which use 1. The switch state comes
     * from the server's close field and is set directly, without calling change(), so loading it
     * never writes back to the server.
     */
    private void getAutoReplyAsync()
    {
        IMBaseLoader.observe(IMLoader.getAutoReplyTip(), this).subscribe(
                new IMBaseObserver<AutoReplyGet>()
                {
                    @Override
                    public void onNext(AutoReplyGet auto)
                    {
                        super.onNext(auto);
                        if (auto != null && auto.ret_code == 0) {
                            footer.setVisibility(View.VISIBLE);
                            if ("0".equals(auto.close)) {// 打开
                                flag = true;
                                rl_editauto.setVisibility(View.VISIBLE);
                                tv_autoreply.setVisibility(View.VISIBLE);
                                tv_tips.setVisibility(View.GONE);
                                fastrp_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                            } else {
                                flag = false;
                                rl_editauto.setVisibility(View.GONE);
                                tv_autoreply.setVisibility(View.GONE);
                                tv_tips.setVisibility(View.VISIBLE);
                                fastrp_switch_im.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
                            }
                            // The "[自动回复]" marker is stripped from the server text before it is
                            // shown. The stripped text is what later goes back out as the tip.
                            tv_autoreply.setText(auto.data.replace("[自动回复]", ""));
                        }
                    }
                }
        );
    }

    /**
     * Sync by version. The stored phrase version (negative treated as 0) is sent to the server.
     * With ret_code 1: if the server reports maxRv 0 and no phrases, the user has none yet, so the
     * defaults are fetched, batch-added and stored. If maxRv is non-zero and update is 1, the
     * local table is replaced with the server's list. Any other reply leaves the table unchanged.
     * The result is always passed on, and the list is then reloaded from the table.
     */
    private void getUsefulWords()
    {
        IMBaseLoader.observe(Observable.fromCallable(new Callable<UsefulWordsResult>()
        {
            @Override
            public UsefulWordsResult call() throws Exception
            {
                InfoVersionRecordDbManager infoVersionRecord = IMManager.getInstance().getInfoVersionRecordDbManager();
                UsefulWordsDbManager usefulWordsDb = new UsefulWordsDbManager(IMManager.getInstance().getImInterfaces().getApplication());
                long rv = infoVersionRecord.getInfoVersion("phrase", "phrase");
                // A negative stored version, for example -1 when none is recorded, is sent as 0,
                // which asks the server for the full state.
                if (rv < 0) {
                    rv = 0;
                }
                UsefulWordsResult result = IMLoader.getUsefulWords(rv);
                if (result != null && result.ret_code == 1 && result.data != null) {
                    if (result.data.maxRv == 0 && result.data.phrases == null) {
                        UsefulWordsDefaultResult defaultResult = IMLoader.getDefaultUsefulWords();
                        if (defaultResult != null && defaultResult.data != null) {
                            UsefulWordsResult addResult = IMLoader.batchAddPhrase(defaultResult.data);
                            // Default phrases are stored locally only after the server confirms
                            // adding them and returns their rows, so local rows carry the server's
                            // ids.
                            if (addResult != null && addResult.ret_code == 1 && addResult.data != null && addResult.data.phrases != null) {
                                infoVersionRecord.saveInfoVersion("phrase", "phrase", addResult.data.maxRv);
                                usefulWordsDb.deleteAll();
                                usefulWordsDb.insert(addResult.data.phrases);
                            }
                        }
                    } else if (result.data.maxRv != 0 && result.data.update == 1) {
                        // The version is saved before the table is rewritten. A null phrase list
                        // still clears the table, leaving it empty at the new version.
                        infoVersionRecord.saveInfoVersion("phrase", "phrase", result.data.maxRv);
                        usefulWordsDb.deleteAll();
                        if (result.data.phrases != null) {
                            usefulWordsDb.insert(result.data.phrases);
                        }
                    }
                }
                return result;
            }
        }), this).subscribe(new IMBaseObserver<UsefulWordsResult>()
        {
            @Override
            public void onNext(UsefulWordsResult list)
            {
                super.onNext(list);
                showUsefulWords();
            }
        });
    }

    /**
     * The loading dialog is shown before the request and cancelled on both the success and error
     * paths. Success is ret_code 0.
     */
    private void setAutoReplyAsync(final String tip, final String isClose)
    {
        showProgress("正在加载");
        IMBaseLoader.observe(IMLoader.setAutoReplyTip(tip, isClose), this).subscribe(
                new IMBaseObserver<AutoReplyGet>()
                {
                    @Override
                    public void onNext(AutoReplyGet auto)
                    {
                        super.onNext(auto);
                        cancelProgress();
                        if (auto != null && auto.ret_code == 0) {
                            IMUtils.showToast(ChatFastReplyActivity.this, "设置成功");
                        } else {
                            IMUtils.showToast(ChatFastReplyActivity.this, "设置失败，请重试！");
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        IMUtils.showToast(ChatFastReplyActivity.this, "设置失败，请重试！");
                        cancelProgress();
                    }
                }
        );
    }

    /**
     * Sends one phrase through the batch-add call. On success (ret_code 1 with at least one
     * returned row), it saves the new version, inserts the returned rows locally and puts the
     * first returned row at the head of the list, so new phrases appear on top until the next full
     * reload.
     */
    private void add(final String phrase)
    {
        showProgress("正在加载");
        IMBaseLoader.observe(Observable.fromCallable(new Callable<UsefulWordsResult>()
        {
            @Override
            public UsefulWordsResult call() throws Exception
            {
                ArrayList<String> list = new ArrayList<>();
                list.add(phrase);
                return IMLoader.batchAddPhrase(list);
            }
        }), this).subscribe(new IMBaseObserver<UsefulWordsResult>()
        {
            @Override
            public void onNext(UsefulWordsResult result)
            {
                super.onNext(result);
                cancelProgress();
                if (result != null && result.ret_code == 1 && result.data != null && result.data.phrases != null && result.data.phrases.size() > 0) {
                    InfoVersionRecordDbManager infoVersionRecord = IMManager.getInstance().getInfoVersionRecordDbManager();
                    UsefulWordsDbManager usefulWordsDb = new UsefulWordsDbManager(ChatFastReplyActivity.this);
                    infoVersionRecord.saveInfoVersion("phrase", "phrase", result.data.maxRv);
                    usefulWordsDb.insert(result.data.phrases);
                    // The server's row is used instead of the typed text, so the entry gets the id
                    // that later update and delete calls need.
                    mFastreplys.add(0, result.data.phrases.get(0));
                    adapter.notifyDataSetChanged();
                } else {
                    IMUtils.showToast(ChatFastReplyActivity.this, "添加失败，请重试！");
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                IMUtils.showToast(ChatFastReplyActivity.this, "添加失败，请重试！");
                cancelProgress();
            }
        });
    }

    /**
     * Sends the new text with the id of the phrase at position. The id is read inside the
     * callable, so the list must still hold that entry at that index when the call runs.
     */
    private void update(final int position, final String phrase)
    {
        showProgress("正在加载");
        IMBaseLoader.observe(Observable.fromCallable(new Callable<UsefulWordsUpdateResult>()
        {
            @Override
            public UsefulWordsUpdateResult call() throws Exception
            {
                return IMLoader.updateUsefulWords(phrase, mFastreplys.get(position).id);
            }
        }), this).subscribe(new IMBaseObserver<UsefulWordsUpdateResult>()
        {
            @Override
            public void onNext(UsefulWordsUpdateResult result)
            {
                super.onNext(result);
                cancelProgress();
                if (result != null && result.ret_code == 1 && result.data != null) {
                    InfoVersionRecordDbManager infoVersionRecord = IMManager.getInstance().getInfoVersionRecordDbManager();
                    UsefulWordsDbManager usefulWordsDb = new UsefulWordsDbManager(ChatFastReplyActivity.this);
                    infoVersionRecord.saveInfoVersion("phrase", "phrase", result.data.maxRv);
                    // The same entity object shown in the list is changed in memory and then
                    // written to the local table, so the screen and the table agree without a
                    // reload.
                    IMPhraseEntity entity = mFastreplys.get(position);
                    entity.phrase = phrase;
                    adapter.notifyDataSetChanged();
                    usefulWordsDb.update(entity);
                } else {
                    IMUtils.showToast(ChatFastReplyActivity.this, "修改失败，请重试！");
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                IMUtils.showToast(ChatFastReplyActivity.this, "修改失败，请重试！");
                cancelProgress();
            }
        });
    }

    /**
     * Asks the server to delete the phrase at position by its id. On ret_code 1 it saves the
     * returned version and removes the entry locally. Any other reply, or an error, shows a toast
     * and keeps the row.
     */
    private void delete(final int position)
    {
        showProgress("正在加载");
        IMBaseLoader.observe(Observable.fromCallable(new Callable<UsefulWordsUpdateResult>()
        {
            @Override
            public UsefulWordsUpdateResult call() throws Exception
            {
                return IMLoader.deleteUsefulWords(mFastreplys.get(position).id);
            }
        }), this).subscribe(new IMBaseObserver<UsefulWordsUpdateResult>()
        {
            @Override
            public void onNext(UsefulWordsUpdateResult result)
            {
                super.onNext(result);
                cancelProgress();
                if (result != null && result.ret_code == 1 && result.data != null) {
                    InfoVersionRecordDbManager infoVersionRecord = IMManager.getInstance().getInfoVersionRecordDbManager();
                    UsefulWordsDbManager usefulWordsDb = new UsefulWordsDbManager(ChatFastReplyActivity.this);
                    infoVersionRecord.saveInfoVersion("phrase", "phrase", result.data.maxRv);
                    // The table row is deleted before the list entry is removed, because removing
                    // first would shift the index and point position at the next phrase.
                    usefulWordsDb.delete(mFastreplys.get(position));
                    mFastreplys.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    IMUtils.showToast(ChatFastReplyActivity.this, "删除失败，请重试！");
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                IMUtils.showToast(ChatFastReplyActivity.this, "删除失败，请重试！");
                cancelProgress();
            }
        });
    }
}
