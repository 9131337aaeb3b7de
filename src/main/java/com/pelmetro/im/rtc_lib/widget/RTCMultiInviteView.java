package com.pelmetro.im.rtc_lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.adapter.RTCMultiMemberAdapter;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.utils.RTCStringUtils;
import com.pelmetro.im.rtc_lib.R;

import java.util.ArrayList;

/**
 * Content of the multi-party screen while being called in: who invites, and who else is in the
 * call.
 */
public class RTCMultiInviteView {
    private static final int COLUMNS = 4;

    private final Context context;
    private final View view;
    private final ImageView ivInvitor;
    private final TextView tvInvitor;
    private final TextView tvOthers;
    private final RecyclerView rvMembers;
    private final ArrayList<RTCMultiMember> others = new ArrayList<>();

    public RTCMultiInviteView(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.rtc_multi_invite, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivInvitor = view.findViewById(R.id.iv_invitor_avatar);
        tvInvitor = view.findViewById(R.id.tv_invitor_name);
        tvOthers = view.findViewById(R.id.tv_members_tip);
        rvMembers = view.findViewById(R.id.rv_members);
        rvMembers.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels / (COLUMNS + 2);
        rvMembers.setAdapter(new RTCMultiMemberAdapter(others, COLUMNS, itemWidth, false));
    }

    public View getView() {
        return view;
    }

    /** invitor: IM name of who calls; members: everyone in the room, the invitor included. */
    public void initData(String invitor, ArrayList<RTCMultiMember> members) {
        RTCMultiMember invitorMember = null;
        others.clear();
        String me = RTC.getInstance().getUser() == null ? null : RTC.getInstance().getUser().getImUsername();
        if (members != null) {
            for (RTCMultiMember m : members) {
                if (m.username != null && m.username.equals(invitor)) {
                    invitorMember = m;
                } else if (m.username != null && !m.username.equals(me)) {
                    others.add(m);
                }
            }
        }
        tvInvitor.setText(invitorMember != null ? RTCStringUtils.getMemberName(invitorMember) : invitor);
        Glide.with(context).asBitmap()
                .load(invitorMember != null ? invitorMember.avatar : null)
                .placeholder(RTC.getInstance().getRtcConfig().getDefaultAvatarResId())
                .override(400, 400)
                .transform(new RoundedCornersTransformation(context, 6, 0, true))
                .into(ivInvitor);
        tvOthers.setVisibility(others.isEmpty() ? View.GONE : View.VISIBLE);
        rvMembers.getAdapter().notifyDataSetChanged();
    }
}
