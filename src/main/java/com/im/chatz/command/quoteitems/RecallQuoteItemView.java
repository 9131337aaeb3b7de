/*
 * Shows a placeholder for a quoted message that has been recalled. The content line holds a fixed
 * notice, and the name and time rows are cleared and hidden, so setNameAndTime is not used here.
 * It reuses the plain text quote layout.
 */
package com.im.chatz.command.quoteitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

public class RecallQuoteItemView extends BaseQuoteItemView {

    private TextView tv_quotecontent;
    @Override
    public View initQuote(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.im_quote_item_text,null);
        tv_quotename = root.findViewById(R.id.tv_quotename);
        tv_quotetime = root.findViewById(R.id.tv_quotetime);
        tv_quotecontent = root.findViewById(R.id.tv_quotecontent);
        return root;
    }

    @Override
    public void initChildViewData(IMChat quote) {
        //原显示宽度，按此计算重新布局文本宽度
        final int tvWidth = 207;
        int contentWidth = IMUtils.getTextWidth(13, "引用内容已撤回");
        // The notice's measured width, capped at 207, is treated as dp and converted to pixels.
        contentWidth = IMUtils.dip2px(tv_quotecontent.getContext(),  Math.min(contentWidth,tvWidth));
        IMUtils.setWidth(tv_quotecontent, contentWidth);
        tv_quotecontent.setText("引用内容已撤回");
        //清空并隐藏名称和时间
        tv_quotename.setText("");
        tv_quotetime.setText("");
        tv_quotename.setVisibility(View.GONE);
        tv_quotetime.setVisibility(View.GONE);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        root.setOnLongClickListener(l);
    }
}
