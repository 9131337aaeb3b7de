package com.pelmetro.im.rtc_lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.adapter.RTCMultiMemberAdapter;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.R;

import java.util.ArrayList;

/**
 * Content of the multi-party screen during the call: the members (up to 9, a cover over those who
 * have not joined yet) and the button that invites more through the host.
 */
public class RTCMultiTalkingView implements View.OnClickListener {
    private static final int COLUMNS = 3;
    private static final int MAX_MEMBERS = 9;

    private final Context context;
    private final View view;
    private final TextView tvTitle;
    private final TextView tvInvite;
    private final RecyclerView rvMembers;
    private final RTCMultiMemberAdapter adapter;
    private final ArrayList<RTCMultiMember> members = new ArrayList<>();

    public RTCMultiTalkingView(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.rtc_multi_talking, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvTitle = view.findViewById(R.id.tv_title);
        tvInvite = view.findViewById(R.id.tv_invite);
        rvMembers = view.findViewById(R.id.rv_members);
        rvMembers.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels / (COLUMNS + 1);
        adapter = new RTCMultiMemberAdapter(members, COLUMNS, itemWidth, true);
        rvMembers.setAdapter(adapter);
        tvInvite.setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    public void initData(ArrayList<RTCMultiMember> list) {
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        refresh();
    }

    public void addMembers(RTCMultiMember member) {
        if (indexOf(member) < 0 && members.size() < MAX_MEMBERS) {
            members.add(member);
        }
        refresh();
    }

    public void removeMember(RTCMultiMember member) {
        int index = indexOf(member);
        if (index >= 0) {
            members.remove(index);
        }
        refresh();
    }

    public void membersChanged(RTCMultiMember member) {
        int index = indexOf(member);
        if (index >= 0) {
            members.set(index, member);
        }
        refresh();
    }

    private int indexOf(RTCMultiMember member) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).username != null && members.get(i).username.equals(member.username)) {
                return i;
            }
        }
        return -1;
    }

    private void refresh() {
        tvTitle.setText("电话会议(" + members.size() + "人)");
        tvInvite.setVisibility(members.size() < MAX_MEMBERS ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
        if (v.getId() == R.id.tv_invite && rtc != null && RTC.getInstance().getRtcInterface() != null) {
            RTC.getInstance().getRtcInterface().inviteMembers(context, new ArrayList<>(members), rtc.roomid, rtc.groupid);
        }
    }
}
