/*
 * Adapter for a row of destination type labels; the count, text, checked state and click handling
 * all come from TypeAdapterListener. Each label shows its type text and reports taps with its
 * position and text. Its look depends on the position and on whether the listener reports search
 * mode.
 */
package com.im.kernel.transmit.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;

public class DestinationTypeAdapter extends RecyclerView.Adapter<DestinationTypeAdapter.TypeHolder> {

    private TypeAdapterListener typeAdapterListener;

    public DestinationTypeAdapter(TypeAdapterListener listener) {
        this.typeAdapterListener = listener;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_transmit_dest_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return typeAdapterListener.getSize();
    }


    public interface TypeAdapterListener {
        int getSize();

        String getType(int position);

        boolean isChecked(int position, String type);

        void onItemClick(int position, String type);

        boolean isSearch();
    }

    protected class TypeHolder extends RecyclerView.ViewHolder {

        TextView tv_type;
        View v_divider;
        View line;

        public TypeHolder(View v) {
            super(v);
            tv_type = itemView.findViewById(R.id.tv_type);
            v_divider = itemView.findViewById(R.id.v_divider);
            line = itemView.findViewById(R.id.line);
        }

        /**
         * The click listener sits on the text view rather than the whole row and captures the
         * position and type read at bind time.
         */
        public void bind(final int position) {
            final String type = typeAdapterListener.getType(position);
            tv_type.setText(type);

            tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeAdapterListener.onItemClick(position, type);
                }
            });

            // Every label except the first gets a leading divider.
            if (position == 0) {
                v_divider.setVisibility(View.GONE);
            } else {
                v_divider.setVisibility(View.VISIBLE);
            }
            // In search mode the line is hidden, and checked labels get one color while unchecked
            // labels get the other. Outside search mode the line shows and every label uses the
            // checked color.
            if (typeAdapterListener.isSearch()) {
                line.setVisibility(View.GONE);
                if (typeAdapterListener.isChecked(position, type)) {
                    tv_type.setTextColor(Color.parseColor("#FF5E76A7"));
                } else {
                    tv_type.setTextColor(Color.parseColor("#FF0E131A"));
                }
            } else {
                line.setVisibility(View.VISIBLE);
                tv_type.setTextColor(Color.parseColor("#FF5E76A7"));
            }
        }
    }
}
