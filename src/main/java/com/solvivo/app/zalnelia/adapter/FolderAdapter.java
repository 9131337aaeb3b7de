/*
 * Shows each album folder as a row with its cover, name and item count, and reports a tapped
 * folder to the registered listener. Counts and covers are worked out on every bind from the
 * folder's current image list. Both the context and the folder list are kept as passed in, and a
 * null folder list shows no rows.
 */
package com.solvivo.app.zalnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.ImageBucket;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;

import java.util.List;

/**
 * The picker's album folders: the first picture, the name and the count of each; a tap picks the folder.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
    public interface OnFolderSelectListener {
        void OnFolderSelect(ImageBucket folder);
    }

    private final Context mContext;
    private final List<ImageBucket> folders;
    private OnFolderSelectListener listener;

    public FolderAdapter(Context context, List<ImageBucket> folders) {
        mContext = context;
        this.folders = folders;
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(mContext).inflate(R.layout.df_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        final ImageBucket folder = folders.get(position);
        // A folder whose image list is null counts as empty instead of throwing.
        int count = folder.imageList == null ? 0 : folder.imageList.size();
        holder.tv_folder_name.setText(folder.bucketName);
        // Appending "" makes the count a string, because TextView.setText(int) would read the
        // number as a string resource id.
        holder.tv_folder_count.setText(count + "");
        LoaderImageExpandUtil.displayImage(mContext, count > 0 ? "file://" + folder.imageList.get(0).path : null,
                holder.iv_folder, R.drawable.df_loading_bg);
        // The listener is set again on each bind so that the final folder it captures always
        // matches the row's current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnFolderSelect(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    class FolderHolder extends RecyclerView.ViewHolder {
        ImageView iv_folder;
        TextView tv_folder_name;
        TextView tv_folder_count;

        FolderHolder(View view) {
            super(view);
            iv_folder = view.findViewById(R.id.iv_folder);
            tv_folder_name = view.findViewById(R.id.tv_folder_name);
            tv_folder_count = view.findViewById(R.id.tv_folder_count);
        }
    }
}
