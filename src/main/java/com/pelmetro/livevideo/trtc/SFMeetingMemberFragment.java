/*
 * Shows one page of room members in five fixed tiles; page p covers list positions p*5 to p*5+4.
 * onViewCreated looks up the tile views, and onActivityCreated then computes the count, binds the
 * tiles and registers for EventBus. Each tile keeps its RoomMember as a tag, and the event
 * handlers find the tile to update by matching that member's userId. The video view's tag holds
 * the id currently rendered into it, so rebinding the same member does not restart rendering.
 * Events are delivered on the main thread, and registration ends in onDestroyView.
 */
package com.pelmetro.livevideo.trtc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.fragments.BaseFragment;
import com.pelmetro.livevideo.trtc.layout.MemberLayout;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SFMeetingMemberFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by initViews, so view inflation must come first.
     */
    private View rootView;

    private RenderManager renderManager;

    /**
     * Parallel arrays indexed by slot 0 to 4; the same index in each array refers to parts of the
     * same tile.
     */
    private RelativeLayout[] itemLayouts;
    private TXCloudVideoView[] videoViews;
    private ImageView[] micIcons;
    private TextView[] nameViews;
    private LinearLayout[] noVideoLayouts;
    private ImageView[] avatarViews;

    /**
     * Tiles shown on this page, at most 5; it can be zero or negative when the page starts past
     * the end of the list, and then every tile is hidden.
     */
    private int memberCount;
    /**
     * Zero-based page index: page 0 covers members 0 to 4, page 1 covers 5 to 9.
     */
    private int page;

    /**
     * The page travels in the arguments Bundle and initPage reads it back.
     */
    public static SFMeetingMemberFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        SFMeetingMemberFragment fragment = new SFMeetingMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("wahaha", "=== onCreateView ===");
        rootView = inflater.inflate(R.layout.zb_fragment_video_live, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initPage must run before bindMembers, which needs renderManager and memberCount;
        // registering last means no event reaches tiles that are not yet bound.
        initPage();
        bindMembers();
        registerEventBus();
    }

    private void initViews() {
        itemLayouts = new RelativeLayout[5];
        videoViews = new TXCloudVideoView[5];
        micIcons = new ImageView[5];
        nameViews = new TextView[5];
        noVideoLayouts = new LinearLayout[5];
        avatarViews = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                itemLayouts[0] = rootView.findViewById(R.id.ll_item1);
            } else if (i == 1) {
                itemLayouts[1] = rootView.findViewById(R.id.ll_item2);
            } else if (i == 2) {
                itemLayouts[2] = rootView.findViewById(R.id.ll_item3);
            } else if (i == 3) {
                itemLayouts[3] = rootView.findViewById(R.id.ll_item4);
            } else if (i == 4) {
                itemLayouts[4] = rootView.findViewById(R.id.ll_item5);
            }

            // The child ids are shared by all five items, so searching inside itemLayouts[i]
            // rather than rootView resolves them to that tile's own views.
            videoViews[i] = itemLayouts[i].findViewById(R.id.trtc_cloud_view);
            micIcons[i] = itemLayouts[i].findViewById(R.id.iv_mic_status);
            nameViews[i] = itemLayouts[i].findViewById(R.id.tv_user_name);
            noVideoLayouts[i] = itemLayouts[i].findViewById(R.id.ll_no_video);
            avatarViews[i] = itemLayouts[i].findViewById(R.id.iv_user_avatar);
        }
    }

    private void initPage() {
        renderManager = RenderManager.getInstance();
        Bundle args = getArguments();
        // With no arguments, page and memberCount keep their default of 0, so bindMembers hides
        // every tile.
        if (args == null) {
            return;
        }
        page = args.getInt("page");
        //用户数
        computeMemberCount();
        Log.e("wahaha", "=== onActivityCreated ===" + page);
    }

    private void computeMemberCount() {
        // Example: with 12 members, page 2 gives 12 - 10 = 2 tiles, page 0 gives 12, which is
        // capped to 5, and page 3 gives -3, so no tiles.
        memberCount = MemberManager.getInstance().members.size() - page * 5;
        if (memberCount > 5) {
            memberCount = 5;
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void bindMembers() {
        for (int i = 0; i < 5; i++) {
            // Clearing both tags makes the event handlers skip this slot, and a later bind starts
            // rendering afresh.
            if (i >= memberCount) {
                itemLayouts[i].setVisibility(View.GONE);
                videoViews[i].setVisibility(View.GONE);
                itemLayouts[i].setTag(null);
                videoViews[i].setTag(null);
            } else {
                // Slot i of page p maps to list position p*5 + i.
                RoomMember member = MemberManager.getInstance().getMember(page * 5 + i);
                if (member == null) {
                    itemLayouts[i].setVisibility(View.GONE);
                    videoViews[i].setVisibility(View.GONE);
                    itemLayouts[i].setTag(null);
                    videoViews[i].setTag(null);
                    // This returns instead of continuing, so the slots after this one keep
                    // whatever state an earlier bind left on them.
                    return;
                }
                //基础数据
                itemLayouts[i].setLayoutParams(MemberLayout.getLayoutParams(i, memberCount));
                // The event handlers read this tag to find which slot shows a given user.
                itemLayouts[i].setTag(member);
                updateMicIcon(member, i);
                //名字
                nameViews[i].setText(CommonUtils.isEmpty(member.userName) ? "" : member.userName);
                //头像
                MediaHelper.displayImage2(member.avatar, avatarViews[i], R.drawable.zb_head_icon);
                //显示
                itemLayouts[i].setVisibility(View.VISIBLE);
                videoViews[i].setVisibility(View.VISIBLE);
                //视频
                if (!member.enableVideo) {
                    noVideoLayouts[i].setVisibility(View.VISIBLE);
                    // Clearing the id tag lets the next bind or video-on event start rendering
                    // into this view again.
                    videoViews[i].setTag(null);
                } else {
                    noVideoLayouts[i].setVisibility(View.GONE);
                    // Starts rendering only when the view is not already showing this user, so a
                    // refresh after a size change does not restart a running stream.
                    if (!member.userId.equals(videoViews[i].getTag())) {
                        videoViews[i].setTag(member.userId);
                        videoViews[i].setBackgroundColor(getResources().getColor(R.color.zb_black));
                        renderManager.startRender(member.userId, member.streamType, videoViews[i], false);
                    }
                }
            }
        }
    }

    /**
     * Volumes 2 to 5 each pick their own icon; any other value, including 0, 1 or 7, falls back to
     * icon1. With audio off, the off icon is shown whatever the volume.
     */
    private void updateMicIcon(RoomMember member, int index) {
        if (member.enableAudio) {
            if (member.volume == 2) {
                micIcons[index].setImageDrawable(getContext().getResources().getDrawable(R.drawable.trtv_view_layout_mac_on_icon2));
            } else if (member.volume == 3) {
                micIcons[index].setImageDrawable(getContext().getResources().getDrawable(R.drawable.trtv_view_layout_mac_on_icon3));
            } else if (member.volume == 4) {
                micIcons[index].setImageDrawable(getContext().getResources().getDrawable(R.drawable.trtv_view_layout_mac_on_icon4));
            } else if (member.volume == 5) {
                micIcons[index].setImageDrawable(getContext().getResources().getDrawable(R.drawable.trtv_view_layout_mac_on_icon5));
            } else {
                micIcons[index].setImageDrawable(getContext().getResources().getDrawable(R.drawable.trtv_view_layout_mac_on_icon1));
            }
        } else {
            micIcons[index].setImageDrawable(getContext().getResources().getDrawable(R.drawable.trtv_view_layout_mac_off_icon));
        }
    }

    /**
     * Recomputes the count from the current member list and rebinds every slot; it is public so
     * callers outside the event bus can trigger it too.
     */
    public void refreshMembers() {
        computeMemberCount();
        bindMembers();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, which the view changes in refreshMembers need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemeberSizeChanged(RoomEvents.MemberSizeEvent event) {
        Log.e("wahaha", "=== fragment onMemeberSizeChanged ===");
        refreshMembers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemberInfoChanged(RoomEvents.MemberInfoEvent event) {
        Log.e("wahaha", "=== onMemberInfoChanged === " + event.userId);
        for (int i = 0; i < itemLayouts.length; i++) {
            RoomMember member = (RoomMember) itemLayouts[i].getTag();
            // Name and avatar are read from the member object stored in the tag, and the search
            // stops at the first matching slot.
            if (member != null && event.userId.equals(member.userId)) {
                //更新名字
                nameViews[i].setText(CommonUtils.isEmpty(member.userName) ? "" : member.userName);
                //更新头像
                MediaHelper.displayImage2(member.avatar, avatarViews[i], R.drawable.zb_head_icon);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicStatusChanged(RoomEvents.MicStatusEvent event) {
        Log.e("wahaha", "=== onMicStatusChanged === " + event.userId + "," + event.micOn);
        for (int i = 0; i < itemLayouts.length; i++) {
            RoomMember member = (RoomMember) itemLayouts[i].getTag();
            if (member != null && event.userId.equals(member.userId)) {
                // The icon comes from the member's enableAudio and volume; the event's micOn value
                // is not read here.
                updateMicIcon(member, i);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoStatusChanged(RoomEvents.VideoStatusEvent event) {
        Log.e("wahaha", "=== videoLiveFragment onVideoStatusChanged === " + event.userId + "," + event.videoOn);
        // This loop does not stop at a match, so every slot holding this user is updated.
        for (int i = 0; i < itemLayouts.length; i++) {
            RoomMember member = (RoomMember) itemLayouts[i].getTag();
            if (member != null && event.userId.equals(member.userId)) {
                if (event.videoOn) {
                    noVideoLayouts[i].setVisibility(View.GONE);
                    videoViews[i].setTag(member.userId);
                    // Unlike bindMembers, this starts rendering without checking whether the view
                    // already shows this user.
                    renderManager.startRender(member.userId, member.streamType, videoViews[i], false);
                } else {
                    noVideoLayouts[i].setVisibility(View.VISIBLE);
                    videoViews[i].setTag(null);
                    // For the local user stopRender does nothing, so only the placeholder appears
                    // over the preview.
                    renderManager.stopRender(member.userId, member.streamType);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicVolumeChanged(RoomEvents.MicVolumeEvent event) {
        for (int i = 0; i < itemLayouts.length; i++) {
            RoomMember member = (RoomMember) itemLayouts[i].getTag();
            // One event may name several users, so every matching slot is refreshed.
            if (member != null && event.userIds.contains(member.userId)) {
                updateMicIcon(member, i);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("wahaha", "=== onAttach ===" + this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("wahaha", "=== onStart ===" + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("wahaha", "=== onResume ===" + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("wahaha", "=== onPause ===" + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("wahaha", "=== onStop ===" + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("wahaha", "=== onDestroy ===" + this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("wahaha", "=== onDetach ===" + this);
    }

    @Override
    public void onDestroyView() {
        Log.e("wahaha", "=== onDestroyView ===" + this);
        // Unregistering here, paired with the register in onActivityCreated, keeps handlers from
        // touching views after they are destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
