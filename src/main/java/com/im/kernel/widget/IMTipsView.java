/*
 * Builds a dismissible help tip: the constructor inflates the layout, shows the tip bar only when
 * a help URL is configured and the "showtips" preference is still true, and turns part of the tip
 * text into a link to the help page. Closing the tip or opening the help both write "showtips" as
 * false, so the bar stays hidden in every later instance.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.activity.ChatSettingHelpWebActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

/**
 * 功能：统一处理IMTipsView的添加与隐藏
 */

public class IMTipsView extends LinearLayout {

    TextView tv_tips;
    View iv_close;
    View ll_tips;
    private String helpurl;

    public IMTipsView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.im_view_tips,this);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        iv_close = view.findViewById(R.id.iv_close);
        ll_tips = view.findViewById(R.id.ll_tips);
        helpurl = ChatManager.getInstance().getImuiConfigs().getHelpWapUrl();
        // The preference defaults to true, so the tip shows until the user closes it or opens
        // help; an empty or null help URL hides it regardless of the flag.
        if(!IMStringUtils.isNullOrEmpty(helpurl) && new SharedPreferencesUtils(getContext()).PreferenceGetBoolean("showtips",true)){
            ll_tips.setVisibility(VISIBLE);
            iv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.iv_close) {
                        new SharedPreferencesUtils(getContext()).PreferenceSetBoolean("showtips",false);//记录用户关闭
                        ll_tips.setVisibility(GONE);
                    }
                }
            });
        }else{
            ll_tips.setVisibility(GONE);
        }
        String content = "如果遇到收不到消息或收消息无提醒等情况，请点击右上角加号查看消息设置帮助";
        // Indices 30 and 36 are passed to spanStringWithColor as the colored, clickable range of
        // content, so they must be adjusted whenever the text changes.
        IMStringUtils.spanStringWithColor(tv_tips,content, 30,36, Color.parseColor("#0875E7"),new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toHelper();
            }
        });
    }

    /**
     * 跳转到消息设置帮助
     */
    private void toHelper(){
        // helpurl is read once in the constructor; the extras give the help web page its title and
        // the URL to load.
        Intent intent = new Intent(getContext(),ChatSettingHelpWebActivity.class);
        intent.putExtra("chatTitle","消息设置帮助");
        intent.putExtra("chatCommonUrl",helpurl);
        IMUtils.startActivityWithAnim(getContext(),intent);
        new SharedPreferencesUtils(getContext()).PreferenceSetBoolean("showtips",false);//记录用户点击打开帮助，隐藏提示
        ll_tips.setVisibility(GONE);
    }
}
