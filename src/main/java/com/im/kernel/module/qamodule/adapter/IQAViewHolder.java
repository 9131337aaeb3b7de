/*
 * Row holder contract: init resets the message container, and initView fills the row from a bean.
 */
package com.im.kernel.module.qamodule.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.im.kernel.module.qamodule.bean.QADataBean;

public interface IQAViewHolder {

    void init(LinearLayout ll_message);

    void initView(View holder, LinearLayout item, QADataBean bean, int position);

}
