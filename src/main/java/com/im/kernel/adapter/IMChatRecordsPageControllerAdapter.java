/*
 * Renders page titles as a row of tabs. The selected tab gets dark bold text and a visible
 * underline in the skin's text colour; the others get grey normal text with the underline hidden.
 * Taps are reported by position through Callback. setSelection only stores the index, so the
 * highlight moves once rows are bound again.
 */
package com.im.kernel.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

public class IMChatRecordsPageControllerAdapter extends RecyclerView.Adapter<IMChatRecordsPageControllerAdapter.Holder> {
    private String[] titles;
    private Callback callback;
    /**
     * Starts at 0, so the first tab is highlighted until setSelection changes it; each bind
     * compares it with the row position.
     */
    private int selection = 0;

    public IMChatRecordsPageControllerAdapter(String[] titles, Callback callback) {
        this.titles = titles;
        this.callback = callback;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_records_page_controller, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The selection is passed on every bind rather than stored in the holder, so each rebind
        // works out the highlight again.
        holder.bind(titles[position], position, selection, callback);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tv_page_title;
        View v_line, ll_line;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_page_title = itemView.findViewById(R.id.tv_page_title);
            ll_line = itemView.findViewById(R.id.ll_line);
            v_line = itemView.findViewById(R.id.v_line);
        }

        public void bind(String title, final int position, int selection, final Callback callback) {
            tv_page_title.setText(title);
            // Both branches set the colour, typeface and underline visibility, because holders are
            // recycled. A holder first bound as selected and later rebound at another position is
            // reset to grey text with no underline.
            if (position == selection) {
                tv_page_title.setTextColor(Color.parseColor("#FF0E131A"));
                tv_page_title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                ll_line.setVisibility(View.VISIBLE);
                int color = Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
                // The underline colour is taken from the current skin at bind time, so a skin
                // change shows up on the next bind.
                v_line.setBackgroundColor(color);
            } else {
                tv_page_title.setTextColor(Color.parseColor("#FF5F626A"));
                tv_page_title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                ll_line.setVisibility(View.GONE);
            }
            // A new listener is made on each bind so it reports the position this holder currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(position);
                }
            });
        }
    }

    public interface Callback {
        void onClick(int position);
    }

}
