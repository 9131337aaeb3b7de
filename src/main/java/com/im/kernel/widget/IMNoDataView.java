/*
 * Empty-state placeholder: a LinearLayout that inflates an icon-and-tip layout into itself and
 * fills both from the chat skin, so it is usable without further setup. Every constructor runs
 * initView, after which setTips and setImageRes can replace the skin defaults.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.im.kernel.comment.manage.ChatManager;
import com.im.skin.R;

public class IMNoDataView extends LinearLayout {
    TextView tv_tips;
    ImageView iv_icon;

    public IMNoDataView(Context context) {
        super(context);
        initView(context);
    }

    public IMNoDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IMNoDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout as children of this view, so v is this
        // view and the lookups below search its new children.
        View v = inflater.inflate(R.layout.im_no_data_view, this);
        tv_tips = v.findViewById(R.id.tv_tips);
        iv_icon = v.findViewById(R.id.iv_icon);

        tv_tips.setText(ChatManager.getInstance().getSkin().getSkinGlobal().noDataViewTipsContent());
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse,
        // which would fail construction of the view.
        tv_tips.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().noDataViewTipsTextColor()));
        iv_icon.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().noDataViewImgResId());
    }

    /**
     * 设置提示
     */
    public void setTips(String tips) {
        tv_tips.setText(tips);
    }

    /**
     * 设置图标
     */
    public void setImageRes(int resId) {
        iv_icon.setImageResource(resId);
    }
}
