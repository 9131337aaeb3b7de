/*
 * Shows the Q&A chat screen, with a message list, pull-to-refresh for older messages and an input
 * box with a send button, and acts as the IQAView that QAPresenterImpl drives. User actions (send,
 * refresh, retry on a failed message) go to the presenter. The presenter calls back through
 * showData, showPreData, stopRefresh and sendFaild to update the adapter and list. The presenter
 * must exist before initView, because the adapter and listeners use it, and its observer is
 * removed when the activity finishes.
 */
package com.im.kernel.module.qamodule.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelmetro.usertrack.base.FUTAnalyticsActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.module.qamodule.adapter.BaseQAAdapter;
import com.im.kernel.module.qamodule.adapter.QAAdapter;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.presenter.QAPresenterImpl;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.List;

public class QAActivity extends FUTAnalyticsActivity implements SwipeRefreshLayout.OnRefreshListener, IQAView {
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btn_send;
    private TextView tv_title;
    private EditText editText;
    private LinearLayout ll_back;
    private QAPresenterImpl presenter;
    private BaseQAAdapter<QADataBean> adapter;

    /**
     * Switches the send button between a gray background for empty input and the skin's button
     * background for any text.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() <= 0) {
                btn_send.setBackgroundResource(R.drawable.zxchat_btn_info_sendmsg_gray);
            } else {
                btn_send.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String contentStr = s.toString();
            // Removes the last character when text exceeds 500. Because changing the Editable here
            // fires the watcher again, pasted text of 503 characters is trimmed one at a time,
            // 503→502→501→500, with a toast on each pass.
            if (contentStr.length() > 500) {
                IMUtils.showToast(QAActivity.this, "最多输入500字");
                s.delete(contentStr.length() - 1, contentStr.length());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qa);
        // Order matters: initView hands the presenter to the adapter and send listener, and
        // start() runs only once views and adapter exist.
        presenter = new QAPresenterImpl(this);
        initView();
        presenter.start();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.qa_ll_header_left);
        tv_title = (TextView) findViewById(R.id.qa_tv_head);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.qa_swiplayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        int colorRed = Color.parseColor("#ffff4444");
        int colorOrange = Color.parseColor("#ffffbb33");
        int colorGreen = Color.parseColor("#ff99cc00");
        int colorBlue = Color.parseColor("#ff00ddff");
        // The refresh spinner cycles through these four colors.
        swipeRefreshLayout.setColorSchemeColors(colorBlue, colorGreen, colorOrange, colorRed);

        listView = (ListView) findViewById(R.id.qa_listview);

        btn_send = (Button) findViewById(R.id.qa_btn_sub);
        // The skin background is set up front. The watcher changes it only once the text changes,
        // so an empty box at start shows the active style.
        btn_send.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        editText = (EditText) findViewById(R.id.qa_et_keywored);
        editText.addTextChangedListener(mTextWatcher);
        //setListener
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, even when there is nothing to send.
                hideSoftInput(btn_send.getWindowToken());
                if (TextUtils.isEmpty(getEditKeyword())) {
                    return;
                }
                presenter.sendQuestion(null, getEditKeyword(), null);
            }
        });

        // The adapter starts with no data; messages arrive later through showData and showPreData.
        adapter = new QAAdapter(null, presenter);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(listView.getWindowToken());
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * 获取输入框的内容
     */
    @Override
    public String getEditKeyword() {
        return editText.getText().toString();
    }

    /**
     * 为输入框赋值
     */
    @Override
    public void setEditKeyword(String Keyword) {
        this.editText.setText(Keyword);
    }

    /**
     * 设置title
     */
    @Override
    public void setTitle(String title) {
        tv_title.setText(title);
    }


    /**
     * 接收到消息 处理
     */
    @Override
    public void showData(List<QADataBean> dataBeans) {
        adapter.addData(dataBeans);
        // Selecting the count scrolls to the end so newly appended messages are visible.
        listView.setSelection(adapter.getCount());
    }

    @Override
    public void showData(QADataBean dataBean) {
        adapter.addData(dataBean);
        listView.setSelection(adapter.getCount());
    }

    @Override
    public void showPreData(List<QADataBean> dataBeans) {
        // An empty page means no older history, so only a toast is shown. The refresh spinner is
        // ended separately through stopRefresh.
        if (dataBeans.size() == 0) {
            IMUtils.showToast(this, "没有更多消息了");
        } else {
            adapter.insertData(dataBeans);
            // Older messages are inserted at the top, and selecting size - 1 keeps the last
            // inserted item in view; for 10 inserted, position 9 sits just above the previously
            // first message.
            listView.setSelection(dataBeans.size() - 1);
        }

    }

    @Override
    public void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void sendFaild(String messageKey) {
        // Scans adapter positions for the matching messagekey and stops at the first match.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object object = listView.getItemAtPosition(i);
            if (object instanceof QADataBean) {
                if (messageKey.equals(((QADataBean) object).getMessagekey())) {
                    // Child views exist only for visible rows, so the position is shifted by the
                    // first visible one: first visible 5 and match at 8 gives child 3. An
                    // off-screen match has no child and returns without marking.
                    View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                    if (view == null) return;
                    final View view1 = view.findViewById(R.id.qa_list_iv_fail);
                    if (view1 == null) return;
                    view1.setVisibility(View.VISIBLE);
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fail icon is hidden before resending, so repeated taps on the
                            // same row do not trigger more resends.
                            view1.setVisibility(View.GONE);
                            QADataBean dataBean = (QADataBean) object;
                            presenter.resendQuestion(dataBean);
                        }
                    });
                    break;
                }
            }
        }


    }

    @Override
    public void finish() {
        super.finish();
        // Presenter cleanup runs on every call to finish, including the back header.
        presenter.removeObserver();
        presenter.onFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void hideSoftInput(IBinder token) {
        // A null token means the view has no window, so there is nothing to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was opened explicitly rather than
            // implicitly.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down asks the presenter for older messages, which then come back through
        // showPreData and stopRefresh.
        presenter.refreshListView();
    }
}
