/*
 * Lays out LiveLabelItem tags as chips inside a RelativeLayout, placing each child by left and top
 * margins like a flow layout. Each chip is measured at its natural size and appended to the
 * current row. It moves to a new row when the row would pass maxLineWidth, and only the first two
 * rows are added as children. setMultiTextViews builds plain TextViews. setTextViews inflates a
 * chip layout that can also show an image for four keyword tag types.
 */
package com.solvivo.app.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;

import live.module.core.data.model.ClickItem;
import live.module.core.data.model.LiveLabelItem;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class LiveMultipleTextView extends RelativeLayout {

    int screenWidth;
    private Context context;
    private int maxLineWidth;
    //水平间距
    private int horizontalGap = 17;
    //垂直间距
    private int verticalGap;

    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int backgroundRes = R.drawable.living_main_tag_background;

    public LiveMultipleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // maxLineWidth is half the screen after three 10dp gaps, less 20dp, e.g. 1080 px at
        // density 3: (1080 - 90) / 2 - 60 = 435 px.
        maxLineWidth = screenWidth - StringUtils2.dip2px(10) * 3;
        maxLineWidth = maxLineWidth / 2;
        maxLineWidth = maxLineWidth - StringUtils2.dip2px(10) * 2;
        // The initial 17 is replaced here by 10dp in pixels.
        horizontalGap = StringUtils2.dpToPx(context, 10);
        verticalGap = StringUtils2.dpToPx(context, 5);
        paddingLeft = StringUtils2.dip2px(4);
        paddingTop = StringUtils2.dip2px(2);
        paddingRight = StringUtils2.dip2px(4);
        paddingBottom = StringUtils2.dip2px(2);
    }

    public void setMultiTextViews(ArrayList<LiveLabelItem> texts) {
        // Null or empty input returns early and leaves any chips already shown.
        if (texts == null || texts.size() == 0) {
            return;
        }
        if (getChildCount() > 0) {
            removeAllViews();
        }

        TextView textView;
        int widthSize = 0;
        int heightSize = 0;
        //行数
        int line = 0;

        //使用SparseArray 稀疏数组 <key,value>
        SparseArray<List<TextView>> textViews = new SparseArray<>();
        // Maps row index to its chips. Every row from 0 to line gets a list when it is opened, so
        // the lookups in the final loop always find one.
        List<TextView> views = new ArrayList<TextView>();
        textViews.put(line, views);

        for (int i = 0; i < texts.size(); i++) {
            LiveLabelItem tag = texts.get(i);
            textView = new TextView(context);

            textView.setBackgroundResource(backgroundRes);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            textView.setSingleLine();
            textView.setTextSize(11);
            textView.setTextColor(context.getResources().getColor(R.color.gray2_live));

            // Label text falls back from type to housenames to keyword, taking the first non-empty
            // one.
            if (!StringUtils2.isEmpty(tag.type)) {
                textView.setText(tag.type);
            } else if (!StringUtils2.isEmpty(tag.housenames)) {
                textView.setText(tag.housenames);
            } else {
                textView.setText(tag.keyword);
            }

            // UNSPECIFIED lets the single-line chip report its full text width, which the wrap
            // check compares against maxLineWidth.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            //读取布局的高度和宽度
            int height = textView.getMeasuredHeight();
            int width = textView.getMeasuredWidth();

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            //边界 行数加一
            if (widthSize > 0 && widthSize + width > maxLineWidth) {
                // A new row opens only when widthSize > 0, so every row holds at least one chip,
                // even one wider than maxLineWidth. widthSize already includes a trailing gap:
                // with maxLineWidth 435 and gap 30, chips of 200 and 180 go at 0 and 230, leaving
                // widthSize 440, so a 50 px chip starts a new row. The new row's top adds the
                // current chip's height, not the tallest one on the previous row.
                line++;
                heightSize = heightSize + height + verticalGap;
                widthSize = 0;
                textViews.put(line, new ArrayList<TextView>());
            }

            params.leftMargin = widthSize;
            params.topMargin = heightSize;
            widthSize = widthSize + width + horizontalGap;
            textView.setLayoutParams(params);
            List<TextView> tvs = textViews.get(line);
            tvs.add(textView);
        }

        //最多显示两行
        for (int i = 0; i <= line; i++) {
            // Rows beyond the second are built and placed but never added, so at most two rows
            // show.
            List<TextView> tvs = textViews.get(i);
            for (int j = 0; j < textViews.get(i).size(); j++) {
                if (i < 2) {
                    addView(tvs.get(j));
                }
            }
        }
    }

    public void setTextViewsWithClick(List<ClickItem> texts) {

    }

    public void setTextViews(ArrayList<LiveLabelItem> texts) {
        if (texts == null || texts.size() == 0) {
            return;
        }
        if (getChildCount() > 0) {
            removeAllViews();
        }
        View contentView;
        //行数
        int line = 0;
        //使用SparseArray 稀疏数组 <key,value>
        SparseArray<List<View>> textViews = new SparseArray<>();
        List<View> views = new ArrayList<View>();
        textViews.put(line, views);

        int widthSize = 0;
        int heightSize = 0;
        for (int i = 0; i < texts.size(); i++) {
            LiveLabelItem tag = texts.get(i);
            contentView = LayoutInflater.from(context).inflate(R.layout.view_live_card_tag_sub, null, true);
            TextView mTvTag = contentView.findViewById(R.id.tv_tag);
            ImageView mIvFlag = contentView.findViewById(R.id.iv_flag);
            LinearLayout llContent = contentView.findViewById(R.id.ll_content);

            llContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.living_main_tag_background));
            mIvFlag.setVisibility(GONE);
            mTvTag.setTextColor(context.getResources().getColor(R.color.gray2_live));
            // These four types show keyword with an image loaded from lableImage. The first two
            // and the last two each get their own text color and background.
            if ("fixedTxtAndpic".equals(tag.type) || ("paiTxtAndPic".equals(tag.type)) || ("miaoshaTxtAndPic".equals(tag.type)) || ("pintuanTxtAndPic".equals(tag.type))) {
                mTvTag.setText(tag.keyword);
                ImageLoader3.loadImage(tag.lableImage, mIvFlag, R.drawable.living_bg_transparent);
                mIvFlag.setVisibility(VISIBLE);

                if ("fixedTxtAndpic".equals(tag.type) || ("paiTxtAndPic".equals(tag.type))) {
                    mTvTag.setTextColor(Color.parseColor("#2183FE"));
                    llContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_txt_bg));
                } else {
                    mTvTag.setTextColor(Color.parseColor("#FFFE5775"));
                    llContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pintuan_txt_bg));

                }

            } else {
                // Other types use the same text fallback as setMultiTextViews on the default gray
                // background.
                if (!StringUtils2.isEmpty(tag.type)) {
                    mTvTag.setText(tag.type);
                } else if (!StringUtils2.isEmpty(tag.housenames)) {
                    mTvTag.setText(tag.housenames);
                } else {
                    mTvTag.setText(tag.keyword);
                }
            }

            // Measured as a whole, so the flag image counts toward the chip width when visible.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            //读取布局的高度和宽度
            int height = contentView.getMeasuredHeight();
            int width = contentView.getMeasuredWidth();

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            //边界 行数加一
            if (widthSize > 0 && widthSize + width > maxLineWidth) {
                line++;
                heightSize = heightSize + height + verticalGap;
                widthSize = 0;
                textViews.put(line, new ArrayList<View>());
            }

            params.leftMargin = widthSize;
            params.topMargin = heightSize;
            widthSize = widthSize + width + horizontalGap;
            contentView.setLayoutParams(params);
            List<View> tvs = textViews.get(line);
            tvs.add(contentView);
        }

        //最多显示两行
        for (int i = 0; i <= line; i++) {
            List<View> tvs = textViews.get(i);
            for (int j = 0; j < textViews.get(i).size(); j++) {
                if (i < 2) {
                    addView(tvs.get(j));
                }
            }
        }
    }
}
