/*
 * Lays out expression images with captions in a RecyclerView, padded with blank cells so the count
 * ends on a multiple of 4. Entities whose packageid is "101" belong to the custom package. In that
 * package the first cell shows a fixed add icon, and the other cells show their picture with no
 * caption and also respond to long presses. Other packages show the picture with its description.
 * Taps forward the entity to onGifSend and long presses to onGifLongClick on
 * IMExpressionView.CallBack, while blank cells drop every listener.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.core.entity.ExpressionEntity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.widget.IMExpressionView;
import com.im.kernel.widget.SquareImageView;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

public class IMExpressionAdapter extends RecyclerView.Adapter<IMExpressionAdapter.ExpressionHolder> {
    private ArrayList<ExpressionEntity> list;
    private IMExpressionView.CallBack callBack;

    public IMExpressionAdapter(ArrayList<ExpressionEntity> list, IMExpressionView.CallBack callBack) {
        this.list = list;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ExpressionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_expressions_item_gif, parent, false);
        return new ExpressionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpressionHolder holder,int position) {
        holder.onbind(position);
    }

    @Override
    public int getItemCount() {
        // Rounds up to a multiple of 4 and adds 4 more. For example, 4 items give 8, and 5 items
        // give 4 + 8 = 12.
        int count = list.size();
        int c = count % 4;
        return c == 0 ? count + 4 : count - c + 8;
    }

    class ExpressionHolder extends RecyclerView.ViewHolder {
        SquareImageView imageView;
        TextView tv_description;

        public ExpressionHolder(View itemView){
            super(itemView);
            imageView = (SquareImageView) itemView.findViewById(R.id.iv_expression);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
        }

        public void onbind(int position) {
            if (position < list.size()) {
                // Starts from imageurl and swaps in the local file URI only when imagepath is set
                // and that file exists.
                String mImage = list.get(position).imageurl;
                if(!IMStringUtils.isNullOrEmpty(list.get(position).imagepath)){
                    File file = new File(list.get(position).imagepath);
                    if (file.exists()) {
                        mImage = ChatFileUtils.uriFromFile(file).toString();
                    }
                }
                if ("101".equals(list.get(position).packageid)) {
                    // custom expression package, the first item is the add button
                    if (position == 0) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // No real URL is loaded here; the add icon is supplied as the placeholder
                        // drawable.
                        setImage(imageView, "", R.drawable.zxchat_newicon_add_custom_expression);
                        // Cleared because this holder may earlier have been bound to a custom item
                        // that carried a long-press listener.
                        imageView.setOnLongClickListener(null);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        setImage(imageView, mImage, R.drawable.zxchat_newicon_loadpic);
                        imageView.setOnLongClickListener(new OnLongClick(position));
                    }
                    tv_description.setVisibility(View.GONE);
                    // Custom items take taps on the image view, while other packages take them on
                    // the whole item view.
                    imageView.setOnClickListener(new OnClick(position));
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    setImage(imageView, mImage, R.drawable.im_placehold_expression);
                    tv_description.setVisibility(View.VISIBLE);
                    tv_description.setText(list.get(position).description);
                    itemView.setOnClickListener(new OnClick(position));
                }
            } else {
                // Padding cells reset the caption, the image and all three listeners, because a
                // recycled holder may still carry them from a real entity.
                tv_description.setVisibility(View.GONE);
                Glide.with(imageView.getContext()).clear(imageView);
                imageView.setImageBitmap(null);
                itemView.setOnClickListener(null);
                imageView.setOnClickListener(null);
                imageView.setOnLongClickListener(null);
            }

        }

        private void setImage(final ImageView image, String url, int placehold) {
            Glide.with(image.getContext()).asBitmap().load(url).placeholder(placehold).into(image);
        }

        private class OnClick implements View.OnClickListener {
            int position;

            OnClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Re-checks the bound position against the list size at tap time.
                if(position<list.size()){
                    callBack.onGifSend(list.get(position));
                }
            }
        }

        private class OnLongClick implements View.OnLongClickListener {
            int position;

            OnLongClick(int position) {
                this.position = position;
            }

            @Override
            public boolean onLongClick(View view) {
                if(position<list.size()){
                    // Returning true consumes the long press, so no ordinary click follows it.
                    callBack.onGifLongClick(list.get(position), view);
                    return true;
                }else {
                    return false;
                }
            }
        }
    }
}
