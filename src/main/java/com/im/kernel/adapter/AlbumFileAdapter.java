/*
 * Binds a list of AlbumFile entries into a RecyclerView grid of square thumbnails, each side
 * itemwidth pixels, loaded with Glide from the file path. The mode passed to the constructor
 * decides what each cell shows: pictures only, videos with their duration label, or a mix where
 * each item's isVideo flag picks the video or picture layout. A select icon reflects each item's
 * checked state, and taps are reported back by position through AlbumFileClickListener. The caller
 * owns the list and the checked flags, and this adapter only reads them.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.AlbumFile;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片视频预览
 */
public class AlbumFileAdapter extends RecyclerView.Adapter<AlbumFileAdapter.Holder> {
    /**
     * Only the mixed mode is public, while the picture (0) and video (1) modes are private, even
     * though the constructor accepts any int as the mode.
     */
    public static final int TYPE_ALL = 2;
    private static final int TYPE_PIC = 0;
    private static final int TYPE_VIDEO = 1;
    private int type = TYPE_ALL;
    ArrayList<AlbumFile> list;
    Context context;
    LayoutInflater inflater;
    /**
     * Width and height in pixels given to each thumbnail, set once per holder in its constructor.
     */
    int itemwidth;
    private AlbumFileClickListener listener;

    public AlbumFileAdapter(ArrayList<AlbumFile> list, Context ctx, int tp, AlbumFileClickListener listener, int itemwidth) {
        this.list = list;
        this.context = ctx;
        this.inflater = LayoutInflater.from(context);
        this.itemwidth = itemwidth;
        this.type = tp;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zxchat_select_picture_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView ivMain; // 主页面图片
        ImageView ivSelect; // 选中状态图片
        TextView tv_time, // 时间
                tv_size; // 大小

        public Holder(View itemView) {
            super(itemView);
            ivMain = (ImageView) itemView.findViewById(R.id.imageview_ivMain);
            ivSelect = (ImageView) itemView.findViewById(R.id.imageview_ivSelect);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            // The cast requires ivMain's parent in the item layout to be a RelativeLayout, and any
            // other parent throws ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMain.getLayoutParams();
            layoutParams.width = itemwidth;
            layoutParams.height = itemwidth;
            ivMain.setLayoutParams(layoutParams);
        }

        public void bind(int position) {
            // 当前view的tag与新的path相同时，无需重新加载图片
            if (!list.get(position).getPath().equals(ivMain.getTag())) {
                // When the tag matches, this whole block is skipped, so the duration and size
                // labels keep whatever state the holder last had.
                switch (type) {
                    case TYPE_PIC:
                        Glide.with(context)
                                .load(ChatFileUtils.uriFromFile(new File(list.get(position).getPath())))
                                .into(ivMain);
                        tv_time.setVisibility(View.GONE);
                        tv_size.setVisibility(View.GONE);
                        break;
                    case TYPE_VIDEO:
                        Glide.with(context)
                                .load(ChatFileUtils.uriFromFile(new File(list.get(position).getPath())))
                                .into(ivMain);
                        tv_time.setVisibility(View.VISIBLE);
                        // The stored duration is divided by 1000 before IMUtils.convertDuration
                        // formats it.
                        tv_time.setText(IMUtils.convertDuration(list.get(position).getDuration() / 1000));
                        tv_size.setVisibility(View.GONE);
                        break;
                    // Reached for TYPE_ALL and also for any mode value other than 0 or 1.
                    default: // ALL
                        if (list.get(position).isVideo) {
                            Glide.with(context)
                                    .load(ChatFileUtils.uriFromFile(new File(list.get(position).getPath())))
                                    .into(ivMain);
                            tv_time.setVisibility(View.VISIBLE);
                            tv_time.setText(IMUtils.convertDuration(list.get(position).getDuration() / 1000));
                            tv_size.setVisibility(View.GONE);
                        } else {
                            Glide.with(context)
                                    .load(ChatFileUtils.uriFromFile(new File(list.get(position).getPath())))
                                    .into(ivMain);
                            tv_time.setVisibility(View.GONE);
                            tv_size.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            // Runs on every bind, outside the tag check, so a change to an item's checked flag
            // shows once the item is rebound.
            if (list.get(position).isChecked()) {
                ivSelect.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getAlbumSelectedResId());
            } else {
                ivSelect.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getAlbumUnSelectedResId());
            }
            // In video-only mode the select icon gets no click listener, so onSelectClick is never
            // called.
            if (type == TYPE_ALL || type == TYPE_PIC)
                ivSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectClick(position);
                    }
                });
            // A new listener is created on each bind and captures this bind's position, which is
            // the index passed to onItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

    }

    /**
     * Implemented by the caller, and both methods receive the adapter position of the tapped item.
     */
    public interface AlbumFileClickListener {
        void onSelectClick(int position);  //点击选中

        void onItemClick(int position); // 点击主图
    }
}
