package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.View;

import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

/** The anchor's lives ("live") or replays ("vod"): title and start time, marked when it is on air. */
public class LiveVodListAdapter extends AbstractListAdapter<LiveRoomInfo> {
    private final String type;
    private long serverTime;

    public LiveVodListAdapter(Context context, List<LiveRoomInfo> items, String type) {
        super(context, items);
        this.type = type;
    }

    /** The server's clock (epoch ms), to tell lives on air from those still to come. */
    public void setServerTime(String time) {
        try {
            serverTime = Long.parseLong(time);
        } catch (Exception e) {
            serverTime = System.currentTimeMillis();
        }
    }

    @Override
    protected View buildView(View convertView, int position) {
        RowHolder h = RowHolder.of(inflater, convertView, null);
        LiveRoomInfo live = getItem(position);
        h.title.setText(live.channelname);
        String state = "";
        if ("live".equals(type)) {
            try {
                state = Long.parseLong(live.starttime) <= serverTime ? "直播中 " : "预告 ";
            } catch (Exception e) {
                state = "";
            }
        }
        h.sub(state + CommonUtils.formatTimestamp(live.starttime));
        return h.root;
    }
}
