/*
 * Lists the welcome question-and-answer entries fetched from ChatHttpApi and lets the user add,
 * edit or delete them. Fetch and delete requests run as runnables handed to
 * ChatWelcomeViewTheadUtils. These runnables only call the API and post a message, and handler
 * does all view work: it swaps in a new adapter for a fetched list, or removes a deleted bean from
 * the current one. Adding returns with request code 209, which refetches the list and scrolls to
 * the bottom through indexBottom. Editing returns with 205 and a UUID used to register on the
 * ChatManager bus, and intentParamStart patches one row in place from a JSON string.
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.im.core.entity.ProblemListInfo;
import com.im.core.entity.QuestionsBean;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatWelcomeViewTheadUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.IMExpandableTextView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChatWelcomeQuestionsAnswerListActivity extends BaseActivity {

    private RecyclerView lv_listview;
    private RecyclerViewAdapter adapter;
    private RelativeLayout rl_nodata;
    /**
     * Last list accepted by handler; after a successful fetch the adapter holds this same list
     * object.
     */
    private List<QuestionsBean> data;

    //界面UI更新使用的消息类型
    private static int MESSAGE_OK = 1;// 访问网络成功
    private static int MESSAGE_FAIL = 2;// 访问网络失败
    private static int MESSAGE_DELETE_S = 3;// 删除成功
    private static int MESSAGE_DELETE_F = 4;// 删除失败
    /**
     * Set when returning from an add so the next successful fetch scrolls to the last row; the
     * delayed runnable clears it again.
     */
    private boolean indexBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_chat_welcome_questions_answer_list_activity);
        setTitle("问题库");
        setRight1("添加问题");
        initview();
        initdata();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //子线程获取数据
    private void initdata() {
        // Each call starts a fresh fetch, and its result arrives through handler as MESSAGE_OK or
        // MESSAGE_FAIL.
        ChatWelcomeViewTheadUtils.getInstance().startThead(getCorpusQuestion());
    }

    private void initview() {
        rl_nodata = findViewById(R.id.rl_nodata);
        lv_listview = findViewById(R.id.lv_listview);

        lv_listview.setLayoutManager(new LinearLayoutManager(this));

        // Starts with an empty list so getItemCount and the add-limit check work before the first
        // fetch answers; handler later replaces this adapter.
        adapter = new RecyclerViewAdapter(new ArrayList<QuestionsBean>());
        lv_listview.setAdapter(adapter);
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        List<QuestionsBean> list = adapter.getList();
        // The limit counts rows already shown: with 30 rows one more add is still allowed, with 31
        // the toast is shown instead.
        if (list != null && list.size() > 30) {
            IMUtils.showToast("超出问题上限");
        } else {
            // A RESULT_OK answer to request code 209 makes onActivityResult refetch the whole
            // list.
            startActivityForResult(new Intent(this, ChatWelcomeEditQuestionsAcitity.class).putExtra("showChange", false), 209);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 205) {
                // An edit result carries a UUID rather than the edited data, and this activity is
                // registered on the ChatManager bus under "intentParam" with it; an empty or
                // missing UUID skips registration.
                String uuID = data.getStringExtra("paramUUID");
                if (!IMStringUtils.isNullOrEmpty(uuID)) {
                    ChatManager.getInstance().geteBus().register(this, "intentParam", uuID);
                }
            } else if (requestCode == 209) {
                // The flag is set before initdata so the handler sees it when the new list
                // arrives.
                indexBottom = true;
                initdata();
            }
        }
    }

    /**
     * 修改后的数据
     */
    public void intentParamStart(String value) {
        try {
            JSONObject jsonObject = JSON.parseObject(value);
            // The casts unbox the JSON values; a missing index or a non-Integer value throws and
            // ends in the catch, leaving the list untouched.
            int index = (int) jsonObject.get("index");
            String question = (String) jsonObject.get("question");
            String answer = (String) jsonObject.get("answer");
            // Both texts must be non-empty and index must address an existing row; for example,
            // with 5 rows index 2 updates the third row, while 5 or -1 is ignored.
            if (index >= 0 && index < adapter.getList().size() && !IMStringUtils.isNullOrEmpty(question) && !IMStringUtils.isNullOrEmpty(answer)) {
                QuestionsBean bean = adapter.getList().get(index);
                // The bean is changed in place, so only that one row needs rebinding.
                bean.answer = answer;
                bean.question = question;
                adapter.notifyItemChanged(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void intentParamEnd(String value) {

    }


    //问题与答案列表的数据处理
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.VH> {
        /**
         * Per-position state passed to each IMExpandableTextView together with the row position,
         * so it is kept by the adapter rather than by individual view holders.
         */
        private SparseBooleanArray collapsedStatus;

        public List<QuestionsBean> getList() {
            return list;
        }

        private List<QuestionsBean> list;

        public RecyclerViewAdapter(List<QuestionsBean> list) {
            this.list = list;
            collapsedStatus = new SparseBooleanArray();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new VH(LayoutInflater.from(mContext).inflate(R.layout.im_chat_welcome_questions_answer_list_activity_listview_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH viewHolder, int i) {
            viewHolder.onBind(i);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private int mPostion;

        class VH extends RecyclerView.ViewHolder {
            private TextView tv_title, tv_delete, tv_edit;
            IMExpandableTextView expand_text_view;

            VH(View itemView) {
                super(itemView);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_delete = itemView.findViewById(R.id.tv_delete);
                tv_edit = itemView.findViewById(R.id.tv_edit);
                expand_text_view = itemView.findViewById(R.id.expand_text_view);
                // Color.parseColor throws on a string it cannot read, so the skin's global text
                // color must be a valid color string.
                tv_edit.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
            }

            void onBind(int postion) {
                RecyclerViewAdapter.this.mPostion = postion;
                // The bean and position are held in final locals so the click listeners act on the
                // row as it was bound.
                final QuestionsBean questionsBean = list.get(postion);
                tv_title.setText(questionsBean.question);
                expand_text_view.setText(questionsBean.answer, collapsedStatus, postion);
                tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position sent as "index" is the one at bind time; intentParamStart
                        // uses such an index to find the row it patches.
                        startActivityForResult(new Intent(ChatWelcomeQuestionsAnswerListActivity.this, ChatWelcomeEditQuestionsAcitity.class).putExtra("QuestionsBean", questionsBean).putExtra("edit", true).putExtra("index", postion), 205);
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDeleteDialog(questionsBean);
                    }
                });
            }
        }
    }

    //处理查询与删除的结果
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_OK) {
                ProblemListInfo problemListInfo = (ProblemListInfo) msg.obj;
                // A response counts as successful only with ret_code 1 and this exact message
                // text; anything else shows the empty view.
                if (problemListInfo != null && problemListInfo.ret_code == 1 && "请求成功".equals(problemListInfo.msg)) {
                    data = problemListInfo.data;
                    if (data != null && data.size() > 0) {
                        rl_nodata.setVisibility(View.GONE);
                        // A new adapter wraps the fetched list, so later deletes and edits work on
                        // this same list object.
                        adapter = new RecyclerViewAdapter(data);
                        lv_listview.setAdapter(adapter);
                        if (indexBottom) {
                            // The scroll is posted 100 ms later so it runs after the new adapter
                            // is set, and it moves to the last row.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lv_listview.scrollToPosition(adapter.getList().size() - 1);
                                    indexBottom = false;
                                }
                            }, 100);
                        }
                    } else {
                        rl_nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    rl_nodata.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == MESSAGE_FAIL) {
                rl_nodata.setVisibility(View.VISIBLE);
            } else if (msg.what == MESSAGE_DELETE_S) {
                QuestionsBean bean = (QuestionsBean) msg.obj;
                if (bean != null) {
                    List<QuestionsBean> list = adapter.getList();
                    // contains and indexOf compare with equals on QuestionsBean, so the bean from
                    // the delete dialog is matched against the current list.
                    if (list.contains(bean)) {
                        int index = list.indexOf(bean);

                        list.remove(bean);
                        adapter.notifyDataSetChanged();
                        // After removal the old index holds the following row; for example,
                        // deleting row 1 of 3 scrolls to the new row 1, while deleting the last
                        // row skips the scroll because index now equals size.
                        if (index >= 0 && index <= list.size() - 1) {
                            lv_listview.scrollToPosition(index);
                        }
                        if (adapter.getList().size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    IMUtils.showToast("删除失败");
                }
            } else if (msg.what == MESSAGE_DELETE_F) {
                IMUtils.showToast("删除失败");
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * 查询所有语料问题
     */
    private Runnable getCorpusQuestion() {
        return new Runnable() {
            @Override
            public void run() {
                // A null result is treated as no response; a non-null one is posted even when
                // ret_code reports failure, and the handler checks that.
                ProblemListInfo problemListInfo = ChatHttpApi.getCorpusQuestion("2");
                if (problemListInfo != null) { // 处理正常结果
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_OK;
                    msg.obj = problemListInfo;
                    handler.sendMessage(msg);
                } else { // 访问无响应

                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_FAIL;
                    handler.sendMessage(msg);
                }

            }
        };
    }

    /**
     * 根据ID删除语料问题
     */

    private Runnable deleteCorpusQuestion(final QuestionsBean bean) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // The id is sent in its string form; only ret_code 1 plus the success message
                    // counts as deleted, and the bean travels in msg.obj so the handler can find
                    // its row.
                    ProblemListInfo problemListInfo = ChatHttpApi.deleteCorpusQuestion(bean.id + "");
                    if (problemListInfo != null && problemListInfo.ret_code == 1 && "请求成功".equals(problemListInfo.msg)) {
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_DELETE_S;
                        msg.obj = bean;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_DELETE_F;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception during the call is reported to the handler as a failed delete.
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = MESSAGE_DELETE_F;
                    handler.sendMessage(msg);
                }
            }
        };
    }

    /**
     * 删除确认窗口
     */
    private void ShowDeleteDialog(final QuestionsBean bean) {
        ChatCustomDialog dialog = new ChatCustomDialog(mContext, "", "确认删除", "取消", "确认");
        dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

            @Override
            public void onRightClick(ChatCustomDialog dialog) {
                if (dialog != null) {
                    // The delete runs only from the right-hand confirm button; the left button
                    // just closes the dialog.
                    ChatWelcomeViewTheadUtils.getInstance().startThead(deleteCorpusQuestion(bean));
                    dialog.dismiss();
                }
            }

            @Override
            public void onLeftClick(ChatCustomDialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
