/*
 * Fills a search-result header with one live room's summary: a cover image, title, price, address,
 * four labelled counts, and an optional link to more. setData writes every field from a
 * LiveRoomInfo on each call and hides the whole header when given null. Empty text fields become
 * an empty string, and empty or zero counts show "0".
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.zalnelia.app.model.LiveRoomInfo;

public class SearchResultHeaderView extends RelativeLayout {

    Context context;

    View contentView;
    TextView liveView, liveNumView, videoView, videoNumView, hotView, hotNumView, peopleView, peopleNumView;
    View divider1View, divider2View, divider3View;
    LinearLayout moreLayout;
    CustomRoundImageView coverImage;
    TextView titleView, priceView, locationView;

    public SearchResultHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SearchResultHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchResultHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With a null root, the layout_ attributes on the layout's root element are dropped, so
        // addView attaches it with default params.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.search_result_header, null);

        coverImage = (CustomRoundImageView)contentView.findViewById(R.id.iv_image);
        titleView = (TextView) contentView.findViewById(R.id.tv_company_title);
        priceView = (TextView) contentView.findViewById(R.id.tv_company_price);
        locationView = (TextView) contentView.findViewById(R.id.tv_company_location);
        liveView = (TextView) contentView.findViewById(R.id.tv_relative_live);
        liveNumView = (TextView) contentView.findViewById(R.id.tv_relative_live_num);
        divider1View = contentView.findViewById(R.id.v_divider01);
        videoView = (TextView) contentView.findViewById(R.id.tv_relative_video);
        videoNumView = (TextView) contentView.findViewById(R.id.tv_relative_video_num);
        divider2View = contentView.findViewById(R.id.v_divider02);
        hotView = (TextView) contentView.findViewById(R.id.tv_relative_hot);
        hotNumView = (TextView) contentView.findViewById(R.id.tv_relative_hot_num);
        divider3View = contentView.findViewById(R.id.v_divider03);
        peopleView = (TextView) contentView.findViewById(R.id.tv_relative_people);
        peopleNumView = (TextView) contentView.findViewById(R.id.tv_relative_people_num);
        moreLayout = (LinearLayout) contentView.findViewById(R.id.ll_more);

        addView(contentView);
    }

    public void setData(final LiveRoomInfo roomInfo) {
        if (roomInfo != null) {
            // The cover is loaded whether or not picAddress is present, with the default user icon
            // given as the placeholder.
            ImageLoader3.loadImage(roomInfo.picAddress, coverImage, R.drawable.icon_user_default);
            if (StringUtils2.isNotEmpty(roomInfo.title)) {
                titleView.setText(roomInfo.title);
            } else {
                titleView.setText("");
            }

            // The price is shown only when the number is non-empty and not "0". The parts are
            // joined with no separator, so a type "A", number "300" and unit "U" show as "A300U".
            if (StringUtils2.isNotEmpty(roomInfo.price_num) && ! "0".equals(roomInfo.price_num)) {
                StringBuilder priceBuilder = new StringBuilder();
                if (StringUtils2.isNotEmpty(roomInfo.price_type)) {
                    priceBuilder.append(roomInfo.price_type);
                }
                priceBuilder.append(roomInfo.price_num);
                if (StringUtils2.isNotEmpty(roomInfo.price_unit)) {
                    priceBuilder.append(roomInfo.price_unit);
                }
                priceView.setText(priceBuilder.toString());
            } else {
                priceView.setText("");
            }

            if (StringUtils2.isNotEmpty(roomInfo.address)) {
                locationView.setText(roomInfo.address);
            } else {
                locationView.setText("");
            }

            // Both branches set the same label; they differ only in the count, which becomes "0"
            // when empty or "0".
            if (StringUtils2.isNotEmpty(roomInfo.zhibo_count) && !"0".equals(roomInfo.zhibo_count)) {
                liveView.setText("直播");
                liveNumView.setText(roomInfo.zhibo_count);
            } else {
                liveView.setText("直播");
                liveNumView.setText("0");
            }

            if (StringUtils2.isNotEmpty(roomInfo.zalnelia_count) && ! "0".equals(roomInfo.zalnelia_count)) {
                videoView.setText("短视频");
                videoNumView.setText(roomInfo.zalnelia_count);
            } else {
                videoView.setText("短视频");
                videoNumView.setText("0");
            }

            if (StringUtils2.isNotEmpty(roomInfo.head_count) && !"0".equals(roomInfo.head_count)) {
                hotView.setText("热度");
                hotNumView.setText(roomInfo.head_count);
            } else {
                hotView.setText("热度");
                hotNumView.setText("0");
            }

            if (StringUtils2.isNotEmpty(roomInfo.online_count) && ! "0".equals(roomInfo.online_count)) {
                peopleView.setText("观看人数");
                peopleNumView.setText(roomInfo.online_count);
            } else {
                peopleView.setText("观看人数");
                peopleNumView.setText("0");
            }

            // The "more" row is shown only when a link is present.
            if (StringUtils2.isNotEmpty(roomInfo.loupanwapurl)) {
                moreLayout.setVisibility(View.VISIBLE);
                // Each call sets a new listener, which replaces the previous one and uses this
                // call's roomInfo.
                moreLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PageRouter.openBrowser(context, true, false, roomInfo.loupanwapurl);
                    }
                });
            } else {
                moreLayout.setVisibility(View.GONE);
            }
            // The header is made visible again here, because a null roomInfo in an earlier call
            // hides it.
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
