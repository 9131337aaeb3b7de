/*
 * Shows a bar of selected image thumbnails in a horizontal list, with a count label and a commit
 * button. Callers push the current selection through update, which rebinds the adapter, refreshes
 * the label, scrolls to the last thumbnail and shows or hides the bar. Tapping a thumbnail's
 * delete area passes that item to the deletion listener. Tapping the commit area passes the list
 * last given to update to the commit listener. Neither listener call is null-checked, so both
 * listeners must be set before the user can tap.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.adapter.BaseListAdapter;
import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;

import java.util.ArrayList;
import java.util.List;

public class PicPreView extends RelativeLayout {

    private Context mContext;
    private LinearLayout ll_preview;
    private TextView tv_pic_num;
    private LinearLayout ll_commit;
    private HorizontalListViewNew hl_preview;
    private PicListAdapter adapter;
    private ArrayList<DFImageItem> picList;
    /**
     * Used only as the denominator of the count label; it does not limit how many items the list
     * holds.
     */
    private int maxNum = 9;
    private OnCommitListenter mOnCommitListener;
    private OnSmallPreviewPicDelListenter mSmallPreviewPicDelListener;

    public PicPreView(Context context) {
        super(context);
        mContext = context;
        initViews();
        initData();
        registListners();
    }

    public PicPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        initData();
        registListners();
    }

    public PicPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
        initData();
        registListners();
    }

    private void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.df_select_pics_preview, this, true);
        ll_preview = (LinearLayout) findViewById(R.id.ll_preview);
        ll_commit = (LinearLayout) findViewById(R.id.ll_commit);
        tv_pic_num = (TextView) findViewById(R.id.tv_pic_num);
        hl_preview = (HorizontalListViewNew) findViewById(R.id.hl_preview);
    }

    private void initData() {
        picList = new ArrayList<DFImageItem>();
        // The adapter starts bound to an empty list, so the bar has nothing to show until update
        // is called.
        adapter = new PicListAdapter(mContext, picList);
        hl_preview.setAdapter(adapter);
    }

    private void registListners() {
        ll_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same list reference last given to update, or the initial empty list
                // if update has not been called.
                mOnCommitListener.commit(picList);
            }
        });
    }

    /**
     * The label shows the new limit only after the next update call.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void update(ArrayList<DFImageItem> list) {
        picList = list;
        adapter.update(list);
        // For example, three items with the default limit of 9 produce the label "3/9".
        tv_pic_num.setText(list.size() + "/" + maxNum);
        if (list.size() > 0) {
            // Scrolls to the last thumbnail so the newest selection is visible; an empty list
            // hides the whole bar instead.
            hl_preview.setToTheEnd(list.size() - 1);
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setOnSmallPreviewPicDelListener(final OnSmallPreviewPicDelListenter listener) {
        mSmallPreviewPicDelListener = listener;
    }

    public void setOnCommitListener(final OnCommitListenter listener) {
        mOnCommitListener = listener;
    }

    public interface OnSmallPreviewPicDelListenter {
        public void onSmallPreviewPicDel(final DFImageItem deleted);
    }

    public interface OnCommitListenter {
        public void commit(final ArrayList<DFImageItem> picList);
    }

    public class PicListAdapter extends BaseListAdapter<DFImageItem> {

        public PicListAdapter(Context context, List<DFImageItem> list) {
            super(context, list);
        }

        @Override
        protected View getItemView(final View convertView, final int position) {
            Holder holder = null;
            View view = null;
            // The path is read on every bind, whether the row is new or recycled.
            final String path = mValues.get(position).path;
            if (convertView == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.df_select_pic_small_pre, null);
                holder.iv_pic_small = (ImageView) view.findViewById(R.id.iv_pic_small);
                holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                holder.rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) convertView.getTag();
            }

            // The handler is reassigned on each bind so that a recycled row reports the item at
            // its current position; the item is looked up only when the click happens.
            holder.rl_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSmallPreviewPicDelListener.onSmallPreviewPicDel(mValues.get(position));
                }
            });
            LoaderImageExpandUtil.displayImage(mContext, "file://" + path, holder.iv_pic_small, R.drawable.df_image_loding);

            return view;
        }

        /**
         * Caches the row's child views in the row tag, so recycled rows skip findViewById.
         */
        class Holder {
            ImageView iv_pic_small;
            ImageView iv_delete;
            RelativeLayout rl_delete;
        }
    }
}
