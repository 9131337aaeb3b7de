/*
 * Lets the user switch a custom chat welcome message on or off, edit its text (at most 50
 * characters), pick a template text and attach an ordered list of questions, then save the whole
 * set to the server. Loading and saving run as Runnables on ChatWelcomeViewTheadUtils threads.
 * Each Runnable posts a Message to the main-thread handler, keyed by the what constants, and the
 * handler updates the views and the switch_on_off flag. Question lists travel to and from
 * ChatWelcomeChooseQuestionsActivity through the ChatManager event bus under a random UUID key:
 * onStop publishes the current list, and onActivityResult registers for the returned one.
 * setUIColors greys out and hides the editing controls, or restores them, to match the switch
 * state.
 */
package com.im.kernel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.PopDataEntity;
import com.im.core.entity.QuestionsBean;
import com.im.core.entity.WelcomeTextInfo;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.ChatWelcomeViewListViewAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.AnswerSortEntity;
import com.im.kernel.utils.ChatWelcomeViewTheadUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatWelcomeViewChoosePopWindow;
import com.im.kernel.widget.ChatWelcomeViewPreViewPopWindow;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChatWelcomeLanguageActivity extends BaseActivity {
    private TextView tv_current_count, tv_z_count, tv_top, tv_bottom, tv_kjxz, tv_add;
    private ImageView iv_top;
    private ImageButton ib_switch, ib_switch_ex;
    private EditText et_content;
    private ListView lv_problem;
    private View headView;
    private TextView btn_bottom, btn_add;
    /**
     * Holds the paramUUID for a list handed to the chooser screen. It is set on a tv_add or
     * btn_add click only when the adapter has items, then read and cleared in onStop, so each
     * launch publishes its list once.
     */
    private HashMap<String, Object> param = null;

    private ChatWelcomeViewListViewAdapter adapter;
    private FrameLayout pop_parent, fl_view;
    /**
     * What codes shared between the background Runnables and the handler. For MESSAGE_FAIL, arg1 1
     * means loading failed and 2 means saving failed. For SAVE_SUCCESS_WELCOME_TEXT, arg1 is 1 for
     * a save and 0 for a switch-off.
     */
    private static int GET_SUCCESS_WELCOME_TEXT = 3, SAVE_SUCCESS_WELCOME_TEXT = 2,
            LISTVIEW_SELECTIONS = 5, MESSAGE_FAIL = 6, MESSAGE_TEMPLATE = 8;
    private ChatWelcomeViewPreViewPopWindow PreviewPop;
    private ChatWelcomeViewChoosePopWindow ChoosePop;
    /**
     * Whether the custom welcome message is enabled. It is set from the server's is_custom on load
     * and set true when the switch is turned on. It is set false on load or after a switch-off
     * save succeeds.
     */
    private boolean switch_on_off = false;
    /**
     * Template texts for the quick-choice popup. The list is filled when the template request
     * returns, so it is still empty if the popup opens first.
     */
    private List<PopDataEntity.DataBean> templatelist = new ArrayList<PopDataEntity.DataBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_welcome_language_activity);
        setTitle("欢迎语");
        setRight1("预览");
        // initview must run before registerL, because registerL attaches listeners to views that
        // initview looks up. initData comes last so its handler results find the views and adapter
        // already in place.
        initview();
        registerL();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the chooser was opened with an existing list, the list is published as JSON under the
        // UUID passed in the intent extra, with event name intentParam. param is then cleared so a
        // later stop does not publish again.
        if (null != param) {
            String paramUUID = (String) param.get("paramUUID");
            if (!IMStringUtils.isNullOrEmpty(paramUUID)) {
                if (null != adapter.getList() && adapter.getList().size() > 0) {
                    ChatManager.getInstance().geteBus().startRegister(paramUUID, JSON.toJSONString(adapter.getList()), "intentParam");
                }
            }
            param = null;
        }

    }

    private void initData() {
        // Both requests start together and report back separately through the handler, so their
        // results may arrive in either order.
        ChatWelcomeViewTheadUtils.getInstance().startThead(getWelcomeTextRunnable());
        ChatWelcomeViewTheadUtils.getInstance().startThead(getWelcomeTemplate());
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        // Preview is offered only while the custom welcome message is switched on.
        if (switch_on_off) {
            ShowPreView();
        }
    }
    /**
     * Inflates the list header that holds the switch, the welcome text editor and its counters.
     * Because it is added through addHeaderView, the header takes ListView position 0.
     */
    private View getListHeadView(){
        headView = LayoutInflater.from(this).inflate(R.layout.im_chat_welcome_language_listview_head_view,null);
        tv_current_count = (TextView) headView.findViewById(R.id.tv_current_count);
        tv_z_count = (TextView) headView.findViewById(R.id.tv_z_count);
        tv_top = (TextView) headView.findViewById(R.id.tv_top);
        tv_bottom = (TextView) headView.findViewById(R.id.tv_bottom);
        tv_kjxz = (TextView) headView.findViewById(R.id.tv_kjxz);
        tv_add = (TextView) headView.findViewById(R.id.tv_add);
        iv_top = (ImageView) headView.findViewById(R.id.iv_top);
        ib_switch = (ImageButton) headView.findViewById(R.id.ib_switch);
        et_content = (EditText) headView.findViewById(R.id.et_content);
        ib_switch.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
        return headView;
    }

    private void initview() {
        ib_switch_ex = (ImageButton) findViewById(R.id.ib_switch_ex);
        lv_problem = (ListView) findViewById(R.id.lv_problem);
        // The header must be inflated before the lines below, because ib_switch and the other
        // header fields are assigned inside getListHeadView.
        lv_problem.addHeaderView(getListHeadView());
        btn_bottom = (TextView) findViewById(R.id.btn_bottom);
        btn_add = (TextView) findViewById(R.id.btn_add);
        pop_parent = (FrameLayout) findViewById(R.id.pop_parent);
        fl_view = (FrameLayout) findViewById(R.id.fl_view);
        ib_switch.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
        ib_switch_ex.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
        // switch_on_off is still false here, so the screen starts greyed out until the load result
        // arrives.
        setUIColors(switch_on_off);
        // Starts with an empty list in the open state. The handler replaces this adapter with a
        // new one once questions load.
        adapter = new ChatWelcomeViewListViewAdapter(this, new ArrayList<QuestionsBean>(), true);
        lv_problem.setAdapter(adapter);
    }

    /**
     * When open, colours come from the skin's global text colour and button resources, and the
     * editing controls are shown. btn_add and tv_add swap depending on whether the adapter has
     * items: with 3 questions only tv_add shows, with 0 only btn_add. When closed, everything is
     * greyed and hidden, fl_view is shown, and the editor loses focus and its cursor.
     */
    private void setUIColors(boolean open) {
        if (open) {
            tv_add.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal()
                    .getGlobalTextColor()));
            tv_kjxz.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal()
                    .getGlobalTextColor()));
            btn_bottom.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().
                    getGlobalButtonResId());
            btn_add.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().
                    getGlobalButtonStrokeBackgroudResId());
            btn_add.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal()
                    .getGlobalTextColor()));
            tv_top.setTextColor(Color.parseColor("#0E131A"));
            tv_bottom.setTextColor(Color.parseColor("#0E131A"));
            tv_z_count.setTextColor(Color.parseColor("#83868F"));
            tv_current_count.setTextColor(Color.parseColor("#83868F"));
            et_content.setTextColor(Color.parseColor("#0E131A"));
            // 设置控件可见性
            tv_kjxz.setVisibility(View.VISIBLE);
            btn_bottom.setVisibility(View.VISIBLE);
            if (adapter.getCount() > 0) {
                btn_add.setVisibility(View.GONE);
                tv_add.setVisibility(View.VISIBLE);
            } else {
                btn_add.setVisibility(View.VISIBLE);
                tv_add.setVisibility(View.GONE);
            }
            tv_top.setVisibility(View.VISIBLE);
            tv_bottom.setVisibility(View.VISIBLE);
            tv_z_count.setVisibility(View.VISIBLE);
            tv_current_count.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.VISIBLE);
            lv_problem.setVisibility(View.VISIBLE);
            fl_view.setVisibility(View.GONE);
            et_content.setCursorVisible(true);
        } else {
            tv_add.setTextColor(Color.parseColor("#CCCCCC"));
            tv_kjxz.setTextColor(Color.parseColor("#CCCCCC"));
            btn_bottom.setBackgroundResource(R.drawable.im_chat_welcome_view_button_full_off);
            btn_add.setBackgroundResource(R.drawable.im_chat_welcome_view_button_off);
            btn_add.setTextColor(Color.parseColor("#CCCCCC"));
            tv_top.setTextColor(Color.parseColor("#CCCCCC"));
            tv_bottom.setTextColor(Color.parseColor("#CCCCCC"));
            tv_z_count.setTextColor(Color.parseColor("#CCCCCC"));
            tv_current_count.setTextColor(Color.parseColor("#CCCCCC"));
            et_content.setTextColor(Color.parseColor("#CCCCCC"));
            // 设置控件可见性
            tv_add.setVisibility(View.GONE);
            tv_kjxz.setVisibility(View.GONE);
            btn_bottom.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
            tv_top.setVisibility(View.GONE);
            tv_bottom.setVisibility(View.GONE);
            tv_z_count.setVisibility(View.GONE);
            tv_current_count.setVisibility(View.GONE);
            et_content.setVisibility(View.GONE);
            lv_problem.setVisibility(View.GONE);
            // fl_view's touch listener returns true, so touches on it are consumed and not passed
            // on.
            fl_view.setVisibility(View.VISIBLE);
            et_content.clearFocus();
            et_content.setCursorVisible(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void registerL() {
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null == editable) {
                    return;
                }
                String temp = editable.toString();
                // Caps the text at 50 characters. For example, pasting 60 characters keeps the
                // first 50, rewrites the field and moves the cursor to the end. setText fires
                // afterTextChanged again, but that pass sees 50 characters and only updates the
                // counter.
                if (temp.length() > 50) {
                    temp = temp.substring(0, 50);
                    et_content.setText(temp);
                    et_content.setSelection(et_content.length());
                }
                // The counter shows the length after trimming.
                String count = temp.length() + "";
                tv_current_count.setText(count);
            }
        });
        ib_switch.setOnClickListener(this);
        ib_switch_ex.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_kjxz.setOnClickListener(this);
        btn_bottom.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        iv_top.setOnClickListener(this);
        lv_problem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        lv_problem.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        // Returning true consumes every touch on the overlay shown while the switch is off.
        fl_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        // tv_add and btn_add both open the question chooser with request code 200. A UUID is
        // created only when questions already exist, and onStop later publishes them under that
        // UUID.
        if (vId == R.id.tv_add) {
            Intent in = new Intent(this, ChatWelcomeChooseQuestionsActivity.class);
            if (null != adapter && adapter.getList().size() > 0) {
                param = new HashMap<>();
                String paramUUID = UUID.randomUUID().toString();
                param.put("paramUUID", paramUUID);
                in.putExtra("paramUUID", paramUUID);
            }
            startActivityForResult(in, 200);
        } else if (vId == R.id.tv_kjxz) {
            ShowChooseView();
        } else if (vId == R.id.btn_bottom) {
            // The button stays disabled until the save result or the save-failure message
            // re-enables it, which blocks repeated saves.
            btn_bottom.setEnabled(false);
            Save(switch_on_off);
        } else if (vId == R.id.iv_top) {
        } else if (vId == R.id.btn_add) {
            Intent in = new Intent(this, ChatWelcomeChooseQuestionsActivity.class);
            if (null != adapter && adapter.getList().size() > 0) {
                param = new HashMap<>();
                String paramUUID = UUID.randomUUID().toString();
                param.put("paramUUID", paramUUID);
                in.putExtra("paramUUID", paramUUID);
            }
            startActivityForResult(in, 200);
        } else if (vId == R.id.ib_switch || vId == R.id.ib_switch_ex) {
            if (!switch_on_off) {
                switch_on_off = true;
                ib_switch.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                ib_switch_ex.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                setUIColors(true);
                if (null != adapter) {
                    adapter.setIsopen(true);
                }
            } else {
                ib_switch.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
                ib_switch_ex.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
                Save(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rather than reading a list from the result, the activity registers for the intentParam
        // event under the returned UUID, the same event name that onStop publishes with.
        if (resultCode == RESULT_OK && requestCode == 200) {
            /**底部按钮添加**/
            if (null != data) {
                final String paramUUID = data.getStringExtra("paramUUID");
                if (!IMStringUtils.isNullOrEmpty(paramUUID)) {
                    ChatManager.getInstance().geteBus().register(this, "intentParam", paramUUID);
                }
            }
        }
    }

    /**
     * Parses a JSON array of QuestionsBean and replaces the adapter data. A null parse result
     * leaves the screen unchanged, while an empty list shows btn_add instead of tv_add. Setting
     * the adapter again refreshes the ListView.
     */
    public void intentParamStart(String value) {
        List<QuestionsBean> resetlist = JSON.parseArray(value, QuestionsBean.class);
        if (null != resetlist) {
            if (resetlist.size() > 0) {
                btn_add.setVisibility(View.GONE);
                tv_add.setVisibility(View.VISIBLE);
                lv_problem.setVisibility(View.VISIBLE);
                adapter.resetListdata(resetlist);
                lv_problem.setAdapter(adapter);
            } else {
                btn_add.setVisibility(View.VISIBLE);
                tv_add.setVisibility(View.GONE);
                adapter.resetListdata(resetlist);
                lv_problem.setAdapter(adapter);
            }
        }
    }

    public void intentParamEnd(String value) {

    }

    /**
     * Fetches the saved welcome configuration off the main thread. It sorts the questions by
     * ascending sort and renumbers them from 1; for example, sorts 5, 2, 9 become 1, 2, 3 in that
     * order. It then posts the result. A null result or any exception posts MESSAGE_FAIL with arg1
     * 1.
     */
    private Runnable getWelcomeTextRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    WelcomeTextInfo info = ChatHttpApi.getCorpusWelcome();
                    if (null != info) {
                        if (null != info.data.questions && info.data.questions.size() > 0) {
                            Collections.sort(info.data.questions, new Comparator<QuestionsBean>() {
                                @Override
                                public int compare(QuestionsBean o1, QuestionsBean o2) {
                                    // Equal sort values keep their server order, since
                                    // Collections.sort is stable.
                                    if (o1.sort < o2.sort) {
                                        return -1;
                                    } else if (o1.sort > o2.sort) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            for (int i = 0; i < info.data.questions.size(); i++) {
                                QuestionsBean entity = info.data.questions.get(i);
                                entity.sort = i + 1;
                            }
                        }
                        Message msg = handler.obtainMessage();
                        msg.obj = info;
                        msg.what = GET_SUCCESS_WELCOME_TEXT;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_FAIL;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_FAIL;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        };
    }

    /**
     * Sends the welcome text, a flag of "1" for a save or "0" for a switch-off, and the question
     * order. A save with empty text fails early with MESSAGE_FAIL arg1 2 and sends no request. On
     * an exception, a save reports MESSAGE_FAIL arg1 2. A switch-off instead reports
     * SAVE_SUCCESS_WELCOME_TEXT with arg1 0 and no info, which the handler treats as a failed
     * switch-off.
     */
    private Runnable SaveWelcomeTextRunnable(final boolean issave) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String welcom_text = et_content.getText().toString();
                    if (issave && IMStringUtils.isNullOrEmpty(welcom_text)) {
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_FAIL;
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                        return;
                    }
                    WelcomeTextInfo info = ChatHttpApi.setCorpusWelcome(welcom_text,
                            issave ? "1" : "0", getQuestions());
                    Message msg = handler.obtainMessage();
                    msg.obj = info;
                    msg.arg1 = issave ? 1 : 0;
                    msg.what = SAVE_SUCCESS_WELCOME_TEXT;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = issave ? MESSAGE_FAIL : SAVE_SUCCESS_WELCOME_TEXT;
                    msg.arg1 = issave ? 2 : 0;
                    handler.sendMessage(msg);
                }

            }
        };
    }

    /**
     * Builds the order list sent with a save from each question's id and a 1-based sort taken from
     * its current adapter position. For example, ids 7 and 4 in that order give id 7 with sort 1
     * and id 4 with sort 2. Returns an empty string for an empty list or a serialisation failure.
     */
    private String getQuestions() {
        if (null != adapter) {
            List<QuestionsBean> list = adapter.getList();
            List<AnswerSortEntity> list2 = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QuestionsBean entity = list.get(i);
                AnswerSortEntity entity2 = new AnswerSortEntity();
                entity2.id = entity.id + "";
                entity2.sort = (i + 1) + "";
                list2.add(entity2);
            }
            if (list2.size() > 0) {
                try {
                    return JSON.toJSONString(list2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private Runnable getWelcomeTemplate() {
        return new Runnable() {
            @Override
            public void run() {
                // The response is posted whatever it is, including null; the MESSAGE_TEMPLATE
                // branch checks it.
                PopDataEntity info = ChatHttpApi.getWelcomeTemplate();
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_TEMPLATE;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * The Handler is created while the activity is constructed, so it uses the main looper, and
     * all view updates from the background Runnables pass through here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
            } else if (msg.what == GET_SUCCESS_WELCOME_TEXT) {
                WelcomeTextInfo info = (WelcomeTextInfo) msg.obj;
                // Only ret_code 1 together with the exact success message text counts as success.
                // Any other load result is ignored without a toast.
                if (info.ret_code == 1 && "请求成功".equals(info.msg)) {
                    if (info.data.is_custom == 1) {
                        switch_on_off = true;
                    } else {
                        switch_on_off = false;
                    }
                    if (switch_on_off) {
                        ib_switch.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                        ib_switch_ex.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                    } else {
                        ib_switch.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
                        ib_switch_ex.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
                    }
                    if (null != info.data && !IMStringUtils.isNullOrEmpty(info.data.welcome)) {
                        et_content.setText(info.data.welcome);
                        et_content.setSelection(et_content.length());
                    }
                    if (null != info.data && null != info.data.questions) {
                        // A new adapter with the loaded questions and the switch state replaces
                        // the empty one from initview. setUIColors runs after it, so the btn_add
                        // or tv_add choice sees the new item count.
                        adapter = new ChatWelcomeViewListViewAdapter(ChatWelcomeLanguageActivity.this, info.data.questions, switch_on_off);
                        lv_problem.setAdapter(adapter);
                    } else {
                        // Without questions the ListView has no adapter, but the adapter field
                        // keeps the previous one.
                        lv_problem.setAdapter(null);
                    }
                    setUIColors(switch_on_off);
                }
            } else if (msg.what == SAVE_SUCCESS_WELCOME_TEXT) {
                WelcomeTextInfo info = (WelcomeTextInfo) msg.obj;
                btn_bottom.setEnabled(true);
                if (null != info && info.ret_code == 1 && "请求成功".equals(info.msg)) {
                    // arg1 1 is a save, which only toasts. arg1 0 is a switch-off, and only now
                    // are the flag cleared, the UI greyed and the adapter closed.
                    if (msg.arg1 == 1) {
                        IMUtils.showToast("保存成功");
                    } else {
                        switch_on_off = false;
                        setUIColors(false);
                        if (null != adapter) {
                            adapter.setIsopen(false);
                        }
                    }
                } else {
                    if (msg.arg1 == 1) {
                        // A failed save shows the server's message when a response exists, and a
                        // generic failure text otherwise.
                        IMUtils.showToast(null != info ? info.msg : "保存失败");
                    } else {
                        // A failed switch-off puts the icons back to on, which matches
                        // switch_on_off, since it was never cleared.
                        ib_switch.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                        ib_switch_ex.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
                    }
                }
            } else if (msg.what == LISTVIEW_SELECTIONS) {
                // If the list has become empty, btn_add is shown again before scrolling to the
                // position in arg1.
                if (null != adapter) {
                    List<QuestionsBean> list = adapter.getList();
                    if (null == list || list.size() == 0) {
                        btn_add.setVisibility(View.VISIBLE);
                        tv_add.setVisibility(View.GONE);
                        lv_problem.setVisibility(View.VISIBLE);
                    }
                }
                lv_problem.setSelection(msg.arg1);
            } else if (msg.what == MESSAGE_FAIL) {
                if (msg.arg1 == 1) {
                    IMUtils.showToast("获取数据失败");
                } else if (msg.arg1 == 2) {
                    // Only a save failure re-enables btn_bottom. A load failure leaves it as it
                    // was.
                    btn_bottom.setEnabled(true);
                    IMUtils.showToast("保存失败");
                }
            } else if (msg.what == MESSAGE_TEMPLATE) {
                PopDataEntity info = (PopDataEntity) msg.obj;
                // On failure nothing is added, and the template popup opens with whatever the list
                // already holds.
                if (null != info && info.ret_code == 1 && "请求成功".equals(info.msg)) {
                    templatelist.addAll(info.data);
                }
            }
            return false;
        }
    });

    private void Save(boolean isSave) {
        ChatWelcomeViewTheadUtils.getInstance().startThead(SaveWelcomeTextRunnable(isSave));
    }

    /**
     * The preview takes the live adapter list and the current editor text.
     */
    private void ShowPreView() {
        IMUtils.hideSoftKeyBoard(this);
        if (null != adapter) {
            PreviewPop = new ChatWelcomeViewPreViewPopWindow(
                    this,
                    adapter.getList(),
                    et_content.getText().toString());
            PreviewPop.showAtLocation(pop_parent, Gravity.BOTTOM, 0, 0);
        }
    }

    private void ShowChooseView() {
        IMUtils.hideSoftKeyBoard(this);
        // Picking a template replaces the editor text, and the 50-character watcher then trims it
        // if needed.
        ChoosePop = new ChatWelcomeViewChoosePopWindow(this, templatelist, "快捷选择", new ChatWelcomeViewChoosePopWindow.Callback() {
            @Override
            public void settemplate(String value) {
                et_content.setText(value);
            }
        });
        ChoosePop.showAtLocation(pop_parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The scroll request is posted to the handler's LISTVIEW_SELECTIONS branch with a 100 ms
     * delay, so it runs on the main thread after the current pass.
     */
    public void setListViewSelections(int position) {
        Message msg = new Message();
        msg.what = LISTVIEW_SELECTIONS;
        msg.arg1 = position;
        handler.sendMessageDelayed(msg, 100);
    }


}
