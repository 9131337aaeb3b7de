/*
 * Renders live-room cards in a RecyclerView from a list of LiveRoomInfo and turns a tap into a
 * call that opens the room. onBindViewHolder fills the cover, viewer count, host avatar, title, a
 * status badge chosen from livestatus ("1" live, "2" preview, "3" playback), up to two tags and
 * the project names. It hides each part whose source field is empty. Every part is set on both the
 * filled and the empty path, so recycled rows do not show data from an earlier item. The click
 * listener builds a LiveBase from the same item, derives its type from livestatus, and passes it
 * to openLiveItem.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.R;
import com.live.viewer.model.LiveBase;
import com.live.viewer.model.LiveRoomInfo;

import java.util.List;

/**
 * 直播预告/回放列表adapter
 */
public class LiveNoticePlaybackListAdapter extends RecyclerView.Adapter<LiveNoticePlaybackListAdapter.NoticeViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getItemCount treats null as an empty list.
     */
    private List<LiveRoomInfo> items;

    public LiveNoticePlaybackListAdapter(Context context, List<LiveRoomInfo> items) {
        this.context = context;
        this.items = items;
        // Created once from the constructor's context and reused for every inflate.
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = inflater.inflate(R.layout.activity_live_notice_playback_item, parent, false);
        return new NoticeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        final LiveRoomInfo info = items.get(position);
        if (!StringUtils2.isEmpty(info.coverimgurl)) {
            // An empty cover URL sets the default drawable directly instead of going through the
            // loader. The 3dp corner rounding is applied in both cases.
            ImageLoader2.loadImage(holder.picView, info.coverimgurl, R.drawable.img_defaultbg);
        } else {
            holder.picView.setImageResource(R.drawable.img_defaultbg);
        }
        AppUtils.setViewRoundCorners(holder.picView, StringUtils2.dp2px(3.0F));

        //订阅数
        if (!StringUtils2.isEmpty(info.onlinecount) && !info.onlinecount.equals("0")) {
            holder.watchCountText.setText(info.onlinecount);
            holder.watchCountIcon.setVisibility(View.VISIBLE);
            holder.watchCountText.setVisibility(View.VISIBLE);
        } else {
            holder.watchCountText.setText("");
            holder.watchCountIcon.setVisibility(View.GONE);
            holder.watchCountText.setVisibility(View.GONE);
        }

        //头像
        if (!StringUtils2.isEmpty(info.hostavatar)) {
            ImageLoader3.loadImage(info.hostavatar, holder.iconView, R.drawable.img_defaultbg);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        //标题
        if (!StringUtils2.isEmpty(info.channelname)) {
            holder.titleText.setText(info.channelname);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setText("");
            holder.titleText.setVisibility(View.GONE);
        }

        //回放弹窗图标不展示，如果后台返回状态值为3，则展示回放弹窗图标
        holder.playIcon.setVisibility(View.GONE);

        //直播状态
        if (!StringUtils2.isEmpty(info.livestatus)) {
            // A non-empty status shows the outer status layout. Each known value then configures
            // the badge, spot, label and time, and an unknown value hides everything again.
            holder.statusLayout.setVisibility(View.VISIBLE);
            if ("1".equals(info.livestatus)) {
                //直播中
                holder.statusBgLayout.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
                // Live rows use the live tag background and the local live image in the spot view,
                // and hide the start time.
                holder.statusBgLayout.setBackgroundResource(R.drawable.home_zbz_tag);
                ImageLoader2.loadLocalResImage(holder.spotView, R.drawable.img_living);
                holder.spotView.setVisibility(View.VISIBLE);
                holder.statusText.setText("直播中");
            } else if ("2".equals(info.livestatus)) {
                //预告
                holder.statusBgLayout.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                // Preview rows keep the badge without the spot image and show the start time only
                // when one is given.
                holder.statusBgLayout.setBackgroundResource(R.drawable.home_zbyg_tag);
                holder.spotView.setVisibility(View.GONE);
                holder.statusText.setText("预告");
                //直播时间
                if (!StringUtils2.isEmpty(info.starttime)) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(info.starttime);
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            } else if ("3".equals(info.livestatus)) {
                //回放
                holder.spotView.setVisibility(View.GONE);
                // Playback rows drop the badge background, spot and time and show the play icon,
                // which was hidden before the status check.
                holder.statusBgLayout.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                //未知直播状态，不显示直播状态
                holder.statusLayout.setVisibility(View.GONE);
                holder.statusBgLayout.setVisibility(View.GONE);
                holder.spotView.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            //直播状态为空，不显示直播状态
            holder.statusLayout.setVisibility(View.GONE);
            holder.statusBgLayout.setVisibility(View.GONE);
            holder.spotView.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
        }

        if (!StringUtils2.isEmpty(info.tagnames)) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tag1Text.setVisibility(View.VISIBLE);
            // Only the first two comma-separated tags are shown, so "a,b,c" gives "a" and "b".
            // With limit -1, "a," splits into "a" and "", so the second tag is visible but blank.
            // A single tag leaves tag2 INVISIBLE, so it still takes its space.
            if (info.tagnames.contains(",")) {
                holder.tag2Text.setVisibility(View.VISIBLE);
                String[] split = info.tagnames.split(",", -1);
                holder.tag1Text.setText(split[0]);
                holder.tag2Text.setText(split[1]);
            } else {
                holder.tag2Text.setVisibility(View.INVISIBLE);
                holder.tag1Text.setText(info.tagnames);
            }
        } else {
            // INVISIBLE rather than GONE keeps the space these views take in the layout even when
            // there are no tags.
            holder.tagLayout.setVisibility(View.INVISIBLE);
            holder.tag1Text.setVisibility(View.INVISIBLE);
            holder.tag2Text.setVisibility(View.INVISIBLE);
        }
        if (!StringUtils2.isEmpty(info.housenames)) {
            holder.projText.setVisibility(View.VISIBLE);
            holder.projText.setText(info.housenames);
        } else {
            holder.projText.setVisibility(View.INVISIBLE);
        }

        // A new listener is attached on every bind and captures this item's info, so a recycled
        // row always opens the item it currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When isFastClick reports a fast click, the tap is ignored and nothing is opened.
                if (AppUtils.isFastClick()) {
                    return;
                }
                LiveBase liveBase = new LiveBase();
                // The type is "1" for playback ("3"), "2" for preview ("2") and "0" for everything
                // else, including live ("1"), unknown and empty statuses. zhiboid is copied in
                // every branch, but streamid only for playback.
                if (StringUtils2.isNotEmpty(info.livestatus)
                        && "3".equals(info.livestatus)) {
                    liveBase.type = "1";
                    if (StringUtils2.isNotEmpty(info.streamid)) {
                        liveBase.streamid = info.streamid;
                    }
                    if (StringUtils2.isNotEmpty(info.zhiboid)) {
                        liveBase.zhiboid = info.zhiboid;
                    }
                } else if (StringUtils2.isNotEmpty(info.livestatus)
                        && "2".equals(info.livestatus)) {
                    if (StringUtils2.isNotEmpty(info.zhiboid)) {
                        liveBase.zhiboid = info.zhiboid;
                    }
                    liveBase.type = "2";
                } else {
                    if (StringUtils2.isNotEmpty(info.zhiboid)) {
                        liveBase.zhiboid = info.zhiboid;
                    }
                    liveBase.type = "0";
                }
                // Optional fields are copied only when non-empty, leaving LiveBase's own values
                // otherwise. wapurl is copied as it is, even when null or empty.
                if (StringUtils2.isNotEmpty(info.screentype)) {
                    liveBase.screentype = info.screentype;
                }
                if (StringUtils2.isNotEmpty(info.hostuserid)) {
                    liveBase.hostuserid = info.hostuserid;
                }
                if (StringUtils2.isNotEmpty(info.columnid)) {
                    liveBase.columnid = info.columnid;
                }
                liveBase.liveurl = info.wapurl;
                if (StringUtils2.isNotEmpty(info.multitype)) {
                    liveBase.multitype = info.multitype;
                }
                //打开直播
                com.live.viewer.utils.AppUtils.openLiveItem(context, liveBase);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up every child view once per holder, so binding only sets values. Being static, it
     * holds no reference to the adapter.
     */
    static class NoticeViewHolder extends RecyclerView.ViewHolder {

        FangImageView picView;
        FangImageView spotView;
        CustomRoundImageView iconView;
        ImageView watchCountIcon;
        ImageView playIcon;
        LinearLayout itemLayout;
        LinearLayout statusLayout;
        LinearLayout statusBgLayout;
        LinearLayout tagLayout;
        TextView watchCountText;
        TextView titleText;
        TextView statusText;
        TextView timeText;
        TextView tag1Text;
        TextView tag2Text;
        TextView projText;

        public NoticeViewHolder(View view) {
            super(view);
            picView = (FangImageView) view.findViewById(R.id.iv_pic);
            spotView = (FangImageView) view.findViewById(R.id.iv_spot);
            iconView = (CustomRoundImageView) view.findViewById(R.id.iv_icon);
            watchCountIcon = (ImageView) view.findViewById(R.id.im_watch_count);
            playIcon = view.findViewById(R.id.iv_play);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            statusLayout = (LinearLayout) view.findViewById(R.id.ll_status);
            statusBgLayout = (LinearLayout) view.findViewById(R.id.ll_statusbg);
            tagLayout = (LinearLayout) view.findViewById(R.id.ll_tag);
            watchCountText = (TextView) view.findViewById(R.id.tv_watch_count);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            statusText = (TextView) view.findViewById(R.id.tv_status);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            tag1Text = (TextView) view.findViewById(R.id.tv_tag1);
            tag2Text = (TextView) view.findViewById(R.id.tv_tag2);
            projText = (TextView) view.findViewById(R.id.tv_proj);
        }
    }


}
