/*
 * Cover-selection page: it fills CoverSelectorView with thumbnails, loops preview playback of one
 * window-length segment starting at the chosen frame, and saves the chosen time in CoverManager on
 * apply or restores the previous time on cancel. onActivityCreated finds the selector, loads
 * thumbnails and attaches a scroll listener. onResume registers for preview events and, on the
 * first resume after view creation, positions the selector once layout has run. onPause stops
 * playback and unregisters. Dragging shows a still frame, while scroll end and preview finish
 * restart looped play between startTime and endTime.
 */
package com.tencent.qcloud.ugckit.module.effect.cover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelia.app.R;
import com.tencent.qcloud.ugckit.module.PlayerManagerKit;
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK;
import com.tencent.qcloud.ugckit.module.effect.motion.AbsMotionFragment;

/**
 * Module:   TCCoverFragment
 *
 * Function: 自定义封面设置，用来设置自定义封面
 *
 */
public class TCCoverFragment extends AbsMotionFragment implements PlayerManagerKit.OnPreviewListener {

    private static final String TAG = "TCCoverFragment";

    private CoverSelectorView coverSelectorView;
    /**
     * The segment currently played, on the cutter's time scale; set by the first positioning and
     * by the scroll callbacks.
     */
    private long startTime;
    private long endTime;

    /**
     * Cover time on entry, written back to CoverManager by cancel to undo a choice.
     */
    private long oldCoverFramePosition;

    /**
     * True after each view creation until the first positioning has run; later resumes replay the
     * existing segment instead.
     */
    private boolean isInit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInit = true;
        return inflater.inflate(R.layout.fragment_cover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, so coverSelectorView is set before onResume uses it.
        initViews(getView());
    }

    @Override
    public void onEffectCancel() {
        // Only apply writes the chosen time, so restoring the entry value reverts any apply made
        // during this visit.
        CoverManager.getInstance().setCurrentPosition(oldCoverFramePosition);
    }

    @Override
    public void onEffectApply() {
        // Saves the selector's last frame, which was set by update or by the end of a scroll.
        long coverPosition = coverSelectorView.getSelectedFrame();
        CoverManager.getInstance().setCurrentPosition(coverPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // stateMark is set true before every startPlay call in this class.
        PlayerManagerKit.getInstance().stateMark = true;
        PlayerManagerKit.getInstance().addOnPreviewLitener(this);

        if (isInit) {
            // Posted so the selector has been laid out: update and getFrameTimeLength divide by
            // its width.
            coverSelectorView.post(new Runnable() {
                @Override
                public void run() {
                    // With no saved position, start at the cut start and preview one window's length.
                    if (CoverManager.getInstance().getCurrentPosition() < 0) {
                        long cutStartTime = VideoEditerSDK.getInstance().getCutterStartTime();
                        coverSelectorView.update(cutStartTime);
                        oldCoverFramePosition = cutStartTime;

                        startTime = cutStartTime;
                        // Cut start 1000 and a window length of 1650 give a segment of 1000 to
                        // 2650.
                        endTime = cutStartTime + coverSelectorView.getFrameTimeLength();
                    } else {
                        oldCoverFramePosition = CoverManager.getInstance().getCurrentPosition();
                        coverSelectorView.update(CoverManager.getInstance().getCurrentPosition());

                        startTime = CoverManager.getInstance().getCurrentPosition();
                        endTime = CoverManager.getInstance().getCurrentPosition() + coverSelectorView.getFrameTimeLength();

                        // Keeps the segment inside the cut: position 9000, length 1650 and cut end
                        // 10000 give 10650, clamped to 10000.
                        if (endTime > VideoEditerSDK.getInstance().getCutterEndTime()) {
                            endTime = VideoEditerSDK.getInstance().getCutterEndTime();
                        }
                    }

                    isInit = false;
                    PlayerManagerKit.getInstance().startPlay(startTime, endTime);
                }
            });
        } else {
            // Later resumes replay the last segment without re-reading CoverManager.
            PlayerManagerKit.getInstance().startPlay(startTime, endTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerManagerKit.getInstance().stopPlay();
        // Removing the preview listener stops onPreviewFinish from restarting playback while the
        // page is paused.
        PlayerManagerKit.getInstance().removePreviewListener();
    }

    private void initViews(View view) {
        coverSelectorView = (CoverSelectorView) view.findViewById(R.id.csv_cover_seletor);
        coverSelectorView.loadThumbs();
        coverSelectorView.setOnScrollListener(new MaskView.OnScrollListener() {
            @Override
            public void onScrolling(float start, float end, long startTime, long endTime) {
                TCCoverFragment.this.startTime = startTime;
                TCCoverFragment.this.endTime = endTime;
                // While dragging, playback stops and a single frame at the window start is shown
                // instead.
                PlayerManagerKit.getInstance().stopPlay();
                PlayerManagerKit.getInstance().previewAtTime(TCCoverFragment.this.startTime);

            }

            @Override
            public void onScrollEnd(float start, float end, long startTime, long endTime) {
                TCCoverFragment.this.startTime = startTime;

                // The window can reach past the cut end near the right edge, so the end is clamped
                // to it.
                if (endTime > VideoEditerSDK.getInstance().getCutterEndTime()) {
                    TCCoverFragment.this.endTime = VideoEditerSDK.getInstance().getCutterEndTime();
                } else {
                    TCCoverFragment.this.endTime = endTime;
                }
                PlayerManagerKit.getInstance().stateMark = true;
                PlayerManagerKit.getInstance().startPlay(TCCoverFragment.this.startTime, TCCoverFragment.this.endTime);
            }
        });
    }

    @Override
    public void onPreviewProgress(int time) {
    }

    @Override
    public void onPreviewFinish() {
        // Restarting the same segment when the preview ends makes the playback loop.
        PlayerManagerKit.getInstance().stateMark = true;
        PlayerManagerKit.getInstance().startPlay(startTime, endTime);
    }
}
