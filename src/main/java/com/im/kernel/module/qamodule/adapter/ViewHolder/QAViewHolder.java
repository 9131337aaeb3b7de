/*
 * Builds and fills one row of the Q&A chat list. The layout is chosen at construction from
 * msgDirection: 0 inflates the right-side question bubble, and any other value inflates the
 * left-side answer bubble. bindData then runs initTime, initHeadIcons and a type-specific builder.
 * Question rows get their text and a resend icon. Answer rows get a welcome line, a numbered menu,
 * or an answer with solved and unsolved feedback. Answer rows clear their message container on
 * every bind, because their builders append child views. Clicks go to the presenter, and feedback
 * clicks also write the status back into the bean, so later binds show the same state.
 */
package com.im.kernel.module.qamodule.adapter.ViewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.module.qamodule.adapter.IQAViewHolder;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.presenter.IQAPresenter;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.NolineColorSpan;
import com.zalnelia.app.R;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QAViewHolder extends BaseQAHolder<QADataBean> implements IQAViewHolder{

    /**
     * Callbacks matching the clicks this row handles: a menu question, the feedback link, and the
     * unsolved and solved buttons.
     */
    public interface  OnItemClickListener{
        /**
         * 问题条目点击以后
         * @param v
         * @param bean
         */
        void onQestionItemClick(View v,QADataBean.ListBean bean);

        /**
         * 点击反馈按钮
         * @param v
         */
        void onFeedbackBtnClick(View v);

        /**
         * 点解未解决按钮
         * @param v
         * @param response 回答内容
         * @param answerId 回答id
         */
        void onUnsolvedBtnClick(View v,String response,String answerId);

        /**
         * 点击已解决
         * @param v
         * @param response 回答内容
         * @param answerId 回答id
         */
        void onSolveBtnClick(View v,String response,String answerId);
    }
    /**
     * 0 for the question layout and 1 for the answer layout, set inside getInflateView while the
     * superclass constructor runs. Because the field has no initializer, that value survives the
     * rest of construction; adding "= 0" would reset it after inflation.
     */
    private int direction;
    /**
     * 问答适配器的点击监听，用于执行所有想执行的点击动作，此处仅用于接口回调
     * 注意：请勿在此处做相关逻辑处理
     */
    private IQAPresenter presenter;

    /**
     * QAAdapter calls this right after construction; the click handlers built in bindData use this
     * reference.
     */
    public void setPresenter(IQAPresenter presenter) {
        this.presenter = presenter;
    }

    public QAViewHolder(List<QADataBean> data, Context context, int position) {
        super(data, context,position);
    }

    @Override
    public View getInflateView(int postion) {
        View hv;
        // Runs from the superclass constructor, when only dataList and context are set. The row's
        // direction is fixed here for the holder's whole life.
        if(dataList.get(postion).msgDirection == 0){
            direction =0;
            //自己的问题
            hv = LayoutInflater.from(context).inflate( R.layout.module_qa_item_text_right, null,false);
        }else{
            direction =1;
            //系统回答
            hv = LayoutInflater.from(context).inflate(R.layout.module_qa_item_text_left,null,false);

        }
        return hv;
    }

    @Override
    public void bindData(int position) {
        // Looked up on every bind, because the holder keeps no references to child views.
        LinearLayout item =(LinearLayout) holderView.findViewById(R.id.qa_list_ll_message);
        item.setVisibility(View.VISIBLE);
        QADataBean bean = dataList.get(position);
        // Only answer rows are cleared, because their builders append child views; question rows
        // only reset their text and icon.
        if(direction ==1 ){
            init(item);
        }

        initView(holderView, item, bean, position);
    }

    @Override
    public void init(LinearLayout ll_message) {

        LinearLayout ll = (LinearLayout)holderView.findViewById(R.id.qa_ll_head_and_content);
        ll.setVisibility(View.VISIBLE);
        holderView.findViewById(R.id.module_qa_item_tips_feedback_unknown).setVisibility(View.GONE);
        ll_message.removeAllViews();

    }

    @Override
    public void initView(View holder, LinearLayout item, QADataBean bean, int position) {
        Context context = item.getContext();
        //初始化时间戳
        initTime(holder,bean,position);

        //初始化头像
        initHeadIcons(holder,bean);
        if(direction == 0 ){
            //初始化问题项
            initQuestionItemViewByData(item, bean);
        }else if(direction == 1){
            //初始化答案项
            if("start".equals(bean.getQatype())){//欢迎语
                // Welcome message: one gray 17sp line showing the bean's text.
                item.addView(getTextView(context,bean.getMessage(), null, context.getResources().getColor(R.color.zxchat_gray_d6), 17));
            }else if("menu".equals(bean.getQatype())){
                //多级菜单项
                initMenuAnswerItemByData(item, bean);

            }else if("answer".equals(bean.getQatype())){
                //初始化答案项
                if (IMStringUtils.isNullOrEmpty( bean.getMessage())) {
                    initEmptyAnswerItemByData(holder, item);
                } else {
                    initAnswerItemByData(item, bean);
                }
            }
        }
    }

    /**
     * 初始化时间戳
     * @param holder
     * @param bean
     * @param position
     */
    private void initTime(View holder,QADataBean bean,int position){
        TextView tv_sendtime = (TextView) holder.findViewById(R.id.qa_list_tv_sendtime);
        // Hidden first so that a recycled view does not keep a stale timestamp.
        tv_sendtime.setVisibility(View.GONE);

        // The first row always shows its time.
        if(position ==0){
            tv_sendtime.setText(Tools.getDate(bean.getMessagetime()));
            tv_sendtime.setVisibility(View.VISIBLE);
        }else{
            int  prevPostion = position-1;
           if(prevPostion >=0 && prevPostion<dataList.size()){
                QADataBean prevBean = dataList.get(prevPostion);
               if(prevBean!=null){
                   // Times must be in yyyy-MM-dd HH:mm:ss; a time that fails to parse keeps the
                   // current clock time.
                   SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                   Date msgDate = new  java.util.Date(System.currentTimeMillis());
                   Date prevDate  = new  java.util.Date(System.currentTimeMillis());
                   try {
                       prevDate = simpleDate.parse(prevBean.getMessagetime());
                       msgDate = simpleDate.parse(bean.getMessagetime());
                   } catch (ParseException e) {
                       e.printStackTrace();
                   }
                   // The time shows only when the two messages are more than 60 seconds apart. For
                   // example, 10:00:00 then 10:01:30 gives 90000 ms and shows it, while 10:00:00
                   // then 10:00:45 gives 45000 ms and keeps it hidden.
                   if(Math.abs(prevDate.getTime()-msgDate.getTime())>60*1000){
                       tv_sendtime.setText(Tools.getDate(bean.getMessagetime()));
                       tv_sendtime.setVisibility(View.VISIBLE);
                   }
               }
           }
        }
    }
    /**
     * 初始化头像
     * @param holder
     * @param bean
     */
    private void initHeadIcons(View holder,QADataBean bean){
        ImageView iv_head_icon = (ImageView) holderView.findViewById(R.id.qa_list_iv_head_icon);
        IMChat imuserInfo = new IMChat();
        imuserInfo.tousername = ChatInit.getImusername() ;

        // Only question rows load the user logo; answer rows keep whatever image their layout
        // defines.
        if(direction == 0){
            String  url = ChatInit.getLogoUrl();
            //加载头像，失败时使用默认头像
            try{
                // A malformed logo URL throws in new URL and is caught, so the image is left
                // unchanged. A failed load shows the configured default avatar.
                Glide.with(context).asBitmap().load(new URL(url)).error(ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId()).into(iv_head_icon);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化问题条目
     * @param item
     * @param bean
     */
    private void initQuestionItemViewByData(LinearLayout item, QADataBean bean){

        TextView textView = (TextView) item.findViewById(R.id.tv_chatcontent);
        textView.setText(bean.getMessage());

        final ImageView iv_resend = (ImageView) holderView.findViewById(R.id.qa_list_iv_fail);
        // Returns early if the layout has no retry icon.
        if(iv_resend==null){
            return;
        }
        // isDeliver -1 marks a failed send; tapping the icon hides it and asks the presenter to
        // resend this bean.
        if(bean.isDeliver == -1){
            //发送失败的提示
            iv_resend.setVisibility(View.VISIBLE);
            iv_resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_resend.setVisibility(View.GONE);
                    presenter.resendQuestion(bean);
                }
            });
        }else{
            iv_resend.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化空答案条目(无答案显示)
     * @param holder
     */
    private void initEmptyAnswerItemByData(View holder, LinearLayout lineitem){
        // Replaces the whole bubble with the tip. Because this is an answer row, init restores
        // both views on the next bind.
        holder.findViewById(R.id.qa_ll_head_and_content).setVisibility(View.GONE);
        holderView.findViewById(R.id.module_qa_item_tips_feedback_unknown).setVisibility(View.VISIBLE);
        TextView unknownView  = (TextView)holderView.findViewById(R.id.module_qa_item_tips_feedback_unknown).findViewById(R.id.module_qa_tv_feedback);
        String startstr = "感谢您的反馈，如果还没有解决问题，可以向我们";
        String endstr = "反馈问题";
        String totalStr =startstr+endstr;
        // Only the last four characters are colored and clickable: the span runs from
        // startstr.length(), which is 22, to totalStr.length(), which is 26.
        IMStringUtils.spanStringWithColor(unknownView
                ,totalStr
                ,startstr.length()
                ,totalStr.length()
                ,context.getResources().getColor(R.color.zxchat_bt_blue)
                , new NolineColorSpan() {
                    @Override
                    public void onClick(View widget) {

                        presenter.jumpToQestionFeedbackActivty(widget.getContext());
                    }
                });
    }

    /**
     * 初始化答案条目
     * @param item
     * @param bean
     */
    private void initAnswerItemByData(final LinearLayout item, final QADataBean bean){
        //回答
       final TextView answer = getTextView(context,bean.getMessage(), null, context.getResources().getColor(R.color.zxchat_gray_d6), 17);
        item.addView(answer);
        // The bean is stored on the answer view, so the feedback callbacks that receive this view
        // can reach it.
        answer.setTag(bean);
        //回答反馈按钮
       final ViewGroup view =(ViewGroup) LayoutInflater.from(context).inflate(R.layout.module_qa_item_tips_feedback, null,false);
        item.addView(view);
        final LinearLayout rl_btns = (LinearLayout) view.findViewById(R.id.module_qa_rl_feedback_btns);
        //未解决按钮
        final TextView unresolveView = (TextView)view.findViewById(R.id.module_qa_tv_feedback_unresolve);
        // Button styling comes from the current skin and is applied on every bind.
        unresolveView.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        //已解决按钮
        final TextView resolveView = (TextView)view.findViewById(R.id.module_qa_tv_feedback_resolve);
        resolveView.setTextColor(Color.parseColor( ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));

        final TextView tips = (TextView)view.findViewById(R.id.module_qa_tv_feedback_tips);

        // status 1 means solved, -1 unsolved, and any other value not yet rated. Rated rows drop
        // the button row and show only the result text.
        if(bean.status ==1){
            //已解决
            tips.setText("谢谢！我们会继续努力！");
            view.removeView(rl_btns);
        }else if(bean.status == -1){
            String startstr1 = "很抱歉没能帮到您，您可以向我们";
            String endstr1 = "反馈问题";
            String totalStr1 =startstr1+endstr1;
            // The link covers characters 15 to 19, the four characters after the 15-character
            // apology.
            IMStringUtils.spanStringWithColor(tips
                    ,totalStr1
                    ,startstr1.length()
                    ,totalStr1.length()
                    ,context.getResources().getColor(R.color.zxchat_bt_blue)
                    , new NolineColorSpan() {
                        @Override
                        public void onClick(View view) {
                           presenter.onFeedbackBtnClick(answer);
                        }
                    });

            view.removeView(rl_btns);
        }
        else{
            tips.setText("以上内容是否解决了您的问题？");
            unresolveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing the status into the bean makes later binds of this row take the -1
                    // branch, so the choice persists while the bean lives.
                    bean.status = -1;
                    presenter.onUnsolvedBtnClick(answer,bean.getMessage(),bean.getId());
                    view.removeView(rl_btns);
                    String startstr1 = "很抱歉没能帮到您，您可以向我们";
                    String endstr1 = "反馈问题";
                    String totalStr1 =startstr1+endstr1;
                    IMStringUtils.spanStringWithColor(tips
                            ,totalStr1
                            ,startstr1.length()
                            ,totalStr1.length()
                            ,context.getResources().getColor(R.color.zxchat_bt_blue)
                            , new NolineColorSpan() {
                                @Override
                                public void onClick(View widget) {
                                    presenter.onFeedbackBtnClick(answer);
                                }
                            });
                }
            });
            resolveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored in the bean so that a rebind takes the solved branch and shows no
                    // buttons.
                    bean.status = 1;
                    presenter.onSolveBtnClick(answer,bean.getMessage(),bean.getId());
                    view.removeView(rl_btns);
                    tips.setText("谢谢！我们会继续努力！");
                }
            });

        }

    }

    /**
     * 初始化多级菜单条目
     * @param item
     * @param bean
     */
    private void initMenuAnswerItemByData(final LinearLayout item,final QADataBean bean){
        final List<QADataBean.ListBean> list = bean.getList();
        // A menu with no entries adds nothing, leaving the container empty after init.
        if(list == null || list.size()==0)return ;

        TextView  typeView = null;
        // Only the first entry's type picks the heading.
        if("question".equals(list.get(0).getType())){
            typeView = getTextView(context, "请选择您的问题", null, context.getResources().getColor(R.color.zxchat_gray_d6), 17);

        }else{
            typeView = getTextView(context, "请选择您咨询的问题类型", null, context.getResources().getColor(R.color.zxchat_gray_d6), 17);
        }
        item.addView(typeView);
        for(int i=0;i<list.size();i++){
            final QADataBean.ListBean listBean = list.get(i);
            // i+1 is added as an integer before it is joined to the string, so the entries read
            // 1、, 2、, 3、 and so on.
            final TextView tv_question = getTextView(context, i+1+"、"+listBean.getContent(), null, context.getResources().getColor(R.color.zxchat_bt_blue), 17);
            tv_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Hands the tapped text view and its menu entry to the presenter.
                   presenter.onQestionItemClick(tv_question,listBean);
                }
            });
            item.addView(tv_question);
        }
    }

    /**
     * 构造一个TextView
     * @param context
     * @param text
     * @param bg
     * @param textColor
     * @param textSize
     * @return
     */
    private TextView getTextView(Context context, String text, Drawable bg, int textColor, int textSize) {
        final TextView textView = new TextView(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitting the
        // text.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        // The size is in scaled pixels, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (bg != null) {
            textView.setBackgroundDrawable(bg);
        }
        textView.setTextColor(textColor);
        textView.setLayoutParams(lp);

        textView.setText(text);
        return textView;
    }
}
