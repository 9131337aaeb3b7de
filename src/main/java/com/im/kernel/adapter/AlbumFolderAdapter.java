/*
 * Backs a ListView of album folders, where each row shows the folder's first file as a thumbnail,
 * the folder name, and the file count in parentheses. Rows are recycled through a Holder stored in
 * the view's tag.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.kernel.entity.AlbumFolder;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 图片视频文件夹预览Adapter
 */
public class AlbumFolderAdapter extends BaseAdapter {
    ArrayList<AlbumFolder> list;
    LayoutInflater inflater;
    Context context;

    public AlbumFolderAdapter(ArrayList<AlbumFolder> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflated with a null parent, so layout parameters set on the layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.zxchat_item_select_album, null);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ImageUtils.displayImage(context, "file://" + list.get(position).getAlbumFiles().get(0).getPath(), holder.iv_pic, R.drawable.zxchat_newicon_loadpic);

        holder.tv_title.setText(list.get(position).getName());
        // A folder with 12 files shows "(12)".
        holder.tv_count.setText("(" + list.get(position).getAlbumFiles().size() + ")");
        return convertView;
    }

    private class Holder {
        ImageView iv_pic; // 第一个图片缩略图
        TextView tv_title, //相册名称
                tv_count; // 多少个图片
    }
}
