/*
 * Binds AlbumFile entries into a RecyclerView of previews loaded with Glide. A video item shows
 * the extra iv_video view and loads its image through ChatFileUtils.uriFromFile. A picture hides
 * that view and loads the raw path with a placeholder and error drawable. Taps on the image go to
 * onItemClick and taps on the video view go to playVideo, each with the item's position.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.kernel.entity.AlbumFile;
import com.im.kernel.utils.ChatFileUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

public class AlbumFileDetailAdapter extends RecyclerView.Adapter<AlbumFileDetailAdapter.Holder> {
    ArrayList<AlbumFile> list;
    AlbumFileDetailClickListener listener;

    public AlbumFileDetailAdapter(ArrayList<AlbumFile> list, AlbumFileDetailClickListener listener) {
        this.list = list;
        this.listener = listener;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.zxchat_item_select_album_detail, parent,
                        false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        public Holder(View view) {
            super(view);
        }

        public void bind(int position) {
            // The views are looked up on every bind instead of being kept in the holder.
            ImageView ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            View ivVideo = itemView.findViewById(R.id.iv_video);
            if (list.get(position).isVideo) {
                ivVideo.setVisibility(View.VISIBLE);
                Glide.with(ivPic.getContext())
                        .load(ChatFileUtils.uriFromFile(new File(list.get(position).getPath())))
                        .into(ivPic);
            } else {
                ivVideo.setVisibility(View.GONE);
                Glide.with(ivPic.getContext())
                        .load(list.get(position).getPath())
                        .placeholder(R.drawable.zxchat_newicon_loadpic)
                        .error(R.drawable.zxchat_newicon_loadpic)
                        .into(ivPic);
            }

            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            // Set for every item, but a GONE view receives no touches, so playVideo is only
            // reached for video items.
            ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.playVideo(position);
                }
            });
        }

    }

    /**
     * Both callbacks receive the position captured when the item was bound.
     */
    public interface AlbumFileDetailClickListener {
        void onItemClick(int position);

        void playVideo(int position);
    }
}
