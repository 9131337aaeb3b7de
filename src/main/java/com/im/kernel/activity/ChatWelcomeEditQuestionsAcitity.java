/*
 * Edits one question and answer pair and saves it as a new library entry or as a change to an
 * existing one. Data arrives either over the event bus as a SaveAssistantQAParam in
 * intentParamStart (FROM_INT 0) or as a QuestionsBean in the intent extras (FROM_INT 1). On save,
 * onClick checks the text and starts the add or modify runnable. handler reads the server reply on
 * the main thread and finishes with RESULT_OK on success. After a successful modify, onStop
 * publishes the edited fields as JSON on the bus under a new UUID that is returned in the result
 * intent.
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.PopDataEntity;
import com.im.core.entity.ProblemListInfo;
import com.im.core.entity.QuestionsAndAnswerInfo;
import com.im.core.entity.QuestionsBean;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.SaveAssistantQAParam;
import com.im.kernel.utils.ChatWelcomeViewTheadUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.ChatWelcomeViewChoosePopWindow;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 用于欢迎语
 */
public class ChatWelcomeEditQuestionsAcitity extends BaseActivity {
    /**
     * Tags the add reply in handleMessage; MODIFY_CORPUS_QUESTION_ tags the modify reply.
     */
    private static int ADD_CORPUS_QUESTION_S=1;//问题模板添加成功
    private static int MODIFY_CORPUS_QUESTION_=2;//模板修改

    private EditText et_question;
    private EditText et_answer;
    private Button btn_save;
    private TextView tv_editor;
    private TextView tv_answer_curress_count;
    private TextView tv_question_curress_count;
    /**
     * Filled by intentParamStart; on the bus path its questionId names the entry to modify.
     */
    private SaveAssistantQAParam param;
    /**
     * True sends a save to the modify call, false to the add call.
     */
    private boolean isedit;
    private FrameLayout fl_parent;
    private ChatWelcomeViewChoosePopWindow ChoosePop;

    /**
     * 0 when data came over the bus into param, 1 when it came as a QuestionsBean extra; decides
     * which id the modify call uses.
     */
    private int FROM_INT=0;//记录当前数据来源
    private QuestionsBean mBean;
    /**
     * Baselines for the back check: when both fields still equal them, back exits with no dialog.
     * They stay empty on the bus path, so any text there counts as a change.
     */
    private String oriQ="";//原始问题
    private String oriA="";//原始答案
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // obj is null when the runnable failed and sent an empty message, so it is checked
            // before use.
            if (msg.what==ADD_CORPUS_QUESTION_S){
                QuestionsAndAnswerInfo obj = (QuestionsAndAnswerInfo) msg.obj;
                if (obj!=null&&obj.ret_code==1&&"请求成功".equals(obj.msg)){
                   IMUtils.showToast("保存成功");
                   setResult(RESULT_OK);
                   finish();
                }else{
                    IMUtils.showToast("保存失败");
                }
            }else if (msg.what==MODIFY_CORPUS_QUESTION_){
                ProblemListInfo  obj = (ProblemListInfo) msg.obj;
                if (obj!=null&&obj.ret_code==1&&"请求成功".equals(obj.msg)){
                    IMUtils.showToast("保存成功");
                    // Only the UUID goes into the result intent; the full map with index, question
                    // and answer is published on the bus in onStop under the same UUID. index
                    // falls back to 0 when the caller passed none.
                    Intent intent = new Intent();
                    result = new HashMap<>();
                    result.put("paramUUID", UUID.randomUUID().toString());
                    result.put("index",getIntent().getIntExtra("index",0));
                    result.put("question",et_question.getText().toString());
                    result.put("answer",et_answer.getText().toString());
                    intent.putExtra("paramUUID", (String) result.get("paramUUID"));
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    IMUtils.showToast("保存失败");
                }
            }
            // Runs after either reply, so a failed save can be retried; the button was disabled
            // when the request started.
            btn_save.setEnabled(true);
           return false;
        }
    });
    /**
     * Filled from param.answers in intentParamStart and appended to without clearing; ShowPop
     * offers these entries.
     */
    private List<PopDataEntity.DataBean> templatelist = new ArrayList<>();//模板数据用于展示弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_chat_welcome_edit_questions_activity);
        setTitle("问答编辑");
        // initview must run first because getIntentDada writes into the views. registerL runs
        // last, so text set from the intent does not pass through the watchers, and getIntentDada
        // sets the counters itself.
        initview();
        getIntentDada();
        registerL();
    }

    /**
     * Set only after a successful modify; onStop publishes it.
     */
    private HashMap<String, Object> result=null;//回传的参数
    @Override
    protected void onStop() {
        super.onStop();
        if (result!=null){
            String paramUUID = (String) result.get("paramUUID");
            if (!IMStringUtils.isNullOrEmpty(paramUUID)){
                // The listener registered under this UUID receives the map as JSON.
                ChatManager.getInstance().geteBus().startRegister(paramUUID,JSON.toJSONString(result),"intentParam");
            }
            param=null;
        }
    }

    /**
     * 取到问题相关信息
     */
    private void getIntentDada() {
        // A paramUUID means the data will be pushed over the bus, so only registration happens
        // here. Otherwise everything comes from extras: showChange shows or hides the template
        // link, edit picks modify over add, and QuestionsBean fills both fields and their
        // counters.
        Intent intent = getIntent();
        String paramUUID = intent.getStringExtra("paramUUID");//工作台进入
        if (!IMStringUtils.isNullOrEmpty(paramUUID)){
            ChatManager.getInstance().geteBus().register(this,"intentParam",paramUUID);
        }else{//选择问题界面传入
            boolean showChange = intent.getBooleanExtra("showChange", false);//判断是否显示修改模板
            if (showChange){
                tv_editor.setVisibility(View.VISIBLE);
            }else{
                tv_editor.setVisibility(View.GONE);
            }
            FROM_INT=1;
            mBean = (QuestionsBean) intent.getSerializableExtra("QuestionsBean");
            isedit = intent.getBooleanExtra("edit", false);
            if (mBean != null) {
                oriQ=mBean.question;oriA=mBean.answer;
                et_question.setText(mBean.question);
                et_question.setSelection(et_question.length());
                tv_question_curress_count.setText(mBean.question.length() + "");
                et_answer.setText(mBean.answer);
                et_answer.setSelection(et_answer.length());
                tv_answer_curress_count.setText(mBean.answer.length() + "");
            }
        }
    }

    public void intentParamEnd(String param) {

    }

    /**
     * 接收参数，后面做修改的接口参数
     * @param param
     */
    public void intentParamStart(String param) {
        // Empty input is ignored. operate 1 means edit; any other value means add. The first
        // answer fills the answer field and every answer becomes a template, but the template link
        // appears only with two or more. Example: answers A and B give answer text A, two
        // templates and a visible link; A alone gives A and a hidden link.
        if (IMStringUtils.isNullOrEmpty(param)){
            return;
        }
        this.param = JSON.parseObject(param, SaveAssistantQAParam.class);
        if (this.param != null) {
            oriQ="";oriA="";
            if (this.param.operate == 1) {//修改
                isedit = true;
            } else {
                isedit = false;
            }

            if (this.param.answers != null) for (String s : this.param.answers) {//模板
                PopDataEntity.DataBean bean = new PopDataEntity.DataBean();
                bean.template=s;
                bean.isChoose=false;templatelist.add(bean);
            }
            FROM_INT=0;
            et_question.setText(this.param.question);
            et_question.setSelection(et_question.length());
            if (this.param.answers != null && this.param.answers.size() > 0) {
                et_answer.setText(this.param.answers.get(0));
                et_answer.setSelection(et_answer.length());
                if (this.param.answers.size() > 1) {
                    tv_editor.setVisibility(View.VISIBLE);
                }else{
                    tv_editor.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initview(){
        et_answer = (EditText) findViewById(R.id.et_answer);
        et_question = (EditText) findViewById(R.id.et_question);
        tv_editor = (TextView) findViewById(R.id.tv_editor);
        fl_parent = (FrameLayout) findViewById(R.id.fl_parent);
        // Text colour and button background come from the active skin.
        tv_editor.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        tv_answer_curress_count = (TextView) findViewById(R.id.tv_answer_curress_count);
        tv_question_curress_count = (TextView) findViewById(R.id.tv_question_curress_count);
    }

    /**
     * 页面事件
     */
    private void registerL(){
        // Caps the question at 100 characters. Setting the cut text fires the watcher again, but
        // at exactly 100 it stops, so there is no loop. Example: pasting 120 characters keeps the
        // first 100 and the counter shows 100.
        et_question.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String question = et_question.getText().toString();
                if (question.length()>100){
                    question=question.substring(0,100);
                    et_question.setText(question);
                    et_question.setSelection(et_question.length());
                }
                tv_question_curress_count.setText(question.length()+"");
            }
        });
        // Same cap for the answer at 1000 characters.
        et_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String answer = et_answer.getText().toString();
                if (answer.length()>1000){
                    answer=answer.substring(0,1000);
                    et_answer.setText(answer);
                    et_answer.setSelection(et_answer.length());
                }
                tv_answer_curress_count.setText(answer.length()+"");
            }
        });
        btn_save.setOnClickListener(this);
        tv_editor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unchanged text exits at once; otherwise a dialog asks first, where the left button stays
        // and the right button exits.
        if (v.getId()==R.id.ll_header_left){//退出页面
            if (oriQ.equals(et_question.getText().toString())&&oriA.equals(et_answer.getText().toString())){
                finish();
                return;
            }
            ChatCustomDialog chatCustomDialog = new ChatCustomDialog(this,null,"是否退出？","取消","退出");
            chatCustomDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick(ChatCustomDialog alertDialog) {
                    alertDialog.dismiss();
                }
                @Override
                public void onRightClick(ChatCustomDialog alertDialog) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            chatCustomDialog.show();
        }else if (v.getId()==R.id.btn_save){//保存数据
            // The watchers already cut longer text, so this return is a second guard and shows no
            // message.
            if (et_answer.getText().toString().length()>1000||et_question.getText().toString().length()>100){
                return;
            }
        if (IMStringUtils.isNullOrEmpty(et_question.getText().toString())||IMStringUtils.isNullOrEmpty(et_answer.getText().toString())){
              IMUtils.showToast("问题答案不能为空");
          }else{
              //保存数据到接口
              if (isedit) {
                  // Stays disabled until handler gets the reply, so repeated taps do not send
                  // duplicate requests.
                  btn_save.setEnabled(false);
                  //修改问题库数据
                  if (FROM_INT==1&&mBean!=null){
                      // The intent path uses the bean's id and the bus path uses param.questionId;
                      // both send an empty is_show.
                      ChatWelcomeViewTheadUtils.getInstance().startThead(modifyCorpusQuestion(""+mBean.id,et_question.getText().toString(),et_answer.getText().toString(),""));
                  }else if(FROM_INT==0){
                      ChatWelcomeViewTheadUtils.getInstance().startThead(modifyCorpusQuestion(""+param.questionId,et_question.getText().toString(),et_answer.getText().toString(),""));
                  }
              } else {
                  btn_save.setEnabled(false);
                  //调用接口添加数据
                  ChatWelcomeViewTheadUtils.getInstance().startThead(addCorpusQuestion());
              }
          }
        }else if (v.getId()==R.id.tv_editor){//编辑模板
            ShowPop();
        }
    }

    /**
     * 展示模板信息
     */
    private void ShowPop() {
        //关闭软键盘
        IMUtils.hideSoftKeyBoard(this);
        // The keyboard is hidden first so it does not cover the bottom popup. Nothing opens
        // without templates. A chosen template replaces the answer text and passes through the
        // 1000 character watcher.
        if (templatelist!=null&&templatelist.size()>0){
            ChoosePop = new ChatWelcomeViewChoosePopWindow(this, templatelist, "备选答案", new ChatWelcomeViewChoosePopWindow.Callback() {
                @Override
                public void settemplate(String Template) {
                    et_answer.setText(Template);
                }
            });
            ChoosePop.showAtLocation(fl_parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 添加问题库数据
     * @return
     */
    private Runnable addCorpusQuestion(){
        // The text is read when the runnable runs, not when it is built. An exception still sends
        // the message code with no object, so handler shows the failure and re-enables save.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    QuestionsAndAnswerInfo info = ChatHttpApi.addCorpusQuestion(et_question.getText().toString(), et_answer.getText().toString());
                    Message message = handler.obtainMessage();
                    message.obj=info;
                    message.what=ADD_CORPUS_QUESTION_S;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ADD_CORPUS_QUESTION_S);
                }
            }
        };
        return runnable;
    }

    /**
     * 修改问答库数据方法
     * @param questions_id 问题id
     * @param questions 提问
     * @param answers 回答
     * @param is_show 前端页面上是否展示问题
     * @return
     */
    private Runnable modifyCorpusQuestion(final String questions_id, final String questions, final String answers, final String is_show){
        // Works like addCorpusQuestion, but tags the reply MODIFY_CORPUS_QUESTION_ and uses final
        // arguments captured when save was tapped.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ProblemListInfo info = ChatHttpApi.modifyCorpusQuestion(questions_id, questions, answers, is_show);
                    Message message = handler.obtainMessage();
                    message.obj=info;
                    message.what=MODIFY_CORPUS_QUESTION_;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MODIFY_CORPUS_QUESTION_);
                }
            }
        };
        return runnable;
    }
}
