/*
 * A custom RelativeLayout that builds the recording screen's top bar by inflating its layout into
 * itself, keeping references to a back button, a music row with a scrolling label, and a recording
 * progress bar. Every constructor runs init, so the child views exist as soon as the bar is
 * created. The hosting screen attaches its own click handlers through the setters. initDuration
 * copies the min and max durations from the shared record config singleton into the progress bar,
 * and updateProgress pushes the current duration into it.
 */
package com.solvivo.app.zalnelia.record;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.utils.Constants;
import com.pelmetro.livevideo.view.MarqueeTextView;
import com.tencent.qcloud.ugckit.module.record.RecordProgressView;
import com.tencent.qcloud.ugckit.module.record.UGCKitRecordConfig;

/**
 * TitleBarLayout 标题栏
 */
public class TitleBarLayout extends RelativeLayout implements View.OnClickListener{

    RelativeLayout rl_top;
	Button btn_back;
    LinearLayout ll_music;
    ImageView iv_music;
    MarqueeTextView tv_music;
    RecordProgressView mRecordProgressView;

    private Activity mActivity;

    public TitleBarLayout(Context context) {
        super(context);
        init();
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The bar must be created with an Activity context; any other Context makes this cast
        // throw ClassCastException.
        mActivity = (Activity) getContext();
        // Passing this as the parent attaches the inflated children here, so the findViewById
        // calls below can resolve them.
        inflate(mActivity, R.layout.df_view_titlebar, this);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        btn_back = (Button) findViewById(R.id.btn_back);
        ll_music = (LinearLayout) findViewById(R.id.ll_music);
        iv_music = (ImageView) findViewById(R.id.iv_music);
        tv_music = (MarqueeTextView) findViewById(R.id.tv_music);
        mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progress_view);
        // 当设置录制视频数量为0时，隐藏音乐，隐藏进度条
        if (Constants.MAX_VIDEO_NUMBER == 0) {
            ll_music.setVisibility(View.GONE);
            mRecordProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public void setOnBackClickListener(OnClickListener onClickListener){
        btn_back.setOnClickListener(onClickListener);
    }

    public void setSelectMusicClickListener(OnClickListener onClickListener){
        // Only the text label gets the listener; the icon beside it has none set here.
        tv_music.setOnClickListener(onClickListener);
    }

    public void initDuration() {
        mRecordProgressView.setMaxDuration(UGCKitRecordConfig.getInstance().mMaxDuration);
        mRecordProgressView.setMinDuration(UGCKitRecordConfig.getInstance().mMinDuration);
    }

    public void updateProgress(long currentDurantion) {
        // The long is narrowed to int, so only its low 32 bits reach the progress bar.
        mRecordProgressView.setProgress((int) currentDurantion);
    }

    public RecordProgressView getRecordProgressView() {
        return mRecordProgressView;
    }

    public View getMusicView() {
        return ll_music;
    }

    public View getTopView() {
        return rl_top;
    }

    /**
     * A non-null selection shows the track name through the marquee's setData; null puts back the
     * fixed prompt text.
     */
    public void resetMusicSelectButton(MusicData selectedData) {
        if (selectedData != null) {
            tv_music.setData(selectedData.getName());
        } else {
            tv_music.setText("选择音乐");
        }
    }
}
