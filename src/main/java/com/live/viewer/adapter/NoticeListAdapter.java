/*
 * Shows a list of live-preview listings (HouseDetail items) with one of four row layouts, chosen
 * from each item's type string: new-build project, resale listing, a shared layout for three other
 * property types, and home-furnishing shop. getItemView asks getItemViewType for the layout number
 * and hands the row to the matching bind method. Each bind method inflates its layout once, caches
 * the child views in a holder set as the row's tag, and on a reused row takes that holder back.
 * Every bind call then rewrites the texts and visibilities, using small helpers that join
 * location, room, area and price strings.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalnelia.app.R;
import com.live.viewer.model.CompanyInfo;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.widget.SquareRatingBar;

import java.util.ArrayList;

/**
 * 直播预告列表Adapter
 */
public class NoticeListAdapter extends BaseListAdapter2 {
    private Context adapterContext;
    /**
     * getItemView reads from this list by position while getItemViewType goes through getItem, so
     * both must see the same items in the same order.
     */
    private ArrayList<HouseDetail> itemList;

    public NoticeListAdapter(Context context, ArrayList<HouseDetail> items) {
        super(context, items);
        this.adapterContext = context;
        this.itemList = items;
    }
    @Override
    public int getItemViewType(int position) {
        // Maps the type string to a layout number: "新房楼盘" gives 0, "二手房房源" gives 1,
        // "新房户型"/"新房房源"/"二手房小区" give 2, "家居店铺" gives 3. Any other value, including a null type,
        // falls back to 0, the house layout.
        HouseDetail model = (HouseDetail) getItem(position);
        if ("新房楼盘".equals(model.type)) {
            return 0;
        }else if ("二手房房源".equals(model.type)) {
            return 1;
        } else if ("新房户型".equals(model.type) || "新房房源".equals(model.type)
                || "二手房小区".equals(model.type)) {
            return 2;
        } else if ("家居店铺".equals(model.type)) {
            return 3;
        }else {
            return 0;
        }
    }

    @Override
    public View getItemView(View convertView, int position) {
        HouseDetail model = itemList.get(position);
        View row = convertView;
        // Each bind method casts a reused row's tag to its own holder class, so a row handed back
        // for reuse must have been built for the same view type as this position.
        switch (getItemViewType(position)){
            case 0:{ row = bindHouseItem(row, model, position); }break;
            case 1:{ row = bindFangYuanItem(row, model); }break;
            case 2:{ row = bindCommonItem(row, model); }break;
            case 3:{ row = bindJiaJuItem(row, model); }break;
        }
        return row;
    }

    @Override
    public int getViewTypeCount() {
        // Must count every value getItemViewType can return, 0 through 3.
        return 4;
    }

    /*-------------------新房楼盘样式-------------------------*/
    private class HouseHolder {
        FangImageView image;

        TextView title;

        TextView score;
        TextView comment;

        LinearLayout tagLayout;
    }
    /**
     * Binds the new-build project row: cover image, name, numeric score, comment count and a
     * single line of tags that is filled after layout.
     */
    private View bindHouseItem(View row, HouseDetail model, int position) {
        final HouseHolder holder;
        final HouseDetail item = model;
        if (row == null) {
            holder = new HouseHolder();
            row = LayoutInflater.from(adapterContext).inflate(
                    R.layout.activity_live_notice_house_item, null);
            holder.image = (FangImageView) row.findViewById(R.id.iv_pic);

            holder.title = (TextView) row.findViewById(R.id.tv_title);

            holder.score = (TextView) row.findViewById(R.id.tv_pingfen);
            holder.comment = (TextView) row.findViewById(R.id.tv_pinglun);
            holder.tagLayout = (LinearLayout) row.findViewById(R.id.ll_tags);
            row.setTag(holder);
        } else {
            holder = (HouseHolder) row.getTag();
        }

        // Loads the cover image with the default background as fallback and rounds its corners by
        // 3dp.
        ImageLoader3.displayImage(item.coverImgUrl, holder.image,
                R.drawable.img_defaultbg);
        AppUtils.setViewRoundCorners(holder.image, StringUtils2.dpToPx(3));

        if(!StringUtils2.isEmpty(item.houseName)){
            holder.title.setText(item.houseName);
            holder.title.setVisibility(View.VISIBLE);
        }else{
            holder.title.setVisibility(View.GONE);
        }

                    /*评分*/
        if(!StringUtils2.isEmpty(item.score) && StringUtils2.isNumeric(item.score)){
            // The score shows only when it is numeric; it is parsed as a double, formatted and
            // followed by "分". Any other value hides the view.
            holder.score.setText(StringUtils2.formatScore(Double.parseDouble(item.score))+"分");
            holder.score.setVisibility(View.VISIBLE);
        }else{
            holder.score.setVisibility(View.GONE);
        }

        /*点评*/
        if(!StringUtils2.isEmpty(item.commentNum)){
            // The comment view stays visible in both cases: an empty count shows "无评论", and "12"
            // shows "12条点评".
            holder.comment.setText(item.commentNum  + "条点评");
            holder.comment.setVisibility(View.VISIBLE);
        }else{
            holder.comment.setText("无评论");
            holder.comment.setVisibility(View.VISIBLE);
        }

                    /*标签*/
        holder.tagLayout.setTag(item);
        // The layout is tagged with the current item just before this step. The posted runnable
        // runs after layout, once tagLayout has a measured width for fillTags. Its identity check
        // skips the fill if the reused row has since been bound to a different item.
        if(!StringUtils2.isEmpty(item.tags)){
            holder.tagLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.tagLayout.getTag() == item) {
                        fillTags(context, holder.tagLayout, item.tags);
                    }
                }
            });
            holder.tagLayout.setVisibility(View.VISIBLE);
        }else{
            // Clears tags left over from the previous item of a reused row.
            holder.tagLayout.removeAllViews();
            holder.tagLayout.setVisibility(View.VISIBLE);
        }
        return row;
    }
    /*填充标签*/
    public static void fillTags(Context context,ViewGroup parent,String tags){
        // Starts from an empty parent, so calling this again replaces the tags instead of adding
        // to them.
        parent.removeAllViews();
        if(!StringUtils2.isEmpty(tags)){
            // Splits on ";": "地铁;学区" gives two tags, and empty parts such as the middle of "a;;b"
            // are skipped.
            String[] tagss = tags.split(";");//分割
            // Tags are added left to right while each fits in the remaining width. The first one
            // that does not fit ends the loop, and later, shorter tags are not tried. With a width
            // of 300px and tags of 120, 100 and 90, the first two are added, leaving 80, and 90
            // stops the loop. A width of 0 adds no tag.
            int widthTotal = parent.getMeasuredWidth();
            for(int j=0;j<tagss.length;j++){
                if(!StringUtils2.isEmpty(tagss[j])){
                    TextView child = createTagView(context, tagss[j]);
                    if (child != null) {
                        int width = measureWidth(child,true);

                        if(width <= widthTotal){
                            parent.addView(child);
                            widthTotal = widthTotal - width;
                        }else{
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns null for an empty title. Otherwise builds a one-line grey chip with 11sp text, 6dp
     * horizontal and 2dp vertical padding, and a 5dp right margin that measureWidth counts when
     * asked.
     */
    public static TextView createTagView(Context context,String title){
        TextView textView = new TextView(context);
        if (!StringUtils2.isEmpty(title)) {
            textView.setText(title);
            textView.setTextSize(11);
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.live_notice_house_gray_shape));
            textView.setTextColor(context.getResources().getColor(R.color.color_5F626A));
            int dp6 = StringUtils2.dpToPx(context,6);
            int dp2 = StringUtils2.dpToPx(context,2);
            textView.setPadding(dp6, dp2, dp6, dp2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,StringUtils2.dpToPx(5),0);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            textView.setLines(1);
        }else{
            return null;
        }
        return  textView;
    }
    /**
     * Measures with UNSPECIFIED specs, so the result is the view's natural width whatever its
     * parent. With hasMargin set, the left and right LinearLayout margins are added. Any other
     * kind of params, or none, throws inside the try, and the margin then counts as 0. A 60px chip
     * with a 5dp right margin returns 60 plus 5dp in pixels.
     */
    public static int measureWidth(View v,boolean hasMargin) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = 0;
        if (hasMargin) {
            try {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
                        .getLayoutParams();
                width = params.leftMargin + params.rightMargin;
            } catch (Exception e) {
                // 非LinearLayout参数时不计外边距
            }
        }
        width += v.getMeasuredWidth();

        return width;
    }

    /*-------------------新房楼盘样式-------------------------*/


    /*-------------------新房户型  新房房源 二手房小区 样式-------------------------*/
    class CommonHolder {
        ImageView image;
        RelativeLayout priceLayout;
        TextView title;
        TextView detail;
        TextView area;
        TextView district;
        TextView price;
    }
    /**
     * Binds the shared layout for "新房户型", "新房房源" and "二手房小区". Each branch sets the area and
     * district visibilities itself, because a reused row may have been built for another of these
     * three types.
     */
    private View bindCommonItem(View row, HouseDetail model) {
        final CommonHolder holder;
        final HouseDetail item = model;
        if (row == null) {
            holder = new CommonHolder();
            row = LayoutInflater.from(context).inflate(
                    R.layout.activity_live_notice_common_item, null);
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.priceLayout = (RelativeLayout) row.findViewById(R.id.relayout_xfesf_3_5);
            holder.title = (TextView) row.findViewById(R.id.tv_3_1);
            holder.detail = (TextView) row.findViewById(R.id.tv_3_2);
            holder.area = (TextView) row.findViewById(R.id.tv_3_3);
            holder.district = (TextView) row.findViewById(R.id.tv_3_4);
            holder.price = (TextView) row.findViewById(R.id.tv_3_5);
            row.setTag(holder);
        } else {
            holder = (CommonHolder) row.getTag();
        }

        ImageLoader3.displayImage(item.coverImgUrl, holder.image,
                R.drawable.img_defaultbg);
        AppUtils.setViewRoundCorners(holder.image, StringUtils2.dpToPx(3));

        /*标题*/
		if("新房户型".equals(item.type)){
			// "新房户型" rows take their title from subject; the other two types use houseName. Both
			// fall back to an empty string.
			setTextOrDefault(holder.title, item.subject, "");
		} else {
			setTextOrDefault(holder.title, item.houseName, "");
		}

                    /*具体内容格式*/
        if ("新房户型".equals(item.type)) {
			/*价格*/
            holder.price.setText(formatPrice(item.desprice,item.price));

			/*隐藏和显示*/
            holder.area.setVisibility(View.GONE);
            holder.district.setVisibility(View.VISIBLE);
            // Location is "district-tradingArea" or whichever part exists, as joinDistrictArea
            // builds it.
            holder.district.setText(joinDistrictArea(item.district, item.tradingArea));

			/*设置行格式*/
            String areaSize = formatArea(item.areaSize);
            String roomTyle = buildRoomDescription(item.room, item.ting, "", "", "", item.type);
            // Area and rooms share one line: areaSize "89", room "3", ting "2" gives "89㎡ 3室2厅".
            // Kitchen and bath are passed as "", so they add nothing. The joining space means the
            // text is never empty.
            String secondLine = areaSize + " " + roomTyle;
            setTextOrDefault(holder.detail, secondLine, " ");

		} else if ("新房房源".equals(item.type)) {
			/*价格*/
            holder.price.setText(formatPrice(item.desprice,item.price));

			/*区域隐藏*/
            holder.district.setVisibility(View.GONE);

            String areaSize = formatArea(item.areaSize);
            holder.area.setVisibility(View.VISIBLE);
            // "新房房源" shows the area in its own view, and the detail line holds only the rooms.
            setTextOrDefault(holder.area, areaSize, "");

			/*房间设置*/
            String roomType = buildRoomDescription(item.room, item.ting, "", "", "", item.type);
            setTextOrDefault(holder.detail, roomType," ");

        } else if ("二手房小区".equals(item.type)) {
            /*价格*/
            setTextOrDefault(holder.price, item.price, "价格待定");

			/*隐藏区域和面积栏目*/
            holder.district.setVisibility(View.GONE);
            holder.area.setVisibility(View.GONE);

            // "二手房小区" uses the detail line for location and hides the area and district views.
            holder.detail.setText(joinDistrictArea(item.district, item.tradingArea));
        }
        return row;
    }

    /*拼接区域*/
    private String joinDistrictArea(String district, String tradingArea) {
        // ("朝阳","望京") gives "朝阳-望京". If only one part is present, that part is returned alone. If
        // both are empty, the result is "-".
        String districtInfo = "";
        if (!StringUtils2.isEmpty(district)
                && !StringUtils2.isEmpty(tradingArea)) {
            districtInfo = district + "-" + tradingArea;
        } else if (StringUtils2.isEmpty(district)
                && !StringUtils2.isEmpty(tradingArea)) {
            districtInfo = tradingArea;
        } else if (!StringUtils2.isEmpty(district)
                && StringUtils2.isEmpty(tradingArea)) {
            districtInfo = district;
        } else {
            districtInfo = "-";
        }
        return districtInfo;
    }

    /**
     * 拼接房型（室、厅、厨、卫、朝向）
     */
    private String buildRoomDescription(String room, String ting,
                                        String chu, String wei, String orientation, String type) {
        // Each part gets its unit unless it already contains it: room "3" becomes "3室", and "3室"
        // is left as is. Kitchen and bath are added only for the two new-build types, and the
        // orientation, after a space, only for "二手房房源". Other types get just rooms and halls.
        // ("2","1","1","1","南","新房户型") gives "2室1厅1厨1卫".
        StringBuilder mRoomBuilder = new StringBuilder();

		/*户型 室*/
        if (!StringUtils2.isEmpty(room)) {
            mRoomBuilder.append(room);
            if (!room.contains("室")) { mRoomBuilder.append("室"); }
        } else {
            mRoomBuilder.append("");
        }

		/*户型 厅*/
        if (!StringUtils2.isEmpty(ting)){
            mRoomBuilder.append(ting);
            if (!ting.contains("厅")){ mRoomBuilder.append("厅"); }
        } else {
            mRoomBuilder.append("");
        }

        if ("新房户型".equals(type)) {
			/* 户型数据 厨房*/
            if(!StringUtils2.isEmpty(chu)){
                mRoomBuilder.append(chu);
                if(!chu.contains("厨")){ mRoomBuilder.append("厨"); }
            }else{
                mRoomBuilder.append("");
            }

			/* 户型数据 卫生间*/
            if(!StringUtils2.isEmpty(wei)){
                mRoomBuilder.append(wei);
                if (!wei.contains("卫")){ mRoomBuilder.append("卫"); }
            }else{
                mRoomBuilder.append("");
            }
        } else if("新房房源".equals(type)){
			/* 户型数据 厨房*/
            if(!StringUtils2.isEmpty(chu)){
                mRoomBuilder.append(chu);
                if(!chu.contains("厨")){ mRoomBuilder.append("厨"); }
            }else{
                mRoomBuilder.append("");
            }

			/*厕所*/
            if(!StringUtils2.isEmpty(wei)){
                mRoomBuilder.append(wei);
                if(!wei.contains("卫")){ mRoomBuilder.append("卫"); }
            }else{
                mRoomBuilder.append("");
            }

        } else if("二手房房源".equals(type)){

            /*朝向*/
            if(!StringUtils2.isEmpty(orientation)){

                mRoomBuilder.append(" " + orientation);
            }else{
                mRoomBuilder.append("");
            }

        } else {
            return mRoomBuilder.toString();
        }
        return mRoomBuilder.toString();
    }

    private  String formatArea(String areaSize) {
        String formatSize = "";
        // Empty input gives an empty string.
        if (StringUtils2.isEmpty(areaSize)) {
            return formatSize;
        }

        // Values that already carry a unit are returned unchanged: "89平" stays as it is, while
        // "89" becomes "89㎡".
        if (areaSize.contains("平方米") || areaSize.contains("平") || areaSize.contains("平米") || areaSize.contains("㎡")) {
            return areaSize;
        }
        formatSize = areaSize + "㎡";
        return formatSize;
    }
    /*格式化价格*/
    private String formatPrice(String despricee, String price) {
        // An empty price, or one that already contains "价格待定", gives "价格待定". Otherwise the prefix
        // is joined to the price: ("均价","3万/㎡") gives "均价3万/㎡", and an empty prefix gives the
        // price alone.
        String finalPrice = "";
        if(StringUtils2.isEmpty(price) || (price).contains("价格待定"))
        {
            finalPrice = "价格待定";
            return finalPrice;
        }

        if(!StringUtils2.isEmpty(despricee))
        {
            finalPrice = despricee + price;
        }
        else
        {
            finalPrice = price;
        }
        return finalPrice;
    }

    /**
     * Non-empty text is shown with its suffix, so ("4.5","分") gives "4.5分". Empty text hides the
     * view and clears it, so a reused row does not keep the old value.
     */
    private void setVisibleText(TextView textView, String thisString, String suffix) {
        if (!StringUtils2.isEmpty(thisString)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(thisString + suffix);
        } else {
            textView.setVisibility(View.GONE);
            textView.setText("");
        }
    }

    /**
     * Sets the text or the given default but never changes visibility, so callers using it on
     * views they hide elsewhere must set visibility themselves.
     */
    private void setTextOrDefault(TextView textView, String catShow, String s) {
        String title = "";
        if (!StringUtils2.isEmpty(catShow)) {
            title = catShow;
            textView.setText(title);
        } else {
            textView.setText(s);
        }
    }
    /*-------------------新房户型  新房房源 二手房小区 样式-------------------------*/


    /*-------------------二手房房源FangYuan 样式-------------------------*/
    class FangYuanHolder {
        ImageView image;
        RelativeLayout priceLayout;
        TextView title;
        TextView district;
        TextView community;
        TextView price;

        //标签
        LinearLayout tagLayout;
        TextView tag1;
        TextView tag2;
        TextView tag3;
    }
    /**
     * Binds the resale listing row: title from subject, price or "价格待定", location, community name,
     * and up to three fixed tag views.
     */
    private View bindFangYuanItem(View row, HouseDetail model) {
        final FangYuanHolder holder;
        final HouseDetail item = model;
        if (row == null) {
            holder = new FangYuanHolder();
            row = LayoutInflater.from(context).inflate(
                    R.layout.activity_live_notice_esf_fangyuan_item, null);
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.priceLayout = (RelativeLayout) row.findViewById(R.id.rl_fangyuan_esf_5);
            holder.title = (TextView) row.findViewById(R.id.tv_fangyuan_esf_1);
            holder.district = (TextView) row.findViewById(R.id.tv_fangyuan_esf_2);
            holder.community = (TextView) row.findViewById(R.id.tv_fangyuan_esf_3);
            holder.price = (TextView) row.findViewById(R.id.tv_fangyuan_esf_5);

            //标签
            holder.tagLayout = (LinearLayout) row.findViewById(R.id.ll_fangyuan_esf_tags);
            holder.tag1 = (TextView) row.findViewById(R.id.tv_fangyuan_esf_tag1);
            holder.tag2 = (TextView) row.findViewById(R.id.tv_fangyuan_esf_tag2);
            holder.tag3 = (TextView) row.findViewById(R.id.tv_fangyuan_esf_tag3);

            row.setTag(holder);
        } else {
            holder = (FangYuanHolder) row.getTag();
        }

        ImageLoader3.displayImage(item.coverImgUrl, holder.image,
                R.drawable.img_defaultbg);
        AppUtils.setViewRoundCorners(holder.image, StringUtils2.dpToPx(3));

        /*标题*/
		setTextOrDefault(holder.title, item.subject, "");

		/*价格*/
        setTextOrDefault(holder.price,item.price,"价格待定");

		/*具体栏目格式*/
		/*区域*/
        holder.district.setText(joinDistrictArea(item.district, item.tradingArea));

        /*小区名*/
        setTextOrDefault(holder.community,item.houseName,"");

        /*标签*/
        if(!StringUtils2.isEmpty(item.tags)){
            // tag1 and tag2 are made visible first because a reused row may have hidden them for
            // an item with fewer tags.
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tag1.setVisibility(View.VISIBLE);
            holder.tag2.setVisibility(View.VISIBLE);
            // Splits on a single space, unlike the ";" used by fillTags. "满五 近地铁" fills tag1 and
            // tag2 and hides tag3. A single word hides tag2 and tag3, and words after the third
            // are not shown.
            String[] tagArray = item.tags.split(" ");
            if(tagArray.length > 2){
                holder.tag3.setVisibility(View.VISIBLE);
                holder.tag1.setText(tagArray[0]);
                holder.tag2.setText(tagArray[1]);
                holder.tag3.setText(tagArray[2]);

            } else if(tagArray.length == 2){
                holder.tag3.setVisibility(View.GONE);
                holder.tag1.setText(tagArray[0]);
                holder.tag2.setText(tagArray[1]);
            } else {
                holder.tag2.setVisibility(View.GONE);
                holder.tag3.setVisibility(View.GONE);
                holder.tag1.setText(tagArray[0]);
            }
        }else{
            holder.tagLayout.setVisibility(View.GONE);
        }
        return row;
    }


    /*-------------------家居店铺JiaJu 样式-------------------------*/
    class JiaJuHolder {
        ImageView logo;
        TextView companyName;
        SquareRatingBar ratingBar;
        TextView score;
        TextView city;
        TextView caseCount;
    }
    /**
     * Binds the furnishing-shop row. The shop's name, score, city, case count and logo come from
     * the item's description string, which Gson parses as JSON into CompanyInfo on every bind.
     */
    private View bindJiaJuItem(View row, HouseDetail model) {
        final JiaJuHolder holder;
        final HouseDetail item = model;
        if (row == null) {
            holder = new JiaJuHolder();
            row = LayoutInflater.from(context).inflate(
                    R.layout.activity_live_notice_jiaju_item, null);
            holder.logo = (ImageView) row.findViewById(R.id.iv_company);

            holder.ratingBar = (SquareRatingBar) row.findViewById(R.id.rating_score);
            holder.city = (TextView) row.findViewById(R.id.tv_city);
            holder.companyName = (TextView) row.findViewById(R.id.tv_company);
            holder.score = (TextView) row.findViewById(R.id.tv_score);
            holder.caseCount = (TextView) row.findViewById(R.id.tv_jingxuan);
            row.setTag(holder);
        } else {
            holder = (JiaJuHolder) row.getTag();
        }
        /*数据转化器*/
        CompanyInfo jiaJuInfo = null;
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        if (!StringUtils2.isEmpty(item.description)) {
            jiaJuInfo = gson.fromJson(item.description, CompanyInfo.class);
        }

        // With no description, or JSON that parses to null, the method clears the row's views
        // and returns.
        if (jiaJuInfo == null) {
            setVisibleText(holder.companyName, null, "");
            setVisibleText(holder.score, null, "");
            setVisibleText(holder.city, null, "");
            holder.caseCount.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            ImageLoader3.displayImage("", holder.logo, R.drawable.img_defaultbg);
            return row;
        }

        /*店名、评分、市区、精选案例*/
        setVisibleText(holder.companyName, jiaJuInfo.companyname,"");
        // The score text shows qualityscore as received plus "分", while the rating bar below uses
        // a value rounded to one decimal.
        setVisibleText(holder.score, jiaJuInfo.qualityscore,"分");
        setVisibleText(holder.city, jiaJuInfo.cityname,"");

        // The case count shows only when it is present and not "0": "12" gives "12套精选案例".
        if (!(StringUtils2.isEmpty(jiaJuInfo.casecount))&&!(jiaJuInfo.casecount.equals("0"))) {
            setVisibleText(holder.caseCount, jiaJuInfo.casecount, "套精选案例");
        } else {
            holder.caseCount.setVisibility(View.GONE);
        }

        if(!StringUtils2.isEmpty(jiaJuInfo.qualityscore)){
			/*四舍五入保留一位小数*/
            float rate = Float.parseFloat(jiaJuInfo.qualityscore);
            // Multiplies by ten, rounds and divides back: "4.36" becomes 43.6, then 44, then 4.4.
            rate  = Math.round(rate*10) / (float)10;
            holder.ratingBar.setRating(rate);
            holder.ratingBar.setVisibility(View.VISIBLE);
        }else{
            holder.ratingBar.setVisibility(View.GONE);
        }

                    /*家居图片*/
        ImageLoader3.displayImage(jiaJuInfo.logo, holder.logo,
                R.drawable.img_defaultbg);

        // Rounds the logo's corners by 3dp, matching the cover images of the other layouts.
        AppUtils.setViewRoundCorners(holder.logo, StringUtils2.dpToPx(3));
        return row;
    }

}
