/*
 * Fills a sectioned city picker list from two parallel lists: items holds the text for each row,
 * and tags holds a marker for the same position that picks its layout. A tag of "&" gives the
 * locate row, "@" a row of up to six clickable city labels, "=" a row with an embedded grid, and
 * any other tag a plain city or header row. getItemView inflates or reuses a view per type and
 * hands a holder to bindView. bindView sizes rows by screenWidth and wires clicks that record an
 * analytics event and call selectCity on the hosting SwitchCityActivity. The host context must
 * therefore be that activity, and for relocation also a LocationHelper.LocationCallback.
 */
package com.zalnelia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.SwitchCityActivity;
import com.zalnelia.app.base.manager.LocationHelper;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.view.MyGridView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.solvivo.app.zalnelia.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySwitchAdapter extends BaseListAdapter2<String> implements SectionIndexer {
	/**
	 * Must match the four type constants so the list recycles only views of the same type, since
	 * getItemView casts the tag of a recycled view without checking its layout.
	 */
	private final int viewTypeCount = 4;
	private Context hostContext;
	private final int locateViewType = 0;
	private final int hotViewType = 1;
	private final int cityViewType = 2;
	private final int historyViewType = 3;
	/**
	 * Parallel to items: tags.get(i) describes items.get(i), so both lists need the same length,
	 * because getItemViewType and bindView index it with the row position.
	 */
	private List<String> tags;
	protected LayoutInflater activityInflater;
	/**
	 * Compared against fixed width buckets in bindView to choose vertical padding.
	 */
	private int screenWidth;
	private LocationHelper locationManager;
	private ZalneLiaApp app;
	private String placeholder =  "";

	public CitySwitchAdapter(Context context, List<String> items, List<String> tags, int screenWidth) {
		super(context, items);
		this.tags = tags;
		this.hostContext = context;
		this.screenWidth = screenWidth;
		this.app = ZalneLiaApp.getSelf();
		activityInflater = ((Activity) hostContext).getLayoutInflater();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact single-character tags pick a special type; an empty or other tag,
		// including section letters, falls through to the city type.
		if (!StringUtils.isNullOrEmpty(tags.get(position)) && "@".equals(tags.get(position))) {
			return hotViewType;
		} else if (!StringUtils.isNullOrEmpty(tags.get(position)) && "=".equals(tags.get(position))) {
			return historyViewType;
		} else if (!StringUtils.isNullOrEmpty(tags.get(position)) && "&".equals(tags.get(position))) {
			return locateViewType;
		} else {
			return cityViewType;
		}
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getCount() {
		// Counts items only, while tags is read at the same positions, so tags must be at least
		// this long.
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans tags in order and returns the first row whose upper-cased first character equals
		// the section; for example, section 'B' matches a tag beginning with b or B. Returns -1
		// when no tag matches.
		for (int i = 0; i < items.size(); i++) {
			char first = tags.get(i).toUpperCase().charAt(0);
			if (first == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected View getItemView(View view, int position) {
		CityViewHolder holder;
		// A recycled view already carries the holder created for its type, so only new views are
		// inflated and looked up.
		if (view == null) {
			holder = new CityViewHolder();
			// Each layout fills only the holder fields its bind branch uses; the other fields stay
			// null.
			if (getItemViewType(position) == locateViewType) {
				view = activityInflater.inflate(R.layout.switch_city_locate_temp, null);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.gpsView = (TextView) view.findViewById(R.id.tv_GPS);
				holder.rootView = (RelativeLayout) view.findViewById(R.id.rl_parent);
				holder.relocateView = (TextView) view.findViewById(R.id.iv_reLocation);
			} else if (getItemViewType(position) == hotViewType) {
				view = activityInflater.inflate(R.layout.switch_city_history_hot_temp, null);
				holder.firstLine = (LinearLayout) view.findViewById(R.id.ll_line_01);
				holder.secondLine = (LinearLayout) view.findViewById(R.id.ll_line_02);
				holder.historyView1 = (TextView) view.findViewById(R.id.tv_history_01);
				holder.historyView2 = (TextView) view.findViewById(R.id.tv_history_02);
				holder.historyView3 = (TextView) view.findViewById(R.id.tv_history_03);
				holder.historyView4 = (TextView) view.findViewById(R.id.tv_history_04);
				holder.historyView5 = (TextView) view.findViewById(R.id.tv_history_05);
				holder.historyView6 = (TextView) view.findViewById(R.id.tv_history_06);
			} else if (getItemViewType(position) == historyViewType) {
				view = activityInflater.inflate(R.layout.switch_city_history_temp, null);
				holder.historyGrid = (MyGridView) view.findViewById(R.id.mv_history);
				holder.gridContainer = (LinearLayout) view.findViewById(R.id.ll_parent);
			} else {
				view = activityInflater.inflate(R.layout.main_switch_city_item, null);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.rootView = (RelativeLayout) view.findViewById(R.id.rl_parent);
				holder.divider = view.findViewById(R.id.v_divider);
			}

			view.setTag(holder);
		} else {
			holder = (CityViewHolder) view.getTag();
		}
		bindView(holder, position);
		return view;
	}

	private void bindView(CityViewHolder holder, final int position) {
		String tag = tags.get(position);

		// Grid row: the background and disabled state are the same in every width bucket and only
		// the padding changes. For example, a width of 720 falls in the 481 to 854 bucket and gets
		// 20 on top and bottom, while widths under 320 land in the last branch and get 35.
		if (getItemViewType(position) == historyViewType) {// 热门城市viewholder
			if (screenWidth == 320) {
				holder.gridContainer.setBackgroundColor(Color.parseColor("#fff5f5f5"));
				holder.gridContainer.setPadding(0, 10, 0, 10);
				holder.gridContainer.setEnabled(false);
			} else if (320 < screenWidth && screenWidth <= 480) {
				holder.gridContainer.setBackgroundColor(Color.parseColor("#fff5f5f5"));
				holder.gridContainer.setPadding(0, 15, 0, 15);
				holder.gridContainer.setEnabled(false);
			} else if (480 < screenWidth && screenWidth <= 854) {
				holder.gridContainer.setBackgroundColor(Color.parseColor("#fff5f5f5"));
				holder.gridContainer.setPadding(0, 20, 0, 20);
				holder.gridContainer.setEnabled(false);
			} else {
				holder.gridContainer.setBackgroundColor(Color.parseColor("#fff5f5f5"));
				holder.gridContainer.setPadding(0, 35, 0, 35);
				holder.gridContainer.setEnabled(false);
			}
			if (items.get(position) != null) {
				// The row text is a comma-separated list of city names, each becoming one grid
				// cell through a fresh HistoryGridAdapter on every bind.
				final List<String> cities = Arrays.asList(items.get(position).split(","));
				holder.historyGrid.setAdapter(new HistoryGridAdapter(hostContext, cities));
				holder.historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int cityIndex, long arg3) {
						// The index check guards against a click position beyond the split list;
						// empty names are ignored.
						if (cities != null && cities.size() > 0 && cityIndex < cities.size()) {
							if (!StringUtils.isNullOrEmpty(cities.get(cityIndex))) {
								Map<String, String> maps = new HashMap<String, String>();
								maps.put("hotcity", cities.get(cityIndex));
								FUTAnalytics.trackEvent("国内城市-热门城市-", maps);
								((SwitchCityActivity) hostContext).selectCity(cities.get(cityIndex));
							}

						}

					}
				});
			}
		} else if (getItemViewType(position) == locateViewType) {// 定位viewholder
			// Locate row: the style is the same in every bucket except padding, which is 37 above
			// and below in the widest bucket.
			if (screenWidth == 320) {
				holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
				holder.nameView.setTextSize(16);
				holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
				holder.rootView.setPadding(0, 10, 0, 10);
				holder.rootView.setEnabled(true);
			} else if (320 < screenWidth && screenWidth <= 480) {

				holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
				holder.nameView.setTextSize(16);
				holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
				holder.rootView.setPadding(0, 15, 0, 15);
				holder.rootView.setEnabled(true);
			} else if (480 < screenWidth && screenWidth <= 854) {

				holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
				holder.nameView.setTextSize(16);
				holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
				holder.rootView.setPadding(0, 20, 0, 20);
				holder.rootView.setEnabled(true);
			} else {

				holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
				holder.nameView.setTextSize(16);
				holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
				holder.rootView.setPadding(0, 37, 0, 37);
				holder.rootView.setEnabled(true);
			}
			holder.nameView.setText(items.get(position));
			// While the text holds either status phrase, the GPS label is hidden and the relocate
			// control shown; any other text, such as a resolved city name, shows the label
			// instead.
			if (items.get(position).contains("定位失败") || items.get(position).contains("正在定位")) {
				holder.gpsView.setVisibility(View.GONE);
				holder.relocateView.setVisibility(View.VISIBLE);
			} else {
				holder.gpsView.setVisibility(View.VISIBLE);
				holder.relocateView.setVisibility(View.GONE);
			}
			holder.relocateView.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// Nothing happens unless requestPermissions2 returns true for fine location;
					// 10002 is the request code passed along with it.
					if (PermissionUtils.requestPermissions2(hostContext,
							new String[] { PermissionUtils.fineLocationPermission }, 10002)) {
						FUTAnalytics.trackEvent("国内城市-重新定位-", null);
						locationManager = app.getServiceManager();
						// Registers the host as a callback before asking for a manual fix, so the
						// result can reach the activity.
						locationManager.addCallback((LocationHelper.LocationCallback) hostContext);
						locationManager.requestLocationManually();
						holder.nameView.setText(hostContext.getResources().getString(R.string.locating));
						holder.gpsView.setVisibility(View.GONE);
						// Writes the locating text into items at index 0, so the locate row has to
						// be first in items for its text to stay the same when the row is rebound.
						items.set(0,hostContext.getResources().getString(R.string.locating));
					}
				}
			});
		} else if (getItemViewType(position) == hotViewType) {
			// 历史城市viewholder
			final List<String> cities = Arrays.asList(items.get(position).split(","));
			// Up to six labels: label n shows city n when it exists and is non-empty, otherwise it
			// becomes INVISIBLE so the rest keep their places. For "A,B", labels 1 and 2 show,
			// label 3 is invisible and the second line is hidden.
			if (cities != null && cities.size() > 0) {
				if (!StringUtils.isNullOrEmpty(cities.get(0))) {
					holder.historyView1.setVisibility(View.VISIBLE);
					holder.historyView1.setText(cities.get(0));
					holder.historyView1.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("hiscity", cities.get(0));
							FUTAnalytics.trackEvent("国内城市-历史城市-", maps);
							((SwitchCityActivity) hostContext).selectCity(cities.get(0));
						}
					});
				} else {
					holder.historyView1.setVisibility(View.INVISIBLE);
				}
				if (cities.size() > 1 && !StringUtils.isNullOrEmpty(cities.get(1))) {
					holder.historyView2.setVisibility(View.VISIBLE);
					holder.historyView2.setText(cities.get(1));
					holder.historyView2.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("hiscity", cities.get(1));
							FUTAnalytics.trackEvent("国内城市-历史城市-", maps);
							((SwitchCityActivity) hostContext).selectCity(cities.get(1));
						}
					});
				} else {
					holder.historyView2.setVisibility(View.INVISIBLE);
				}

				if (cities.size() > 2 && !StringUtils.isNullOrEmpty(cities.get(2))) {
					holder.historyView3.setVisibility(View.VISIBLE);
					holder.historyView3.setText(cities.get(2));
					holder.historyView3.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("hiscity", cities.get(2));
							FUTAnalytics.trackEvent("国内城市-历史城市-", maps);
							((SwitchCityActivity) hostContext).selectCity(cities.get(2));
						}
					});
				} else {
					holder.historyView3.setVisibility(View.INVISIBLE);
				}

				// With three or fewer cities the second line is hidden and the method returns,
				// leaving labels 4 to 6 as they were from any earlier bind.
				if (cities.size() > 3) {
					holder.secondLine.setVisibility(View.VISIBLE);
				} else {
					holder.secondLine.setVisibility(View.GONE);
					return;
				}

				if (cities.size() > 3 && !StringUtils.isNullOrEmpty(cities.get(3))) {
					holder.historyView4.setVisibility(View.VISIBLE);
					holder.historyView4.setText(cities.get(3));
					holder.historyView4.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("hiscity", cities.get(3));
							FUTAnalytics.trackEvent("国内城市-历史城市-", maps);
							((SwitchCityActivity) hostContext).selectCity(cities.get(3));
						}
					});
				} else {
					holder.historyView4.setVisibility(View.INVISIBLE);
				}

				if (cities.size() > 4 && !StringUtils.isNullOrEmpty(cities.get(4))) {
					holder.historyView5.setVisibility(View.VISIBLE);
					holder.historyView5.setText(cities.get(4));
					holder.historyView5.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("hiscity", cities.get(4));
							FUTAnalytics.trackEvent("国内城市-历史城市-", maps);
							((SwitchCityActivity) hostContext).selectCity(cities.get(4));
						}
					});
				} else {
					holder.historyView5.setVisibility(View.INVISIBLE);
				}

				if (cities.size() > 5 && !StringUtils.isNullOrEmpty(cities.get(5))) {
					holder.historyView6.setVisibility(View.VISIBLE);
					holder.historyView6.setText(cities.get(5));
					holder.historyView6.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("hiscity", cities.get(5));
							FUTAnalytics.trackEvent("国内城市-历史城市-", maps);
							((SwitchCityActivity) hostContext).selectCity(cities.get(5));
						}
					});
				} else {
					holder.historyView6.setVisibility(View.INVISIBLE);
				}
			}
		}
		else {

			// Header rows: tags "*", "$", "#", "0" or a first letter from A to Z get the header
			// style, are disabled and hide their divider.
			if ("*".equals(tag) || "$".equals(tag) | ("#".equals(tag) | "0".equals(tag)) || ('A' <= tag.charAt(0) && tag.charAt(0) <= 'Z')) {
				// 标题row
				holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_deviderheight));
				// The header at position 1 gets extra top padding, leaving space between it and
				// the row above.
				if (position == 1) {
					holder.rootView.setPadding(0, 34, 0, 0);
					holder.nameView.setPadding(0, 35, 0, 0);
				} else {
					holder.rootView.setPadding(0, 5, 0, 5);
					holder.nameView.setPadding(0, 5, 0, 5);
				}

				holder.nameView.setTextSize(14);
				holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_textlight));

				holder.divider.setVisibility(View.GONE);
				holder.rootView.setEnabled(false);
				
			} else {// 城市名称
				// City rows keep text padding of 5 and take row padding from the width bucket, 25
				// above and below in the widest one.
				holder.nameView.setPadding(0, 5, 0, 5);
				if (screenWidth == 320) {
					holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
					holder.nameView.setTextSize(16);
					holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
					holder.rootView.setPadding(0, 10, 0, 10);
					holder.rootView.setEnabled(true);
				} else if (320 < screenWidth && screenWidth <= 480) {

					holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
					holder.nameView.setTextSize(16);
					holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
					holder.rootView.setPadding(0, 15, 0, 15);
					holder.rootView.setEnabled(true);
				} else if (480 < screenWidth && screenWidth <= 854) {

					holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
					holder.nameView.setTextSize(16);
					holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
					holder.rootView.setPadding(0, 20, 0, 20);
					holder.rootView.setEnabled(true);
				} else {

					holder.rootView.setBackgroundColor(hostContext.getResources().getColor(R.color.color_background));
					holder.nameView.setTextSize(16);
					holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.color_text));
					holder.rootView.setPadding(0, 25, 0, 25);
					holder.rootView.setEnabled(true);
				}
			}
			holder.nameView.setText(items.get(position));
			String name = items.get(position);
			// The divider under a row shows only when neither this row nor the next looks like a
			// header, judged by the item text: exactly 历史 or 热门, or a first letter from A to Z.
			// Example: a city followed by an item "C" hides its divider, and the last row always
			// hides it.
			if ("历史".equals(name) || "热门".equals(name) || ('A' <= name.charAt(0) && name.charAt(0) <= 'Z')) {
				holder.divider.setVisibility(View.GONE);
			} else if (position + 1 < items.size()) {
				String tmpname = items.get(position + 1);
				if ("历史".equals(tmpname) || "热门".equals(tmpname) || ('A' <= tmpname.charAt(0) && tmpname.charAt(0) <= 'Z')) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			} else {
				holder.divider.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * One holder type serves all four layouts; each layout sets only the fields it needs.
	 */
	public class CityViewHolder {
		TextView nameView;
		TextView gpsView;
		RelativeLayout rootView;
		View divider;
		MyGridView historyGrid;
		LinearLayout gridContainer;
		LinearLayout firstLine;
		LinearLayout secondLine;
		TextView historyView1;
		TextView historyView2;
		TextView historyView3;
		TextView historyView4;
		TextView historyView5;
		TextView historyView6;
		TextView relocateView;
	}

	/**
	 * Inner class, so it can use the outer activity inflater; shows one city name per grid cell.
	 */
	private class HistoryGridAdapter extends BaseListAdapter2<String> {

		public HistoryGridAdapter(Context context, List<String> items) {
			super(context, items);
		}

		@Override
		protected View getItemView(View view, int position) {
			HistoryGridViewHolder holder;
			if (view == null) {
				view = activityInflater.inflate(R.layout.city_switch_item, null);
				holder = new HistoryGridViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.tv_history);
				view.setTag(holder);
			} else {
				holder = (HistoryGridViewHolder) view.getTag();
			}
			// Null or empty entries set empty text so a recycled cell does not keep an earlier
			// name.
			if (!StringUtils.isNullOrEmpty(items.get(position))) {
				holder.textView.setText(items.get(position));
			} else {
				holder.textView.setText("");
			}

			return view;
		}

		class HistoryGridViewHolder {
			TextView textView;
		}
	}

	@Override
	public Object[] getSections() {
		// No section array is given and every position maps to section 0; only
		// getPositionForSection does a real lookup.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
