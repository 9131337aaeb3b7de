/*
 * Shows one collapsible group of forwarding contacts: tapping the title row toggles a RecyclerView
 * backed by the supplied adapter. Opening a group first asks the listener to close the others,
 * then shows the list, flips the arrow up and refreshes the adapter. The constructor ends with
 * close(), so every group starts collapsed.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.kernel.adapter.TransmitContactRVAdapter;
import com.zalnelia.app.R;

public class SelectTransmitItemView extends LinearLayout implements View.OnClickListener {
    private View rl_title; //标题
    private TextView tv_title; //标题
    private View tv_arrow;
    private RecyclerView rv_contacts;
    /**
     * True means expanded; onClick and close() keep it in step with the list's visibility and the
     * arrow icon.
     */
    private boolean state = false;
    private TransmitContactRVAdapter adapter;
    private View line;
    private Listener listener;

    public SelectTransmitItemView(Context context, TransmitContactRVAdapter adapter, String title, Listener listener) {
        super(context);
        // Inflated with this as the root, so the layout's views become children of this
        // LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.im_select_transmit_item, this);
        rl_title = view.findViewById(R.id.rl_title);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_arrow = view.findViewById(R.id.tv_arrow);
        rv_contacts = (RecyclerView) view.findViewById(R.id.rv_contacts);
        line = view.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        // Nested scrolling is off so the list scrolls with its outer container instead of on its
        // own.
        rv_contacts.setNestedScrollingEnabled(false);
        this.adapter = adapter;
        this.listener = listener;
        rv_contacts.setAdapter(this.adapter);

        rl_title.setOnClickListener(this);
        close();
    }

    public void hideline() {
        line.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_title) {
            if (state) {
                rv_contacts.setVisibility(GONE);
                tv_arrow.setBackgroundResource(R.drawable.zxchat_arrow_down);
            } else {
                // The listener gets this group's adapter, so it can tell which group is opening
                // when it closes the rest.
                listener.closeOther(adapter);
                rv_contacts.setVisibility(VISIBLE);
                tv_arrow.setBackgroundResource(R.drawable.zxchat_arrow_up);
                // The data is refreshed on every expand, so the list reflects the adapter's
                // current contents when shown.
                adapter.notifyDataSetChanged();
            }
            state = !state;
        }
    }

    public void refreshData() {

    }

    /**
     * Public so that a listener handling closeOther can collapse other groups; it sets the
     * collapsed state regardless of the current one.
     */
    public void close() {
        state = false;
        rv_contacts.setVisibility(GONE);
        tv_arrow.setBackgroundResource(R.drawable.zxchat_arrow_down);
    }

    public interface Listener {
        void closeOther(TransmitContactRVAdapter adapter);
    }
}
