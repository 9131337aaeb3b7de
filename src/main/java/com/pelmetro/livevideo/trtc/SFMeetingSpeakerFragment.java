/*
 * Shows up to five speakers, taken in order from MemberManager.userIds, in the same five-tile
 * layout as the member pages, with a small caption label added over the layout. onCreateView
 * inflates the layout and adds the label, and onViewCreated finds the tile views.
 * onActivityCreated then counts the speakers, binds the tiles and registers for EventBus. Each
 * tile keeps its RoomMember as a tag so event handlers can find it by userId, while the video
 * view's tag holds the id already rendered so rebinding does not restart rendering.
 */
package com.pelmetro.livevideo.trtc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

public class SFMeetingSpeakerFragment extends BaseFragment {

    /**
     * Kept as a ViewGroup so the caption can be added as an extra child.
     */
    private ViewGroup rootLayout;

    private RenderManager renderManager;

    /**
     * Parallel arrays indexed by slot 0 to 4; the same index in each array refers to parts of the
     * same tile.
     */
    private RelativeLayout[] itemLayouts;
    /**
     * The full size of userIds, with no cap at 5; only the first five entries get tiles, but this
     * uncapped number is what MemberLayout receives.
     */
    private int speakerCount;
    private TXCloudVideoView[] videoViews;
    private ImageView[] micIcons;
    private TextView[] nameViews;
    private LinearLayout[] noVideoLayouts;
    private ImageView[] avatarViews;

    /**
     * Takes no arguments, because everything shown comes from MemberManager.userIds.
     */
    public static SFMeetingSpeakerFragment newInstance() {
        return new SFMeetingSpeakerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("wahaha", "=== SFPushLiveFragment onCreateView ===");
        rootLayout = (ViewGroup) inflater.inflate(R.layout.zb_fragment_video_live, container, false);
        TextView tvTip = new TextView(getContext());
        tvTip.setText("直播画面");
        tvTip.setTextSize(10);
        tvTip.setTextColor(getResources().getColor(R.color.zb_white));
        tvTip.setBackgroundResource(R.drawable.zb_bg_rect_transparent50_10dp);
        tvTip.getPaint().setFakeBoldText(true);
        // Sizes are given in dp and converted to pixels so the caption keeps its size across
        // screen densities: 20dp tall, 7dp side padding, 70dp from the top and 10dp from the left.
        int padding = CommonUtils.dpToPx(getContext(), 7);
        int height = CommonUtils.dpToPx(getContext(), 20);
        tvTip.setPadding(padding, 0, padding, 0);
        tvTip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tvTipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        tvTipParams.topMargin = CommonUtils.dpToPx(getContext(), 70);
        tvTipParams.leftMargin = CommonUtils.dpToPx(getContext(), 10);
        tvTip.setLayoutParams(tvTipParams);
        // Added after inflation, so it is the last child and draws after the tiles.
        rootLayout.addView(tvTip);
        return rootLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initData must run before bindMembers, which needs renderManager and speakerCount;
        // registering last keeps events away from tiles that are not yet bound.
        super.onActivityCreated(savedInstanceState);
        initData();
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
                itemLayouts[0] = rootLayout.findViewById(R.id.ll_item1);
            } else if (i == 1) {
                itemLayouts[1] = rootLayout.findViewById(R.id.ll_item2);
            } else if (i == 2) {
                itemLayouts[2] = rootLayout.findViewById(R.id.ll_item3);
            } else if (i == 3) {
                itemLayouts[3] = rootLayout.findViewById(R.id.ll_item4);
            } else if (i == 4) {
                itemLayouts[4] = rootLayout.findViewById(R.id.ll_item5);
            }

            // The child ids are shared by all five items, so searching inside itemLayouts[i]
            // resolves them to that tile's own views.
            videoViews[i] = itemLayouts[i].findViewById(R.id.trtc_cloud_view);
            micIcons[i] = itemLayouts[i].findViewById(R.id.iv_mic_status);
            nameViews[i] = itemLayouts[i].findViewById(R.id.tv_user_name);
            noVideoLayouts[i] = itemLayouts[i].findViewById(R.id.ll_no_video);
            avatarViews[i] = itemLayouts[i].findViewById(R.id.iv_user_avatar);
        }
    }

    private void initData() {
        renderManager = RenderManager.getInstance();
        // Read again in refreshMembers whenever a size event arrives.
        speakerCount = MemberManager.getInstance().userIds.size();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void bindMembers() {
        for (int i = 0; i < 5; i++) {
            // Slots beyond the speaker list are hidden, and both tags are cleared so event
            // handlers skip them.
            if (i >= speakerCount) {
                itemLayouts[i].setVisibility(View.GONE);
                videoViews[i].setVisibility(View.GONE);
                itemLayouts[i].setTag(null);
                videoViews[i].setTag(null);
            } else {
                // An empty id hides only this slot and moves on: with userIds of a, empty, b, slot
                // 1 is hidden while slots 0 and 2 show, and the layout still uses a count of 3.
                if (CommonUtils.isEmpty(MemberManager.getInstance().userIds.get(i))) {
                    itemLayouts[i].setVisibility(View.GONE);
                    videoViews[i].setVisibility(View.GONE);
                    itemLayouts[i].setTag(null);
                    videoViews[i].setTag(null);
                    continue;
                }
                // An id with no matching member hides this slot and the loop continues with the
                // next one.
                RoomMember member = MemberManager.getInstance().getMemberById(MemberManager.getInstance().userIds.get(i));
                if (member == null) {
                    itemLayouts[i].setVisibility(View.GONE);
                    videoViews[i].setVisibility(View.GONE);
                    itemLayouts[i].setTag(null);
                    videoViews[i].setTag(null);
                    continue;
                }
                //基础数据
                itemLayouts[i].setLayoutParams(MemberLayout.getLayoutParams(i, speakerCount));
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
                    // Clearing the id tag lets a later bind or video-on event start rendering into
                    // this view again.
                    videoViews[i].setTag(null);
                } else {
                    noVideoLayouts[i].setVisibility(View.GONE);
                    // Starts rendering only when the view is not already showing this user, so a
                    // refresh does not restart a running stream.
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
     * Volumes 2 to 5 each pick their own icon; any other value, such as 0 or 9, falls back to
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
     * Recounts the speakers and rebinds all five slots in place; it is public so callers outside
     * the event bus can trigger it too.
     */
    public void refreshMembers() {
        speakerCount = MemberManager.getInstance().userIds.size();
        bindMembers();
    }

    /**
     * Delivered on the main thread, which the tile updates need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemeberSizeChanged(RoomEvents.MemberSizeEvent event) {
        Log.e("wahaha", "=== SFPushLiveFragment onMemeberSizeChanged ===");
        refreshMembers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemberInfoChanged(RoomEvents.MemberInfoEvent event) {
        Log.e("wahaha", "=== SFPushLiveFragment onMemberInfoChanged === " + event.userId);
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
        Log.e("wahaha", "=== SFPushLiveFragment onMicStatusChanged === " + event.userId + "," + event.micOn);
        for (int i = 0; i < itemLayouts.length; i++) {
            RoomMember member = (RoomMember) itemLayouts[i].getTag();
            // The icon comes from the member's own fields; the event's micOn value is not read
            // here.
            if (member != null && event.userId.equals(member.userId)) {
                updateMicIcon(member, i);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoStatusChanged(RoomEvents.VideoStatusEvent event) {
        Log.e("wahaha", "=== SFPushLiveFragment onVideoStatusChanged === " + event.userId + "," + event.videoOn);
        // This loop does not stop at a match, so every slot holding this user is updated.
        for (int i = 0; i < itemLayouts.length; i++) {
            RoomMember member = (RoomMember) itemLayouts[i].getTag();
            if (member != null && event.userId.equals(member.userId)) {
                if (event.videoOn) {
                    noVideoLayouts[i].setVisibility(View.GONE);
                    videoViews[i].setTag(member.userId);
                    // Starts rendering without the tag check used in bindMembers.
                    renderManager.startRender(member.userId, member.streamType, videoViews[i], false);
                } else {
                    noVideoLayouts[i].setVisibility(View.VISIBLE);
                    videoViews[i].setTag(null);
                    // For the local user stopRender does nothing, so only the placeholder is shown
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
        Log.e("wahaha", "=== SFPushLiveFragment onAttach ===" + this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("wahaha", "=== SFPushLiveFragment onStart ===" + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("wahaha", "=== SFPushLiveFragment onResume ===" + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("wahaha", "=== SFPushLiveFragment onPause ===" + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("wahaha", "=== SFPushLiveFragment onStop ===" + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("wahaha", "=== SFPushLiveFragment onDestroy ===" + this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("wahaha", "=== SFPushLiveFragment onDetach ===" + this);
    }

    @Override
    public void onDestroyView() {
        Log.e("wahaha", "=== SFPushLiveFragment onDestroyView ===" + this);
        // Pairs with the register in onActivityCreated so handlers stop before the views go away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
