/*
 * Lets the user pick and order up to ten questions from a list fetched from the server, and marks
 * each picked row with its position number. On every resume, a runnable from getCorpusQuestion
 * fetches the list and posts it to handler, which fills Radapter. Row taps edit listdata, the
 * selection that both the rows and the result read. The caller's current selection can arrive over
 * the event bus into intentParamStart. The bottom button returns a fresh UUID and finishes, and
 * onStop then publishes listdata as JSON on the bus under that UUID.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.ProblemListInfo;
import com.im.core.entity.QuestionsBean;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatWelcomeViewTheadUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChatWelcomeChooseQuestionsActivity extends BaseActivity{
    private static int GET_SUCCESS_QUESTION_LIST=1;
    private RecyclerView lv_list;
    private RelativeLayout rl_nodata;
    private Button btn_bottom_enter;
    /**
     * Set only when the bottom button is pressed; onStop uses its UUID to publish the selection
     * and then clears it.
     */
    private HashMap<String, Object> param=null;//回传的参数
    private Radapter adapter;
    /**
     * Selected questions in pick order; their sort values run 1..n with no gaps, which the row
     * click handler keeps when removing one.
     */
    private List<QuestionsBean> listdata = new ArrayList<>();//已经添加的数据
    /**
     * Created on the main thread without a Looper argument, so it is bound to the main looper and
     * handleMessage may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
          if (msg.what==GET_SUCCESS_QUESTION_LIST){
              ProblemListInfo obj = (ProblemListInfo) msg.obj;
              // Success needs ret_code 1 and the exact expected message text; anything else shows
              // the empty view. A non-null but empty data list still hides it.
              if (obj.ret_code==1&&"请求成功".equals(obj.msg)){
                  if (obj.data!=null){
                      rl_nodata.setVisibility(View.GONE);
                      adapter.setList(obj.data);
                      adapter.notifyDataSetChanged();
                  }else {
                      rl_nodata.setVisibility(View.VISIBLE);
                  }
              }else{
                  rl_nodata.setVisibility(View.VISIBLE);
              }
          }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_chat_welcome_choose_questions_activity);
        setTitle("选择问题");
        setRight1("添加问题");
        initview();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back from the add screen reloads the list with any
        // new question.
        ChatWelcomeViewTheadUtils.getInstance().startThead(getCorpusQuestion());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving any way other than the bottom button publishes nothing; clearing param stops a
        // later onStop from publishing again.
        if (param!=null){
            String paramUUID = (String) param.get("paramUUID");
            if (!IMStringUtils.isNullOrEmpty(paramUUID)&&listdata!=null){
                ChatManager.getInstance().geteBus().startRegister(paramUUID,JSON.toJSONString(listdata),"intentParam");
            }
            param=null;
        }
    }

    /**
     * 初始化控件
     */
    private void initview(){
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        btn_bottom_enter = (Button) findViewById(R.id.btn_bottom_enter);
        lv_list = (RecyclerView) findViewById(R.id.lv_list);
        lv_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Radapter(new ArrayList<QuestionsBean>(), this);
        lv_list.setAdapter(adapter);
        setEnterEnabled(false);
    }

    /**
     * Remembers the state so enabling twice does not re-set the listener and background; disabling
     * always resets both.
     */
    private boolean btnEnterEnable=false;
    public void setEnterEnabled(boolean enabled) {
        if (enabled) {
            if (!btnEnterEnable) {
                btn_bottom_enter.setOnClickListener(this);
                btn_bottom_enter.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
            }
        } else {
            btn_bottom_enter.setOnClickListener(null);
            btn_bottom_enter.setBackgroundResource(R.drawable.im_chat_welcome_view_button_full_off);
        }
        btnEnterEnable = enabled;
    }

    /**
     * 数据传入，接收前端传过来的数据
     */
    private void initData(){
        // A caller that passes a paramUUID is expected to push its current selection on the bus
        // under that key, arriving as JSON in intentParamStart.
        Intent intent=getIntent();
        String paramUUID = intent.getStringExtra("paramUUID");
        if (!IMStringUtils.isNullOrEmpty(paramUUID)){
            ChatManager.getInstance().geteBus().register(this,"intentParam",paramUUID);
        }
    }

    /**
     * 接收参数
     * @param param
     */
    public void intentParamStart(String param) {
          // Only a non-empty parsed list replaces the selection; null or an empty array leaves
          // listdata unchanged. Sort values are taken from the JSON as sent.
          List<QuestionsBean> list = JSON.parseArray(param, QuestionsBean.class);
          if (list!=null&&list.size()>0){
              listdata.clear();
              listdata.addAll(list);
              adapter.notifyDataSetChanged();
          }
    }

    public void intentParamEnd(String param) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The result intent carries only the UUID; the selection goes out on the bus in onStop,
        // which runs after finish, so the caller must listen under that UUID.
        if (v.getId()==R.id.btn_bottom_enter){
            param = new HashMap<String, Object>();
            String uuid = UUID.randomUUID().toString();
            param.put("paramUUID",uuid);
            Intent intent = new Intent();
            intent.putExtra("paramUUID",uuid);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        List<QuestionsBean> list = adapter.getList();
        // The check is strictly greater than 30, so adding is still allowed with exactly 30
        // questions loaded.
        if (list!=null&&list.size()>30){//超出问题上限
            IMUtils.showToast("超出问题上限");
        }else{//去添加
            Intent intent1 = new Intent(this,ChatWelcomeEditQuestionsAcitity.class);
            this.startActivityForResult(intent1, 200);
        }
    }

    private class Radapter extends RecyclerView.Adapter<Radapter.ItemViewHolder> {
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView iv_choose_flag;
            private TextView tv_content;
            public ItemViewHolder(View itemView) {
                super(itemView);
                iv_choose_flag = itemView.findViewById(R.id.iv_choose_flag);
                tv_content = itemView.findViewById(R.id.tv_content);
            }
            /**
             * Each bind first resets the row to the unselected look, since a recycled view may
             * still show an old number, then looks the row up in listdata by id and shows its sort
             * number if found.
             */
            public void setdata(final int position) {
                final QuestionsBean bean = list.get(position);
                iv_choose_flag.setText("");
                iv_choose_flag.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
                tv_content.setText(bean.question);
                for (QuestionsBean bean2 : listdata) {
                    if (bean.id==bean2.id){
                        iv_choose_flag.setText(String.valueOf(bean2.sort));
                        iv_choose_flag.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedSortResId());
                    }
                }

                // Tapping a selected row removes it and closes the gap; tapping an unselected one
                // appends it with the next number. Example: sorts 1,2,3, tap the row with 2; after
                // removal size is 2, 2 <= 2, so 3 becomes 2. Tapping the row with 3 leaves size 2
                // and 3 > 2, so nothing is renumbered.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionsBean bean1 = list.get(position);
                        int sort=-1;
                        int inttt=0;
                        QuestionsBean questionsBean;
                        for (int i=0;i<listdata.size();i++){
                             questionsBean = listdata.get(i);
                            if (bean1.id==questionsBean.id){
                                sort=questionsBean.sort;
                                inttt=i;
                                break;
                            }
                        }
                        if (sort>0){//选中过了
                            listdata.remove(inttt);
                            if (sort<=listdata.size()){//后面有索引大于sort
                                for (QuestionsBean bean2 : listdata) {
                                    if (bean2.sort>sort){
                                        bean2.sort--;
                                    }
                                }
                            }
                        }else {//没选中
                            // At ten entries the tap only shows a toast and changes nothing.
                            if (listdata.size()>=10){
                                IMUtils.showToast(v.getContext(),"最多展示10条问题");
                                return;
                            }else{
                              // The adapter's own bean object is stored, so its sort field changes
                              // on the row item too.
                              bean1.sort=listdata.size()+1;
                                listdata.add(bean1);
                            }
                        }
                        // Rebinds every row because renumbering changes numbers shown on other
                        // rows; any change, even removing the last pick, then enables the button.
                        notifyDataSetChanged();
                        setEnterEnabled(true);
                    }
                });
            }
        }
        private List<QuestionsBean> list;//数据所需数据
        private Context context;//上下文
        public List<QuestionsBean> getList() {
            return list;
        }
        /**
         * Clears and refills the existing list instead of swapping the reference, so the list
         * given to the constructor stays the one the adapter uses.
         */
        public void setList(List<QuestionsBean> list) {
            this.list.clear();
            this.list.addAll(list);;
        }
        //构造函数  主要接受数据所需类型和上下文
        public Radapter(List<QuestionsBean> list, Context context) {
            this.list = list;
            this.context = context;
        }
        //建造器 返回ListItem的视图
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.im_chat_welcome_choose_acitivity_listview_item, parent, false));
        }
        //绑定器  主要处理ListItem视图内的数据
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.setdata(position);
        }
        @Override
        public int getItemCount() {
            return list.size(); //ListItem视图的条数
        }
    }

    /**
     * 获取选择问题列表
     * @return
     */
    private Runnable getCorpusQuestion(){
            // Calls the fetch API and posts its result to handler; an exception is only printed
            // and posts nothing, so the screen keeps its current state.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        String session_id="2";
                        ProblemListInfo problemListInfo = ChatHttpApi.getCorpusQuestion(session_id);
                        Message message = handler.obtainMessage();
                        message.obj=problemListInfo;
                        message.what=GET_SUCCESS_QUESTION_LIST;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        return r;
    }
}
