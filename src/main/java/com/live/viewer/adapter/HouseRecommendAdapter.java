/*
 * Turns a list of HouseDetail recommendation records into the rows of an Android list by extending
 * BaseAdapter. setItems copies the given records into the adapter's own list and drops every
 * record whose type string is not one of the accepted kinds. getItemViewType maps each type string
 * to one of twelve view types, and getView passes the row to the matching bind method. Each bind
 * method reuses the holder stored in the row's tag, or inflates one of two layouts depending on
 * whether source equals "LandScreen", and then fills the views from the record. Shared helpers
 * format price, area, room layout and district text, and some rows attach listeners that open a
 * call dialog, start a chat or log an analytics event.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.im.api.IM;
import com.live.viewer.R;
import com.live.viewer.model.AgentInfo;
import com.live.viewer.model.CompanyInfo;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.utils.AppUtils;
import com.live.viewer.utils.LiveConstants;
import com.live.viewer.widget.RoundImageView;
import com.live.viewer.widget.SquareRatingBar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 房源推荐列表
 * 
 */
public class HouseRecommendAdapter extends BaseAdapter {
	/**
	 * The adapter keeps its own list. setItems clears it and refills it from the caller's list, so
	 * later changes to the caller's list are not seen until setItems runs again.
	 */
	private ArrayList<HouseDetail> items = new ArrayList<HouseDetail>();// 数据
	/**
	 * Used for every inflation, toast, call dialog and chat start in this adapter, so it must stay
	 * valid for as long as rows are bound.
	 */
	private Context context;
	/**
	 * Each bind method compares this value with "LandScreen" to choose between its two layouts.
	 * The chat listeners also check it, so dismissPopup runs only when source is not "LandScreen".
	 */
	private String source;

	/**
	 * Stores context and source before calling setItems. The filtering in setItems reads no
	 * fields, but the bind methods read both context and source when getView runs.
	 */
	public HouseRecommendAdapter(ArrayList<HouseDetail> items, Context context, String source) {
		this.context = context;
		this.source = source;
		setItems(items);
	}

	/**
	 * Runs in three steps: clear, copy, filter. A null argument leaves the adapter empty and does
	 * not throw. The method does not call notifyDataSetChanged, so a caller that changes the data
	 * of an adapter already attached to a list has to notify the list.
	 */
	public void setItems(ArrayList<HouseDetail> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		// Entries are dropped through Iterator.remove because removing from an ArrayList during a
		// for-each loop throws ConcurrentModificationException.
		Iterator<HouseDetail> itr = this.items.iterator();
		while (itr.hasNext()) {
			HouseDetail tmp = itr.next();
			// An entry survives only if its type equals one of the seventeen strings checked here,
			// and the empty string is one of them. A record with a null type fails every equals
			// call, so this first branch already removes it. For example, a record typed "群聊" is
			// removed here.
			if (!"经纪人".equals(tmp.type) && !"置业顾问".equals(tmp.type) && !"新房电商入口".equals(tmp.type) && !"二手房电商入口".equals(tmp.type)
					&& !"新房楼盘".equals(tmp.type) && !"新房户型".equals(tmp.type) && !"新房房源".equals(tmp.type) && !"二手房房源".equals(tmp.type)
					&& !"二手房小区".equals(tmp.type) && !"专题".equals(tmp.type) && !"视频".equals(tmp.type) && !"".equals(tmp.type)
					&& !"家居建材".equals(tmp.type) && !"家居店铺".equals(tmp.type) && !"帮你找房".equals(tmp.type) && !"优惠券".equals(tmp.type)
					&& !"二维码".equals(tmp.type)) {
				itr.remove();
			} else if (tmp.type == null) {
				itr.remove();
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position itself, so ids are not stable: after setItems reorders or filters
		// records, the same id can refer to a different record.
		return pos;
	}

	@Override
	public int getViewTypeCount() {
		// The list recycles rows separately for each type, and values returned by getItemViewType
		// must fall in 0 to count minus 1. Types here run from 0 to 11, so the count is 12, and it
		// must grow if a new type number is added.
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		// The checks run in order, and any type not matched falls through to 8, the topic layout.
		// For example, "视频" and "" both give 8, "新房房源" gives 9, and "置业顾问" shares type 0 with
		// "经纪人".
		HouseDetail item = (HouseDetail) getItem(position);
		if ("经纪人".equals(item.type) || "置业顾问".equals(item.type)) {
			// 经纪人
			return 0;
		} else if ("二维码".equals(item.type)) {
			return 1;
		} else if ("帮你找房".equals(item.type)) {
			return 2;
		} else if ("优惠券".equals(item.type)) {
			return 3;
		} else if ("新房楼盘".equals(item.type)) {
			return 4;
		} else if ("新房电商入口".equals(item.type)) {
			return 5;
		} else if ("二手房电商入口".equals(item.type)) {
			return 6;
		} else if ("二手房房源".equals(item.type)) {
			return 7;
		} else if ("专题".equals(item.type) || "视频".equals(item.type) || "".equals(item.type) || "家居建材".equals(item.type)) {
			return 8;
		} else if ("新房户型".equals(item.type) || "新房房源".equals(item.type) || "二手房小区".equals(item.type)) {
			return 9;
		} else if ("群聊".equals(item.type)) {
			return 10;
		} else if ("家居店铺".equals(item.type)) {
			return 11;
		}
		return 8;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The record is read before the switch so that every bind method gets the same item. The
		// list only passes back a convertView that was produced for the same view type, which is
		// why each bind method can cast the tag to its own holder class.
		HouseDetail item = items.get(position);
		// getItemViewType is called again here rather than cached, so getView and the list's
		// recycling always agree on the type for this position.
		switch (getItemViewType(position)) {
		case 0:
			// 经纪人
			convertView = bindAgentView(convertView, item);
			break;
		case 1:
			convertView = bindQrCodeView(convertView, item);
			break;
		case 2:
			// 帮你找房
			convertView = bindBnzfView(convertView, item);
			break;
		case 3:
			// 优惠券
			convertView = bindCouponView(convertView, item);
			break;
		case 4:
			// 新房楼盘
			convertView = bindNewHouseView(convertView, item, position);
			break;
		case 5:
			// 新房电商入口
			convertView = bindXfDianshangView(convertView, item);
			break;
		case 6:
			// 二手房电商入口
			convertView = bindEsfDianshangView(convertView, item);
			break;
		case 7:
			// 二手房源
			convertView = bindEsfFangyuanView(convertView, item);
			break;
		case 8:
			// 专题
			convertView = bindTopicView(convertView, item);
			break;
		case 9:
			// 新房户型、新房房源、二手房小区
			convertView = bindHouseTypeView(convertView, item);
			break;
		case 11:
			// 家居店铺
			convertView = bindCompanyView(convertView, item);
			break;
		}
		return convertView;
	}

	/**
	 * 新房户型、房源、二手房小区item
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindHouseTypeView(View convertView, HouseDetail item) {
		// Serves three record types that share type 9: 新房户型, 新房房源 and 二手房小区. Because one recycled
		// row can move between these subtypes, every branch below sets the visibility of the area
		// and district views explicitly.
		HouseTypeHolder holder;
		// A null convertView means the list has no row of this type to reuse. The layout is
		// inflated with a null parent, every child view is found once, and the holder is stored as
		// the tag so that later binds skip findViewById.
		if (convertView == null) {
			holder = new HouseTypeHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_xf_huxing, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_xf_huxing2, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_hx);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_hx);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_shadow_xf_icon);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relayout_xfesf_3_5);
			holder.name = (TextView) convertView.findViewById(R.id.tv_3_1);
			holder.room = (TextView) convertView.findViewById(R.id.tv_3_2);
			holder.area = (TextView) convertView.findViewById(R.id.tv_3_3);
			holder.district = (TextView) convertView.findViewById(R.id.tv_3_4);
			holder.price = (TextView) convertView.findViewById(R.id.tv_3_5);
			convertView.setTag(holder);
		} else {
			holder = (HouseTypeHolder) convertView.getTag();
		}
		// 封面
		ImageLoader3.loadImage(item.coverImgUrl, holder.cover, R.drawable.housedefault);
		// 角标
		holder.topIcon.setVisibility(View.GONE);
		holder.topTag.setVisibility(View.GONE);
		if ("1".equals(item.isrecommend)) {
			// 推荐
			holder.topIcon.setVisibility(View.VISIBLE);
			holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
		} else {
			if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
				// 热卖等标签
				holder.topTag.setVisibility(View.VISIBLE);
				holder.topTag.setText(item.ordernumexceptsth);
			}
		}
		// The picture label appears only for 新房户型 and 新房房源 and only when picAddressType has text.
		// 二手房小区 rows always hide it.
		if (!StringUtils2.isNullOrEmpty(item.picAddressType) && ("新房户型".equals(item.type) || "新房房源".equals(item.type))) {
			// 图片标签
			holder.tag.setVisibility(View.VISIBLE);
			holder.tag.setText(item.picAddressType);
		} else {
			holder.tag.setVisibility(View.GONE);
		}
		// 标题
		if ("新房户型".equals(item.type)) {
			// 户型名称
			setTextOrDefault(holder.name, item.subject, "");
		} else {
			// 房子名
			setTextOrDefault(holder.name, item.houseName, "");
		}
		// For 新房户型, the room view gets area plus layout. For example, areaSize "89", room "3" and
		// ting "2" give "89㎡ 3室2厅", because the kitchen, toilet and other-room arguments are
		// passed as empty strings and add nothing.
		if ("新房户型".equals(item.type)) {
			// 价格
			holder.price.setText(formatPrice(item.desprice, item.price));
			// 区域
			holder.area.setVisibility(View.GONE);
			holder.district.setVisibility(View.VISIBLE);
			holder.district.setText(joinDistrict(item.district, item.tradingArea));
			// 面积、房间数
			String roomInfo = formatArea(item.areaSize)
					+ " "
					+ formatRoomLayout(item.room, item.ting, "", "", "", item.type);
			// The fallback here is a single space rather than an empty string.
			setTextOrDefault(holder.room, roomInfo, " ");
		} else if ("新房房源".equals(item.type)) {
			// 价格
			holder.price.setText(formatPrice(item.desprice, item.price));
			holder.district.setVisibility(View.GONE);
			// 面积
			holder.area.setVisibility(View.VISIBLE);
			// In 新房房源 rows, area and room layout go to separate views, and the district view is
			// hidden.
			setTextOrDefault(holder.area, formatArea(item.areaSize), "");
			// 房间数
			String roomStr = formatRoomLayout(item.room, item.ting, "", "", "", item.type);
			setTextOrDefault(holder.room, roomStr, " ");

		} else if ("二手房小区".equals(item.type)) {
			// 价格
			setTextOrDefault(holder.price, item.price, "价格待定");
			holder.district.setVisibility(View.GONE);
			// 区域
			holder.area.setVisibility(View.GONE);
			holder.room.setText(joinDistrict(item.district, item.tradingArea));
		}
		return convertView;
	}

	/**
	 * 专题、视频、家居建材
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindTopicView(View convertView, HouseDetail item) {
		// Binds topics, videos, home building material records and records with an empty type,
		// since getItemViewType sends all of these, and any unmatched type, to type 8.
		TopicHolder holder;
		if (convertView == null) {
			holder = new TopicHolder();
			if ("LandScreen".equals(source)) {
				View view = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_zt, null);
				convertView = view;
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_zt2, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_zt);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_zt);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relayout_zttv_4_2);
			holder.name = (TextView) convertView.findViewById(R.id.tv_4_1);
			holder.description = (TextView) convertView.findViewById(R.id.tv_4_2);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_4_3);
			convertView.setTag(holder);
		} else {
			holder = (TopicHolder) convertView.getTag();
		}

		// Everything after the holder setup is wrapped in a try. An exception is logged through
		// LogUtils and the row is still returned, partly bound.
		try {
			// 封面
			ImageLoader3.loadImage(item.coverImgUrl, holder.cover, R.drawable.housedefault);
			// 角标
			holder.topIcon.setVisibility(View.GONE);
			holder.topTag.setVisibility(View.GONE);
			if ("1".equals(item.isrecommend)) {
				// 推荐
				holder.topIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
			} else {
				if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
					// 热卖等标签
					holder.topTag.setVisibility(View.VISIBLE);
					holder.topTag.setText(item.ordernumexceptsth);
				}
			}
			// 标题
			setTextOrDefault(holder.name, item.subject, "");
			// Records with an empty type show the joined district text in the description view and
			// price in the tag view. Every other record shows its description and hides the tag,
			// so a recycled row does not keep a stale price.
			if ("".equals(item.type)) {
				// 区域信息
				holder.description.setText(joinDistrict(item.district, item.tradingArea));
			} else {
				// 描述
				setTextOrDefault(holder.description, item.description, "");
			}
			// 标签
			if ("".equals(item.type)) {
				holder.tag.setVisibility(View.VISIBLE);
				setTextOrDefault(holder.tag, item.price, "");
			} else {
				holder.tag.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logError("error", e.toString());
		}
		return convertView;
	}

	/**
	 * 二手房房源
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindEsfFangyuanView(View convertView, HouseDetail item) {
		// Binds 二手房房源 rows: corner badge, title, price with "价格待定" fallback, district, estate name
		// and up to three label chips.
		EsfFangyuanHolder holder;
		if (convertView == null) {
			holder = new EsfFangyuanHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_esf_fangyuan, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_esf_fangyuan, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_esffy);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_esffy);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_shadow_xf_icon);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_fangyuan_esf_5);
			holder.name = (TextView) convertView.findViewById(R.id.tv_fangyuan_esf_1);
			holder.area = (TextView) convertView.findViewById(R.id.tv_fangyuan_esf_2);
			holder.houseName = (TextView) convertView.findViewById(R.id.tv_fangyuan_esf_3);
			holder.price = (TextView) convertView.findViewById(R.id.tv_fangyuan_esf_5);
			holder.tagsLayout = (LinearLayout) convertView.findViewById(R.id.ll_fangyuan_esf_tags);
			holder.tag1 = (TextView) convertView.findViewById(R.id.tv_fangyuan_esf_tag1);
			holder.tag2 = (TextView) convertView.findViewById(R.id.tv_fangyuan_esf_tag2);
			holder.tag3 = (TextView) convertView.findViewById(R.id.tv_fangyuan_esf_tag3);
			convertView.setTag(holder);
		} else {
			holder = (EsfFangyuanHolder) convertView.getTag();
		}

		// 封面
		ImageLoader3.loadImage(item.coverImgUrl, holder.cover, R.drawable.housedefault);
		// 角标
		holder.topIcon.setVisibility(View.GONE);
		holder.topTag.setVisibility(View.GONE);
		if ("1".equals(item.isrecommend)) {
			// 推荐
			holder.topIcon.setVisibility(View.VISIBLE);
			holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
		} else {
			if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
				// 热卖等标签
				holder.topTag.setVisibility(View.VISIBLE);
				holder.topTag.setText(item.ordernumexceptsth);
			}
		}
		//标题
		setTextOrDefault(holder.name, item.subject, "");
		// 价格
		setTextOrDefault(holder.price, item.price, "价格待定");
		// 区域
		holder.area.setText(joinDistrict(item.district, item.tradingArea));
		// 小区名
		setTextOrDefault(holder.houseName, item.houseName, "");
		// 房源标签
		if (!StringUtils2.isNullOrEmpty(item.tags)) {
			holder.tagsLayout.setVisibility(View.VISIBLE);
			holder.tag1.setVisibility(View.VISIBLE);
			holder.tag2.setVisibility(View.VISIBLE);
			holder.tag3.setVisibility(View.VISIBLE);
			String[] arr = item.tags.split(" ");
			// More than three parts are cut to the first three. With one part, only tag1 remains
			// visible.
			if (arr.length > 2) {
				holder.tag1.setText(arr[0]);
				holder.tag2.setText(arr[1]);
				holder.tag3.setText(arr[2]);
			} else if (arr.length == 2) {
				holder.tag3.setVisibility(View.GONE);
				holder.tag1.setText(arr[0]);
				holder.tag2.setText(arr[1]);
			} else {
				holder.tag2.setVisibility(View.GONE);
				holder.tag3.setVisibility(View.GONE);
				holder.tag1.setText(arr[0]);
			}
		} else {
			// With no tags, the whole chip row is hidden instead of clearing each chip.
			holder.tagsLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 二手房电商入口
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindEsfDianshangView(View convertView, HouseDetail item) {
		// Binds 二手房电商入口 rows. holder.subtitle and holder.layout are looked up but left unchanged
		// here.
		EsfDianshangHolder holder;
		if (convertView == null) {
			holder = new EsfDianshangHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_esf_dianshang, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_esf_dianshang, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_esfds);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_esfds);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_shadow_xf_icon);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_dianshang_esf_5);
			holder.name = (TextView) convertView.findViewById(R.id.tv_dianshang_esf_1);
			holder.subtitle = (TextView) convertView.findViewById(R.id.tv_dianshang_esf_2);
			holder.area = (TextView) convertView.findViewById(R.id.tv_dianshang_esf_3);
			holder.price = (TextView) convertView.findViewById(R.id.tv_dianshang_esf_4);
			holder.houseNumber = (TextView) convertView.findViewById(R.id.tv_dianshang_esf_5);
			convertView.setTag(holder);
		} else {
			holder = (EsfDianshangHolder) convertView.getTag();
		}

		// 图片
		ImageLoader3.loadImage(item.coverImgUrl, holder.cover, R.drawable.housedefault);
		//角标 推荐 优惠 热卖
		holder.topIcon.setVisibility(View.GONE);
		holder.topTag.setVisibility(View.GONE);
		if ("1".equals(item.isrecommend)) {
			// 推荐
			holder.topIcon.setVisibility(View.VISIBLE);
			holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
		} else {
			if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
				// 热卖等标签
				holder.topTag.setVisibility(View.VISIBLE);
				holder.topTag.setText(item.ordernumexceptsth);
			}
		}
		// 标题
		setTextOrDefault(holder.name, item.subject, "");
		// 价格
		setTextOrDefault(holder.price, item.price, "价格待定");
		// 区域
		String districtStr = joinDistrict(item.district, item.tradingArea);
		holder.area.setText(districtStr);
		// 房源数
		if (!StringUtils2.isNullOrEmpty(item.houseNumber) && Integer.parseInt(item.houseNumber) > 0) {
			// 房源数为空或不大于0时显示"无多余房源"
			SpannableString str = new SpannableString("共有" + item.houseNumber + "条房源");
			str.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9a1f")), 2, item.houseNumber.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), item.houseNumber.length() + 2, item.houseNumber.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.houseNumber.setText(str);
		} else {
			holder.houseNumber.setText("无多余房源");
		}
		return convertView;
	}

	/**
	 * 新房电商入口
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindXfDianshangView(View convertView, HouseDetail item) {
		// Binds 新房电商入口 rows with corner badge, label, estate name, formatted price, district and
		// house count.
		XfDianshangHolder holder;
		if (convertView == null) {
			holder = new XfDianshangHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_xf_dianshang, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_xf_dianshang, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_xfds);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_xfds);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_shadow_xf_icon);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relayout_dianshang_1_5);
			holder.name = (TextView) convertView.findViewById(R.id.tv_1_1);
			holder.area = (TextView) convertView.findViewById(R.id.tv_1_3);
			holder.price = (TextView) convertView.findViewById(R.id.tv_1_4);
			holder.houseNumber = (TextView) convertView.findViewById(R.id.tv_xf_houseNumber);
			holder.redPacketLayout = (LinearLayout) convertView.findViewById(R.id.ll_hongbao);
			holder.longpanLayout = (LinearLayout)convertView.findViewById(R.id.ll_xf_longpan);
			convertView.setTag(holder);
		} else {
			holder = (XfDianshangHolder) convertView.getTag();
		}
		// 房子图片
		ImageLoader3.loadImage(item.coverImgUrl, holder.cover, R.drawable.housedefault);
		// 角标 推荐 优惠 热卖
		holder.topIcon.setVisibility(View.GONE);
		holder.topTag.setVisibility(View.GONE);
		if ("1".equals(item.isrecommend)) {
			// 推荐
			holder.topIcon.setVisibility(View.VISIBLE);
			holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
		} else {
			if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
				// 热卖等标签
				holder.topTag.setVisibility(View.VISIBLE);
				holder.topTag.setText(item.ordernumexceptsth);
			}
		}
		// 楼盘类型标签
		if (!StringUtils2.isNullOrEmpty(item.picAddressType)) {
			holder.tag.setVisibility(View.VISIBLE);
			holder.tag.setText(item.picAddressType);
		} else {
			holder.tag.setVisibility(View.GONE);
		}
		// 楼盘名称
		setTextOrDefault(holder.name, item.houseName, "");
		// 楼盘价格
		holder.price.setText(formatPrice(item.desprice, item.price));
		// 区域
		String areaStr = joinDistrict(item.district, item.tradingArea);
		holder.area.setText(areaStr);
		// 房源数
		holder.houseNumber.setText(StringUtils2.isNullOrEmpty(item.houseNumber) ? "0" : item.houseNumber);
		return convertView;
	}

	/**
	 * 新房楼盘
	 * @param convertView
	 * @param item
	 * @param pos 列表位置
	 * @return
	 */
	private View bindNewHouseView(View convertView, final HouseDetail item, final int pos) {
		// pos is the list position. It is captured by the call listener only to build the
		// analytics event id.
		NewHouseHolder holder;
		if (convertView == null) {
			holder = new NewHouseHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_xf_loupan, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_xf_loupan, null);
			}

			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_xflp);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.tag = (TextView) convertView.findViewById(R.id.tv_shadow_xf_icon);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relayout_xfloupan_2_7);
			holder.name = (TextView) convertView.findViewById(R.id.tv_2_1);
			holder.price = (TextView) convertView.findViewById(R.id.tv_2_4);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_2_6);
			holder.score = (TextView) convertView.findViewById(R.id.tv_loupan_xf_score);
			holder.tags = (TextView) convertView.findViewById(R.id.tv_loupan_xf_other);
			holder.collectLayout = (LinearLayout) convertView.findViewById(R.id.ll_loupan_collect_layout);
			holder.collectButton = (LinearLayout) convertView.findViewById(R.id.ll_loupan_collect);
			holder.telLayout = (LinearLayout) convertView.findViewById(R.id.ll_loupan_tel);
			holder.collectIcon = (ImageView) convertView.findViewById(R.id.iv_collect);
			holder.collectText = (TextView) convertView.findViewById(R.id.tv_collect);

			convertView.setTag(holder);
		} else {
			holder = (NewHouseHolder) convertView.getTag();
		}

		// 封面
		ImageLoader3.loadImage(item.coverImgUrl, holder.cover, R.drawable.housedefault);
		// Items reach this method from getView only with type 新房楼盘, so the star corner icon is
		// shown for them. The icon is hidden first so that the recycled state is reset before that
		// check.
		holder.topIcon.setVisibility(View.GONE);
		if ("新房楼盘".equals(item.type)) {
			// 角标
			holder.topIcon.setVisibility(View.VISIBLE);
			holder.topIcon.setImageResource(R.drawable.iv_tuijian_star);
		} else {
			if ("1".equals(item.isrecommend)) {
				// 推荐
				holder.topIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
			}
		}
		// 标签
		if (!StringUtils2.isNullOrEmpty(item.picAddressType)) {
			holder.tag.setVisibility(View.VISIBLE);
			holder.tag.setText(item.picAddressType);
		} else {
			holder.tag.setVisibility(View.GONE);
		}
		// 名字
		setTextOrDefault(holder.name, item.houseName, "");
		// 价格
		holder.price.setText(formatPrice(item.desprice, item.price));

		// 评论数量
		setTextWithSuffix(holder.commentCount, item.commentNum, "无评论", "条点评");
		// 点评分数
		if (!StringUtils2.isNullOrEmpty(item.score) && StringUtils2.isNumeric(item.score)) {
			// 分数为数字时格式化
			double db = Double.parseDouble(item.score);
			setTextWithSuffix(holder.score, StringUtils2.formatDouble(db), "", "分");
		} else {
			// 无分数
			setTextWithSuffix(holder.score, item.score, "", "分");
		}
		// 标签
		String tagStr = "";
		if (!StringUtils2.isNullOrEmpty(item.tags)) {
			// Labels are split on ";" and joined with single spaces. The i > 3 check keeps indexes
			// 0 to 3, so "a;b;c;d;e" becomes "a b c d".
			String[] labels = item.tags.split(";");
			if (labels.length > 0) {
				for (int i = 0; i < labels.length; i++) {
					if (i > 3)
						break;
					if (i == 0) {
						tagStr += labels[i];
					} else {
						tagStr += " " + labels[i];
					}
				}
			}
		}
		holder.tags.setText(tagStr);
		//收藏
		if (!StringUtils2.isNullOrEmpty(item.isselected) && "1".equals(item.isselected)) {
			//是否收藏(1=已收藏)
			holder.collectIcon.setImageResource(R.drawable.live_collected);
			holder.collectText.setText("已收藏");
			holder.collectText.setTextColor(Color.parseColor("#696969"));
		} else {
			holder.collectIcon.setImageResource(R.drawable.live_collect);
			holder.collectText.setText("收藏");
			holder.collectText.setTextColor(Color.parseColor("#F84440"));
		}
		//隐藏收藏和打电话按钮
		holder.collectLayout.setVisibility(View.GONE);
		holder.collectButton.setVisibility(View.GONE);
		holder.telLayout.setVisibility(View.GONE);
		//打电话
		holder.telLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The analytics id joins liveId, a fixed label and the 1-based position with
				// dashes. For example, liveId "123" at pos 0 gives "123-推荐tab新房楼盘打电话-1". No event
				// is sent when liveId is empty.
				if (!StringUtils2.isNullOrEmpty(LiveConstants.liveId)) {
					String eventId = LiveConstants.liveId + "-" + "推荐tab新房楼盘打电话" + "-" + (pos + 1);
					FUTAnalytics.onEvent(eventId, null);
				}
				// With a phone number, AppUtils shows a call dialog. Without one, a toast reports
				// that no phone information was found.
				if (!StringUtils2.isNullOrEmpty(item.appTelephone)) {
					AppUtils.showCallDialog(context, item.appTelephone);
				} else {
					ToastUtil2.showToast(context, "没有获取到相关电话信息");
				}
			}
		});
		return convertView;
	}

	/**
	 * 帮你找房
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindBnzfView(View convertView, HouseDetail item) {
		// Binds 帮你找房 rows. Only the two corner views are held and updated, and the rest of the
		// layout stays as inflated.
		BnzfHolder holder;
		if (convertView == null) {
			holder = new BnzfHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_bnzf, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_bnzf, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_bnzf);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_bnzf);
			convertView.setTag(holder);
		} else {
			holder = (BnzfHolder) convertView.getTag();
		}
		// 角标
		holder.topTag.setVisibility(View.GONE);
		holder.topIcon.setVisibility(View.GONE);
		if ("1".equals(item.isrecommend)) {
			// 推荐
			holder.topIcon.setVisibility(View.VISIBLE);
			holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
		} else {
			if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
				// 热卖等标签
				holder.topTag.setVisibility(View.VISIBLE);
				holder.topTag.setText(item.ordernumexceptsth);
			}
		}
		return convertView;
	}

	/**
	 * 优惠券
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindCouponView(View convertView, HouseDetail item) {
		// Binds 优惠券 rows. houseName is the only record field read, and it goes into the title
		// view.
		CouponHolder holder;
		if (convertView == null) {
			holder = new CouponHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_yhj, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_yhj, null);
			}
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.relayout_yhj_port);
			holder.title = (TextView) convertView.findViewById(R.id.tv_yhj_port);
			convertView.setTag(holder);
		} else {
			holder = (CouponHolder) convertView.getTag();
		}
		// The title is only written when houseName has text.
		if (!StringUtils2.isNullOrEmpty(item.houseName)) {
			holder.title.setText(item.houseName);
		}

		return convertView;
	}

	/**
	 * 二维码
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindQrCodeView(View convertView, HouseDetail item) {
		// Binds 二维码 rows. The corner views and description are updated inside a try that logs any
		// exception through LogUtils.
		QrCodeHolder holder;
		if (convertView == null) {
			holder = new QrCodeHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_qrcode, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_qrcode, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_qrcode);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_qrcode);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_qrcode);
			holder.qrCode = (ImageView) convertView.findViewById(R.id.iv_qrcode);
			holder.description = (TextView) convertView.findViewById(R.id.tv_qrcode);
			convertView.setTag(holder);
		} else {
			holder = (QrCodeHolder) convertView.getTag();
		}

		try {
			// 角标
			holder.topTag.setVisibility(View.GONE);
			holder.topIcon.setVisibility(View.GONE);
			if ("1".equals(item.isrecommend)) {
				// 推荐
				holder.topIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
			} else {
				if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
					// 热卖等标签
					holder.topTag.setVisibility(View.VISIBLE);
					holder.topTag.setText(item.ordernumexceptsth);
				}
			}
			// 二维码描述
			if (!StringUtils2.isNullOrEmpty(item.description)) {
				holder.description.setText(item.description);
			} else {
				holder.description.setText("");
			}
		} catch (Exception e) {
			LogUtils.logError("error", e.toString());
		}
		return convertView;

	}

	/**
	 * 经纪人
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindAgentView(View convertView, HouseDetail item) {
		// For 经纪人 and 置业顾问 rows, the agent fields come from a JSON object held in description
		// rather than from HouseDetail's own fields.
		AgentHolder holder;
		if (convertView == null) {
			holder = new AgentHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_ver_jjr_zygw, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_jjr_zygw, null);
			}
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_JJR);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_JJR);
			holder.photo = (RoundImageView) convertView.findViewById(R.id.iv_photo);
			holder.agentName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.identity = (TextView) convertView.findViewById(R.id.tv_identity);
			holder.company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.callButton = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.smsButton = (ImageView) convertView.findViewById(R.id.iv_sms);
			convertView.setTag(holder);
		} else {
			holder = (AgentHolder) convertView.getTag();
		}

		// A new Gson instance is built on each bind. When description is empty, agent stays null
		// and the block below is skipped.
		AgentInfo agent = null;
		Gson gson = new GsonBuilder().create();
		if (!StringUtils2.isNullOrEmpty(item.description)) {
			agent = gson.fromJson(item.description, AgentInfo.class);
		}
		if (agent != null) {
			// 角标
			holder.topTag.setVisibility(View.GONE);
			holder.topIcon.setVisibility(View.GONE);
			if ("1".equals(item.isrecommend)) {
				// 推荐
				holder.topIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
			} else {
				if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
					// 热卖等标签
					holder.topTag.setVisibility(View.VISIBLE);
					holder.topTag.setText(item.ordernumexceptsth);
				}
			}
			// 头像
			ImageLoader3.loadImage(agent.PhotoUrl, holder.photo, R.drawable.icon_user_default);
			// 姓名
			if (!StringUtils2.isNullOrEmpty(agent.AgentName)) {
				holder.agentName.setText(agent.AgentName);
			} else {
				holder.agentName.setText(agent.UserName);
			}
			// 职位
			if ("jjr".equals(agent.type)) {
				holder.identity.setText("经纪人");
				holder.company.setText(agent.CompanyName);
			} else {
				holder.identity.setText("置业顾问");
				holder.company.setText(agent.ProjName);
			}
			// 打电话
			if (!StringUtils2.isNullOrEmpty(agent.Telephone)) {
				holder.callButton.setVisibility(View.VISIBLE);
				final AgentInfo finalAgent = agent;
				holder.callButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.showCallDialog(context, finalAgent.Telephone);
					}
				});
			} else {
				holder.callButton.setVisibility(View.GONE);
			}
			// 聊天
			if (!StringUtils2.isNullOrEmpty(agent.ImUserName)) {
				holder.smsButton.setVisibility(View.VISIBLE);
				final AgentInfo chatAgent = agent;
				holder.smsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the single chat with the agent's ImUserName, then closes the popup
						// when source is not "LandScreen".
						IM.startSingleChatActivity(context, chatAgent.ImUserName, false);
						if (!"LandScreen".equals(source)) {
							AppUtils.dismissPopup();
						}
					}
				});
			} else {
				holder.smsButton.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * 家居店铺
	 * @param convertView
	 * @param item
	 * @return
	 */
	private View bindCompanyView(View convertView, HouseDetail item) {
		// Binds 家居店铺 rows from a CompanyInfo parsed out of description, with rating, contact and
		// chat actions.
		CompanyHolder holder;
		if (convertView == null) {
			holder = new CompanyHolder();
			if ("LandScreen".equals(source)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_jiaju_company, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_detail_recommend_item_jiaju_company2, null);
			}
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_company);
			holder.ratingBar = (SquareRatingBar) convertView.findViewById(R.id.rating_score);
			holder.city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.companyName = (TextView) convertView.findViewById(R.id.tv_company);
			holder.score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.caseCount = (TextView) convertView.findViewById(R.id.tv_jingxuan);
			holder.topTag = (TextView) convertView.findViewById(R.id.tv_tuijian_zt);
			holder.topIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian_zt);
			holder.telLayout = (LinearLayout) convertView.findViewById(R.id.ll_loupan_tel);
			holder.chatLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat);
			convertView.setTag(holder);
		} else {
			holder = (CompanyHolder) convertView.getTag();
		}

		CompanyInfo company = null;
		Gson gson = new GsonBuilder().create();
		// For store items, description carries a JSON object that is read into CompanyInfo. An
		// empty description leaves company null, and the row's shop fields are cleared.
		if (!StringUtils2.isNullOrEmpty(item.description)) {
			company = gson.fromJson(item.description, CompanyInfo.class);
		}
		// When parsing gives a company, every view is filled or hidden below. The else branch
		// resets the same views, so a recycled row never shows another shop's data.
		if (company != null) {
			// 角标
			holder.topIcon.setVisibility(View.GONE);
			holder.topTag.setVisibility(View.GONE);
			if ("1".equals(item.isrecommend)) {
				// 推荐
				holder.topIcon.setVisibility(View.VISIBLE);
				holder.topIcon.setImageResource(R.drawable.iv_tuijian_fire);
			} else {
				if (!StringUtils2.isNullOrEmpty(item.ordernumexceptsth)) {
					// 热卖等标签
					holder.topTag.setVisibility(View.VISIBLE);
					holder.topTag.setText(item.ordernumexceptsth);
				}
			}
			// 公司名称
			setTextOrHide(holder.companyName, company.companyname, "");
			// 质量分
			setTextOrHide(holder.score, company.qualityscore, "分");
			// 城市
			setTextOrHide(holder.city, company.cityname, "");
			// 精选案例
			if (StringUtils2.isNullOrEmpty(company.casecount) || company.casecount.equals("0")) {
				holder.caseCount.setVisibility(View.GONE);
			} else {
				setTextOrHide(holder.caseCount, company.casecount, "套精选案例");
			}
			// 五星评分
			if (!StringUtils2.isNullOrEmpty(company.qualityscore)) {
				// The score is rounded to one decimal before it reaches the rating bar. For
				// example, "4.56" times 10 is 45.6, Math.round gives 46, the int is cast to float,
				// and dividing by 10 gives 4.6.
				float score = Float.parseFloat(company.qualityscore);
				score = (float) (Math.round(score * 10)) / 10;
				holder.ratingBar.setRating(score);
				holder.ratingBar.setVisibility(View.VISIBLE);
			} else {
				holder.ratingBar.setVisibility(View.GONE);
			}
			// 公司logo
			ImageLoader3.loadImage(company.logo, holder.logo, R.drawable.housedefault);
			// 打电话
			final CompanyInfo finalCompany = company;
			holder.telLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils2.isNullOrEmpty(finalCompany.tel400)) {
						AppUtils.showCallDialog(context, finalCompany.tel400);
					} else {
						ToastUtil2.showToast(context, "没有获取到相关电话信息");
					}
				}
			});
			// 打开聊天
			holder.chatLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String imsoufunname = finalCompany.imsoufunname;
					IM.startSingleChatActivity(context, imsoufunname, false);
					if (!"LandScreen".equals(source)) {
						AppUtils.dismissPopup();
					}
				}
			});
		} else {
			// Clears badges, texts, case count and rating, re-issues the logo load with the
			// housedefault drawable, and removes both click listeners so that taps on a recycled
			// row do nothing.
			holder.topIcon.setVisibility(View.GONE);
			holder.topTag.setVisibility(View.GONE);
			setTextOrHide(holder.companyName, null, "");
			setTextOrHide(holder.score, null, "");
			setTextOrHide(holder.city, null, "");
			holder.caseCount.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.GONE);
			ImageLoader3.loadImage("", holder.logo, R.drawable.housedefault);
			holder.telLayout.setOnClickListener(null);
			holder.chatLayout.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 文本内容存在则显示，否则隐藏
	 * @param textView
	 * @param text
	 * @param suffix :追加
	 */
	private void setTextOrHide(TextView textView, String text, String suffix) {
		// The suffix is appended only when text has content. For an empty value the view is hidden
		// and its text cleared, so the suffix never appears alone.
		if (!StringUtils2.isNullOrEmpty(text)) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text + suffix);
		} else {
			textView.setVisibility(View.GONE);
			textView.setText("");
		}
	}

	/**
	 * 文本内容存在则显示，否则显示默认值
	 * @param textView
	 * @param text
	 * @param defaultText
	 */
	private void setTextOrDefault(TextView textView, String text, String defaultText) {
		// The default text is shown as given. Callers pass "", " " or "价格待定".
		if (!StringUtils2.isNullOrEmpty(text)) {
			textView.setText(text);
		} else {
			textView.setText(defaultText);
		}
	}

	/**
	 * 文本内容存在则显示并追加后缀，否则显示默认文本
	 * @param textView
	 * @param text
	 * @param defaultText
	 * @param suffix
	 */
	private void setTextWithSuffix(TextView textView, String text, String defaultText, String suffix) {
		// Unlike setTextOrHide, this keeps the view visible and never appends the suffix to the
		// default text. For example, ("", "无评论", "条点评") shows "无评论".
		if (!StringUtils2.isNullOrEmpty(text)) {
			textView.setText(text + suffix);
		} else {
			textView.setText(defaultText);
		}
	}

	/**
	 * 格式化价格
	 * @param desprice
	 * @param price
	 * @return
	 */
	private String formatPrice(String desprice, String price) {
		// If price is empty or contains "价格待定" anywhere, the result is "价格待定" and desprice is
		// ignored. Otherwise desprice is put in front with no separator, so "均价" and "15000元/㎡"
		// give "均价15000元/㎡".
		String priceStr = "";
		if (StringUtils2.isNullOrEmpty(price) || price.contains("价格待定")) {
			priceStr = "价格待定";
		} else {
			if (!StringUtils2.isNullOrEmpty(desprice)) {
				priceStr = desprice + price;
			} else {
				priceStr = price;
			}
		}
		return priceStr;
	}

	/**
	 * 格式化面积
	 * @param area
	 * @return
	 */
	private String formatArea(String area) {
		// Empty input gives "". Text that contains any of the unit strings is returned unchanged,
		// and because "平方米" and "平米" both contain "平", any text containing "平" counts as already
		// having a unit. Otherwise "㎡" is appended, so "89" becomes "89㎡".
		String str = "";
		if (StringUtils2.isNullOrEmpty(area)) {
			str = "";
		} else {
			// 没有面积单位时追加㎡
			if (area.contains("平方米") || area.contains("平") || area.contains("平米") || area.contains("㎡")) {
				str = area;
			} else {
				str = area + "㎡";
			}
		}
		return str;
	}

	/**
	 * 格式化户型
	 * @param room 室
	 * @param ting 厅
	 * @param kitchen 厨
	 * @param toilet 卫
	 * @param otherRoom 其他房间
	 * @param type 类型
	 * @return
	 */
	private String formatRoomLayout(String room, String ting, String kitchen, String toilet, String otherRoom, String type) {
		// Each part is appended, followed by its unit character only if the part does not already
		// contain it. For example, room "3" gives "3室", while "3室" stays "3室". Kitchen and toilet
		// are added only for 新房户型 and 新房房源 types, and otherRoom only for 二手房房源, with a leading
		// space. All calls in this adapter pass "" for the last three parts, so only room and ting
		// shape the result.
		StringBuilder builder = new StringBuilder();
		// 室
		if (!StringUtils2.isNullOrEmpty(room)) {
			builder.append(room);
			if (!room.contains("室")) {
				builder.append("室");
			}
		} else {
			builder.append("");
		}
		// 厅
		if (!StringUtils2.isNullOrEmpty(ting)) {
			builder.append(ting);
			if (!ting.contains("厅")) {
				builder.append("厅");
			}
		} else {
			builder.append("");
		}

		if ("新房户型".equals(type)) {
			// 厨
			if (!StringUtils2.isNullOrEmpty(kitchen)) {
				builder.append(kitchen);
				if (!kitchen.contains("厨")) {
					builder.append("厨");
				}
			} else {
				builder.append("");
			}

			// 卫
			if (!StringUtils2.isNullOrEmpty(toilet)) {
				builder.append(toilet);
				if (toilet.contains("卫")) {
					builder.append("卫");
				}
			} else {
				builder.append("");
			}
		} else if ("新房房源".equals(type)) {
			// 厨
			if (!StringUtils2.isNullOrEmpty(kitchen)) {
				builder.append(kitchen);
				if (!kitchen.contains("厨")) {
					builder.append("厨");
				}
			} else {
				builder.append("");
			}

			// 卫
			if (!StringUtils2.isNullOrEmpty(toilet)) {
				builder.append(toilet);
				if (!toilet.contains("卫")) {
					builder.append("卫");
				}
			} else {
				builder.append("");
			}
		} else if ("二手房房源".equals(type)) {
			// 其他房间
			if (!StringUtils2.isNullOrEmpty(otherRoom)) {
				builder.append(" " + otherRoom);
			} else {
				builder.append("");
			}
		}
		return builder.toString();
	}

	/**
	 * 拼接区域
	 * @param district
	 * @param tradingArea
	 * @return
	 */
	private String joinDistrict(String district, String tradingArea) {
		// Both parts present gives "district-tradingArea", for example "朝阳-望京". When only one part
		// is present, that part is returned alone. When both are empty, the result is "-", so the
		// district views never receive an empty string from here.
		String result = "";
		if (StringUtils2.isNullOrEmpty(district) || StringUtils2.isNullOrEmpty(tradingArea)) {
			if (StringUtils2.isNullOrEmpty(district) && !StringUtils2.isNullOrEmpty(tradingArea)) {
				result = tradingArea;
			} else if (!StringUtils2.isNullOrEmpty(district) && StringUtils2.isNullOrEmpty(tradingArea)) {
				result = district;
			} else if (StringUtils2.isNullOrEmpty(district) && StringUtils2.isNullOrEmpty(tradingArea)) {
				result = "-";
			}
		} else {
			result = district + "-" + tradingArea;
		}
		return result;
	}

	// 经纪人
	class AgentHolder {
		/**
		 * Like every holder class below, this caches the child views of one row layout. It is
		 * stored as the row's tag by the matching bind method and read back when the list recycles
		 * that row.
		 */
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
		RoundImageView photo;
		TextView agentName;
		TextView identity;
		TextView company;
		ImageView callButton;
		ImageView smsButton;
	}

	// 优惠券
	class CouponHolder {
		RelativeLayout layout;
		TextView title;
	}

	/**
	 * The qrCode and layout views are found at inflation, but bindQrCodeView only updates the
	 * corner views and the description.
	 */
	class QrCodeHolder {
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
		RelativeLayout layout;
		ImageView qrCode;
		TextView description;
	}

	class BnzfHolder {
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
	}

	// 家居店铺
	class CompanyHolder {
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
		TextView city;
		ImageView logo;
		SquareRatingBar ratingBar;
		TextView score;
		TextView companyName;
		TextView caseCount;
		LinearLayout telLayout;
		LinearLayout chatLayout;
	}

	// 新房楼盘
	class NewHouseHolder {
		ImageView topIcon;// 置顶角标
		RelativeLayout layout;
		TextView tag;// 标签
		ImageView cover;
		TextView name;
		TextView commentCount;
		TextView price;
		TextView score;
		TextView tags;

		//收藏
		LinearLayout collectLayout;//收藏布局
		LinearLayout collectButton;
		LinearLayout telLayout;
		ImageView collectIcon;// 收藏icon
		TextView collectText;//收藏文案
	}

	// 二手房房源
	class EsfFangyuanHolder {
		/**
		 * tag1 to tag3 hold the first three space-separated parts of the record's tags, and
		 * tagsLayout is their container, which is hidden when tags is empty.
		 */
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标

		RelativeLayout layout;
		ImageView cover;
		TextView name;
		TextView houseName;
		TextView area;// 区域
		TextView tag;// 标签
		TextView price;
		LinearLayout tagsLayout;// 房源标签
		TextView tag1;
		TextView tag2;
		TextView tag3;
	}

	// 二手房电商入口
	class EsfDianshangHolder {
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
		RelativeLayout layout;
		ImageView cover;
		TextView name;
		TextView subtitle;// 副标题
		TextView area;// 区域
		TextView tag;
		TextView price;
		TextView houseNumber;
	}

	// 新房电商入口
	class XfDianshangHolder {
		/**
		 * houseNumber receives the raw count, or "0" when it is empty. redPacketLayout and
		 * longpanLayout are found at inflation but not updated by bindXfDianshangView.
		 */
		RelativeLayout layout;
		TextView name;
		ImageView cover;
		TextView tag;// 标签
		TextView area;
		TextView price;
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
		TextView houseNumber;// 房源数
		LinearLayout redPacketLayout;// 红包布局
		LinearLayout longpanLayout;
	}

	// 专题/视频/家居建材
	class TopicHolder {
		/**
		 * Shared by topic, video, home building material and empty-type rows. tag shows price only
		 * for empty-type records.
		 */
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
		RelativeLayout layout;
		ImageView cover;
		TextView name;
		TextView description;
		TextView tag;

	}

	// 新房户型/新房房源/二手房小区
	class HouseTypeHolder {
		/**
		 * One holder serves three record types. The room view shows the layout for new-house types
		 * and the district text for 二手房小区, while area and district are shown or hidden per type.
		 */
		TextView topTag;// 置顶角标
		ImageView topIcon;// 置顶角标
		RelativeLayout layout;
		ImageView cover;
		TextView tag;
		TextView name;
		TextView room;// 户型
		TextView area;// 面积
		TextView district;// 区域
		TextView price;
	}
}
