/*
 * Binds one house search hit to a row: cover image, project name, district, and chips for live and
 * host counts, plus a divider that is hidden on the item marked last. Tapping the row, after a
 * fast-click check, opens LiveSearchResultActivity for that project and sends a tracking event
 * that names the row's one-based position.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.LiveSearchResultActivity;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.model.SearchResponse;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * house view holder
 */
public class HouseViewHolder extends BaseViewHolder<SearchResponse.SearchHit> {

    RelativeLayout contentLayout;

    FangImageView coverImage;

    TextView titleView,addressView,liveCountView,hostCountView;

    View dividerView;

    /**
     * Used by the click listener to start the result activity.
     */
    Context context;



    public HouseViewHolder(View itemView, Context context, String fromSource) {
        super(itemView);
        this.context = context;
        contentLayout = itemView.findViewById(R.id.rl_content);
        coverImage = itemView.findViewById(R.id.iv_image);
        titleView  = itemView.findViewById(R.id.tv_title);
        addressView = itemView.findViewById(R.id.tv_addresss);
        liveCountView = itemView.findViewById(R.id.tv_card_one);
        hostCountView = itemView.findViewById(R.id.tv_card_two);
        dividerView = itemView.findViewById(R.id.v_divider);
    }

    @Override
    public void bindData(final SearchResponse.SearchHit data, final int position) {
        // isLaseItem is written by the adapter just before each bind; the divider is shown on
        // every row where it is false.
        if(data.isLaseItem){
            dividerView.setVisibility(View.GONE);
        }else{
            dividerView.setVisibility(View.VISIBLE);
        }

        // An empty URL sets the default background directly, so a recycled row does not keep the
        // previous cover.
        if(StringUtils2.isNotEmpty(data.coverImgUrl)){
            ImageLoader2.loadImage(coverImage,data.coverImgUrl,R.drawable.img_defaultbg);
        }else{
            ImageLoader2.setImageRes(coverImage,R.drawable.img_defaultbg);
        }
        if(StringUtils2.isNotEmpty(data.projname)){
            titleView.setText(data.projname);
        }else{
            titleView.setText("");
        }
        if(StringUtils2.isNotEmpty(data.district)){
            addressView.setText(data.district);
        }else{
            addressView.setText("");
        }
        //直播间
        if(data.zhibo_count == 0 || data.zhubo_count == 0){
            if((data.zhibo_count == 0) && (data.zhubo_count != 0)){
                liveCountView.setText((data.zhubo_count)+"位主播");
                hostCountView.setText("");
                liveCountView.setVisibility(View.VISIBLE);
                hostCountView.setVisibility(View.GONE);
            }else if((data.zhibo_count != 0) && (data.zhubo_count == 0)){
                liveCountView.setText(data.zhibo_count+"场直播");
                hostCountView.setText("");
                liveCountView.setVisibility(View.VISIBLE);
                hostCountView.setVisibility(View.GONE);
            }else{
                liveCountView.setText("");
                hostCountView.setText("");
                liveCountView.setVisibility(View.GONE);
                hostCountView.setVisibility(View.GONE);
            }

        }else{
            liveCountView.setText(data.zhibo_count+"场直播");
            hostCountView.setText(data.zhubo_count+"位主播");
            liveCountView.setVisibility(View.VISIBLE);
            hostCountView.setVisibility(View.VISIBLE);
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppUtils.isFastClick reports true, the tap is ignored.
                if (AppUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, LiveSearchResultActivity.class);
                // The project name becomes the search keyword, sent along with type 1 and the
                // project's newcode.
                intent.putExtra("keyword",data.projname);
                intent.putExtra("type",1);
                intent.putExtra("newcode",data.newcode);
                context.startActivity(intent);
                //埋点
                Map argsList = new HashMap<>();
                argsList.put("newcode", data.newcode);

                // position is the value captured at bind time. Example: row 0 sends "楼盘-点击-1" with
                // newcode as its only argument.
                FUTAnalytics.trackEvent("楼盘-点击-"+(position+1),argsList);
            }
        });
    }
}
