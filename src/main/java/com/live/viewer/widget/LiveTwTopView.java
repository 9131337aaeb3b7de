/*
 * Builds the top bar shown over a live room: a close icon, a share button and a trailer panel that
 * shows a room's title, start time and cover. The caller first passes in the room with
 * setLiveData, then calls setTWTrailerView to switch the bar into trailer mode and fill it from
 * that room. One click listener set on the bar serves both the close icon and the share button.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.utils.AppUtils;

public class LiveTwTopView extends RelativeLayout
{
    private Context context;
    private View contentView;
    private ImageView closeView;
    private LiveRoom liveData;
    private TextView liveTitleView;
    private TextView liveStatusView;
    private TextView trailerTitleView;
    private TextView timeView;
    private RelativeLayout trailerLayout;
    private ImageView trailerBgView;
    private ImageView blackBgView;
    private Button shareButton;

    public LiveTwTopView(Context context)
    {
        super(context);
        initView(context);
    }

    public LiveTwTopView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public LiveTwTopView(Context context, AttributeSet attrs,
                         int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;

        // Inflating with a null parent drops the layout root's own layout attributes, so addView
        // below gives it RelativeLayout's default wrap-content params.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.live_view_twtopview, null);
        closeView = (ImageView) contentView.findViewById(R.id.btn_closed);
        liveTitleView = (TextView) contentView.findViewById(R.id.tv_livetitle);
        liveStatusView = (TextView) contentView.findViewById(R.id.tv_livestatus);
        trailerTitleView = (TextView) contentView.findViewById(R.id.tv_trailertitle);
        timeView = (TextView) contentView.findViewById(R.id.tv_livetime);
        trailerLayout = (RelativeLayout) contentView.findViewById(R.id.rl_trailer);
        trailerBgView = (ImageView) contentView.findViewById(R.id.iv_trailerbg);
        blackBgView = (ImageView) contentView.findViewById(R.id.iv_blackbg);
        shareButton = (Button)contentView.findViewById(R.id.btn_twshare);

        this.addView(contentView);
    }

    public void setTWTrailerView(View.OnClickListener clickListener)
    {
        // The visibility switches run before the null check, so trailer mode still shows when no
        // room was set; only the text and cover depend on liveData.
        trailerLayout.setVisibility(VISIBLE);
        trailerBgView.setVisibility(VISIBLE);
        blackBgView.setVisibility(VISIBLE);
        liveTitleView.setVisibility(GONE);

        if (liveData == null)
        {
            return;
        }

        // An empty channel name leaves the title view's existing text in place instead of clearing
        // it.
        if (!StringUtils2.isNullOrEmpty(liveData.channelname))
        {
            trailerTitleView.setText(liveData.channelname);
        }

        timeView.setText("直播时间: "+ AppUtils.formatDateTime(liveData.starttime));

        // With no cover URL the default trailer background is set directly; otherwise the same
        // drawable is the placeholder while the remote image loads.
        if (StringUtils2.isNullOrEmpty(liveData.coverimgurl))
        {
            trailerBgView.setImageResource(R.drawable.live_trailerbg);
        }
        else
        {
            ImageLoader3.loadImage(liveData.coverimgurl, trailerBgView, R.drawable.live_trailerbg);
        }
    }

    /**
     * Sets the room whose data fills the trailer title, time and background.
     */
    public void setLiveData(LiveRoom liveData)
    {
        this.liveData = liveData;
    }

    public void setTwTopViewClickListener(View.OnClickListener clickListener)
    {
        // Both controls share one listener, so it has to tell them apart by the clicked view's id.
        closeView.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    public void setShareIconVisible(boolean shareIconVisible)
    {
        if(shareIconVisible)
        {
            shareButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the button's space, so neighbouring views in the
            // bar do not shift when sharing is turned off.
            shareButton.setVisibility(View.INVISIBLE);
        }
    }
}
