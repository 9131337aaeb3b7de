/*
 * Feeds emoji expressions to a RecyclerView and shows each one from its local file when present,
 * or else from its URL. The item count is padded past the data with blank cells, which show no
 * image and ignore taps. Tapping a real emoji appends its description to the text taken from
 * IMExpressionView.CallBack and hands the result back through onEmojiEdit. It then stamps the
 * entity's sort field with the click time and saves it through the expression database manager.
 */
package com.im.kernel.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.core.entity.ExpressionEntity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.widget.IMExpressionView;
import com.im.kernel.widget.SquareImageView;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

public class IMEmojiAdapter extends RecyclerView.Adapter<IMEmojiAdapter.ExpressionHolder> {
    ArrayList<ExpressionEntity> emoji_info;
    IMExpressionView.CallBack callBack;

    public IMEmojiAdapter(IMExpressionView.CallBack callBack, ArrayList<ExpressionEntity> emoji_info) {
        this.callBack = callBack;
        this.emoji_info = emoji_info;
    }

    @NonNull
    @Override
    public ExpressionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_expressions_item, parent, false);
        return new ExpressionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpressionHolder holder, int position) {
        holder.onbind(position);
    }

    @Override
    public int getItemCount() {
        // Rounds the count up to a multiple of 7, then adds 14 blank cells. For example, 20 emoji
        // give 21 + 14 = 35 items, and 21 emoji also give 35.
        int count = emoji_info.size();
        int c = count % 7;
        return c == 0 ? count + 14 : count - c + 21;
    }

    class ExpressionHolder extends RecyclerView.ViewHolder{
        SquareImageView imageView;

        public ExpressionHolder(View itemView){
            super(itemView);
            imageView = (SquareImageView) itemView.findViewById(R.id.iv_expression);
        }

        public void onbind(int position) {
            // Positions at or beyond the data size are padding cells.
            if (position < emoji_info.size()) {
                if(!IMStringUtils.isNullOrEmpty(emoji_info.get(position).imagepath)){
                    File file = new File(emoji_info.get(position).imagepath);
                    if (file.exists()) {
                        Uri uri = ChatFileUtils.uriFromFile(file);
                        setImage(imageView, uri.toString());
                    }else {
                        setImage(imageView, emoji_info.get(position).imageurl);
                    }
                }else {
                    setImage(imageView, emoji_info.get(position).imageurl);
                }
            } else {
                // Clearing the Glide request first stops a pending load for an emoji previously
                // bound here from refilling this blank cell.
                Glide.with(imageView.getContext()).clear(imageView);
                imageView.setImageBitmap(null);
            }
            // A new listener on each bind keeps the captured position in step with the recycled
            // holder.
            itemView.setOnClickListener(new OnClick(position));
        }

        private void setImage(final ImageView image, String url) {
            Glide.with(image.getContext()).asBitmap().load(url).into(image);
        }

        private class OnClick implements View.OnClickListener {
            int position;

            OnClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if(position<emoji_info.size()){
                    // The edit text is read at tap time, so the description is appended to
                    // whatever the field holds at that moment.
                    String content = callBack.getEditContent() + emoji_info.get(position).description;
                    callBack.onEmojiEdit(content);

                    // The click time is written to the entity inside emoji_info and then
                    // persisted.
                    emoji_info.get(position).sort = System.currentTimeMillis();
                    ChatManager.getInstance().getExpressionDbManager().updateExpressionPosition(emoji_info.get(position));
                }
            }
        }
    }
}
