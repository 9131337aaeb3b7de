/*
 * Drives a city-picking list from two parallel lists: items holds each row's text and
 * sectionTitles holds a marker for the same row. getItemView picks a layout for each row. Row 1 is
 * a location row with a relocate button. Row 3 shows up to four comma-separated cities when row
 * 2's marker is "$". All other rows share a plain item layout. Relocate clicks start a location
 * request through the app's LocationHelper. City clicks look the name up in stored JSON through
 * findCityByName and pass the match to the host's switchCity. The host context is cast to
 * Activity, LocationHelper.LocationCallback and MainSwitchCityActivity.
 */
package com.zalnelia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.MainSwitchCityActivity;
import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.manager.LocationHelper;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.model.CityInfo;
import com.zalnelia.app.model.MediaBundle;
import com.pelmetro.usertrack.util.PreferenceReader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseListAdapter2<String> implements SectionIndexer {
    /**
     * Marker for each row, indexed like items and read up to items.size() - 1, so it must be at
     * least that long and every marker must be non-empty, since its first character is read. A
     * marker of "*", "$", "#" or "0", or one starting with an upper-case A to Z, styles its row as
     * a disabled header; "$" at index 2 also turns row 3 into the history row.
     */
    private List<String> sectionTitles;
    private Context hostContext;
    /**
     * JSON read once at construction from the "CityListInfo" preference via PreferenceReader;
     * findCityByName falls back to it when the "city" key of "save_cityinfo_zalnelia" is absent.
     */
    private String cachedCityJson = "";
    protected LayoutInflater activityInflater;
    /**
     * Bucketed as exactly 320, 321 to 480, 481 to 854, or anything else including values below
     * 320, which picks vertical padding of 10, 15, 20 or 25 for the location, history and plain
     * city rows.
     */
    private int screenWidth;
    /**
     * Assigned only when a relocate click finds the location permission granted; null until then.
     */
    private LocationHelper locationManager;
    private ZalneLiaApp app;

    public CityListAdapter(Context context, List<String> list, List<String> cityHead, int screenWidth) {
        super(context, list);
        this.sectionTitles = cityHead;
        this.hostContext = context;
        this.screenWidth = screenWidth;
        app = ZalneLiaApp.getSelf();
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        activityInflater = ((Activity) hostContext).getLayoutInflater();
        cachedCityJson = PreferenceReader.readString(hostContext, "CityListInfo", true);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int i) {
        // Returns the index of the first row whose upper-cased marker starts with the character
        // whose code equals the section value, or -1 when none does. Example: section 66 ('B')
        // matches a marker starting with "b" or "B". Each match also shows a toast with that
        // letter, so every successful lookup gives visible feedback.
        for (int j = 0; j < items.size(); j++) {
            String sectionTitle = sectionTitles.get(j);
            char initial = sectionTitle.toUpperCase().charAt(0);
            if (initial == i) {
                ToastUtil2.showToastShort(hostContext, " " + sectionTitle.toUpperCase().substring(0, 1));
                return j;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        CityViewHolder holder = null;
        // The location row is inflated anew on every call and never taken from convertView, so its
        // relocate listener is always bound to the current holder; only this layout fills gpsView
        // and relocateView.
        if (position == 1) {
            convertView = activityInflater.inflate(R.layout.switch_city_locate, null);
            holder = new CityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.gpsView = (TextView) convertView.findViewById(R.id.tv_GPS);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.relocateView = (TextView) convertView.findViewById(R.id.iv_reLocation);
            convertView.setTag(holder);
            bindLocateListener(holder);
        } else if ((position == 3) && "$".equals(sectionTitles.get(position - 1))) {
            convertView = activityInflater.inflate(R.layout.switch_city_history, null);
            holder = new CityViewHolder();
            holder.historyLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.hotCityView1 = (TextView) convertView.findViewById(R.id.tv_history_01);
            holder.hotCityView2 = (TextView) convertView.findViewById(R.id.tv_history_02);
            holder.hotCityView3 = (TextView) convertView.findViewById(R.id.tv_history_03);
            holder.hotCityView4 = (TextView) convertView.findViewById(R.id.tv_history_04);
            convertView.setTag(holder);
            bindHistoryListeners(holder, position);
        } else if (null != convertView && (null == convertView || null == convertView.findViewById(R.id.iv_reLocation))
                && (null == convertView || null == convertView.findViewById(R.id.ll_parent))) {
            holder = (CityViewHolder) convertView.getTag();
        } else {
            convertView = activityInflater.inflate(R.layout.switch_city_item, null);
            holder = new CityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.dividerView = convertView.findViewById(R.id.view_divider);
            convertView.setTag(holder);
        }
        String title = sectionTitles.get(position);
        // Header markers are tested before the position cases, so they decide the styling whatever
        // the position. Headers get a dark background, 10dp vertical padding through dpToPx, 14sp
        // gray text and a disabled item layout.
        if ("*".equals(title) || "$".equals(title) || ("#".equals(title) | "0".equals(title)) || 'A' <= title.charAt(0) && 'Z' >= title.charAt(0)) {
            holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));
            holder.itemLayout.setPadding(0, StringUtils2.dpToPx(hostContext, 10), 0, StringUtils2.dpToPx(hostContext, 10));
            holder.nameView.setTextSize(14);
            holder.nameView.setPadding(0, 5, 0, 5);
            holder.nameView.setTextColor(hostContext.getResources().getColor(R.color.gray_888));
            holder.itemLayout.setEnabled(false);

        } else if (position == 3 && "$".equals(sectionTitles.get(position - 1))) {
            // The width buckets differ only in padding, and in the color resource at exactly 320
            // (city1 instead of city2). setPadding takes pixels here, not dp as in the header
            // branch. Example: screenWidth 720 falls in the 481 to 854 bucket and gets 20px above
            // and below; 1080 gets 25px.
            if (screenWidth == 320) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));
                holder.hotCityView1.setTextSize(16);
                holder.hotCityView2.setTextSize(16);
                holder.hotCityView3.setTextSize(16);
                holder.hotCityView4.setTextSize(16);
                holder.hotCityView1.setTextColor(hostContext.getResources().getColor(R.color.city1));
                holder.hotCityView2.setTextColor(hostContext.getResources().getColor(R.color.city1));
                holder.hotCityView3.setTextColor(hostContext.getResources().getColor(R.color.city1));
                holder.hotCityView4.setTextColor(hostContext.getResources().getColor(R.color.city1));
                holder.historyLayout.setPadding(0, 10, 0, 10);
                holder.historyLayout.setEnabled(false);
            } else if (320 < screenWidth && screenWidth <= 480) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));

                holder.hotCityView1.setTextSize(16);
                holder.hotCityView2.setTextSize(16);
                holder.hotCityView3.setTextSize(16);
                holder.hotCityView4.setTextSize(16);
                holder.hotCityView1.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView2.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView3.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView4.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.historyLayout.setPadding(0, 15, 0, 15);
                holder.historyLayout.setEnabled(false);
            } else if (480 < screenWidth && screenWidth <= 854) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));

                holder.hotCityView1.setTextSize(16);
                holder.hotCityView2.setTextSize(16);
                holder.hotCityView3.setTextSize(16);
                holder.hotCityView4.setTextSize(16);
                holder.hotCityView1.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView2.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView3.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView4.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.historyLayout.setPadding(0, 20, 0, 20);
                holder.historyLayout.setEnabled(false);
            } else {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));

                holder.hotCityView1.setTextSize(16);
                holder.hotCityView2.setTextSize(16);
                holder.hotCityView3.setTextSize(16);
                holder.hotCityView4.setTextSize(16);
                holder.hotCityView1.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView2.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView3.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.hotCityView4.setTextColor(hostContext.getResources().getColor(R.color.city2));
                holder.historyLayout.setPadding(0, 25, 0, 25);
                holder.historyLayout.setEnabled(false);
            }
        } else if (position == 1) {
            // The location row shares the header background but stays enabled, with 16sp light
            // text and the bucketed padding.
            if (screenWidth == 320) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 10, 0, 10);
                holder.itemLayout.setEnabled(true);
            } else if (320 < screenWidth && screenWidth <= 480) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 15, 0, 15);
                holder.itemLayout.setEnabled(true);
            } else if (480 < screenWidth && screenWidth <= 854) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 20, 0, 20);
                holder.itemLayout.setEnabled(true);
            } else {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff0e0e10"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 25, 0, 25);
                holder.itemLayout.setEnabled(true);
            }
        } else {
            // City rows use a different background from the headers and the location row, with the
            // same 16sp text and bucketed padding.
            if (screenWidth == 320) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff17171a"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 10, 0, 10);
                holder.itemLayout.setEnabled(true);
            } else if (320 < screenWidth && screenWidth <= 480) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff17171a"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 15, 0, 15);
                holder.itemLayout.setEnabled(true);
            } else if (480 < screenWidth && screenWidth <= 854) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff17171a"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 20, 0, 20);
                holder.itemLayout.setEnabled(true);
            } else {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ff17171a"));
                holder.nameView.setTextSize(16);
                holder.nameView.setTextColor(Color.parseColor("#E2E3EC"));
                holder.itemLayout.setPadding(0, 25, 0, 25);
                holder.itemLayout.setEnabled(true);
            }
        }
        String city1 = "";
        String city2 = "";
        String city3 = "";
        String city4 = "";

        // The row's text is split on commas, and each part is padded by padCityName and shown in
        // the next view in order. A missing second or third part makes its view INVISIBLE, keeping
        // its slot, while a missing fourth part is GONE. Example: "A,B" shows views 1 and 2,
        // blanks view 3 but keeps its space, and removes view 4.
        if (position == 3 && "$".equals(sectionTitles.get(position - 1))) {
            if (null != items.get(position)) {
                if (items.get(position).split(",").length > 0) {
                    city1 = items.get(position).split(",")[0];
                    holder.hotCityView1.setText(padCityName(city1));
                }
                if (items.get(position).split(",").length > 1) {
                    city2 = items.get(position).split(",")[1];
                    holder.hotCityView2.setText(padCityName(city2));
                    holder.hotCityView2.setVisibility(View.VISIBLE);
                } else {
                    holder.hotCityView2.setVisibility(View.INVISIBLE);
                }

                if (items.get(position).split(",").length > 2) {
                    city3 = items.get(position).split(",")[2];
                    holder.hotCityView3.setText(padCityName(city3));
                    holder.hotCityView3.setVisibility(View.VISIBLE);
                } else {
                    holder.hotCityView3.setVisibility(View.INVISIBLE);
                }

                if (items.get(position).split(",").length > 3) {
                    city4 = items.get(position).split(",")[3];
                    holder.hotCityView4.setText(padCityName(city4));
                    holder.hotCityView4.setVisibility(View.VISIBLE);
                } else {
                    holder.hotCityView4.setVisibility(View.GONE);
                }
            }
        } else {
            // Only the plain item layout has a divider. It is hidden on the last row and on rows
            // whose trimmed text equals either fixed label string. It is set visible otherwise,
            // because a recycled view may arrive with it hidden.
            if (null != holder.dividerView) {
                if (position == items.size() - 1 || "全部城市".equals(items.get(position).trim()) || "当前定位城市".equals(items.get(position).trim())) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            holder.nameView.setText(items.get(position));
        }
        return convertView;
    }

    /**
     * 四个字的文字居中，两个字的文字 左右各都空格1个字
     */
    private String padCityName(String hotcityName) {
        // Counts CJK ideographs by splitting on them. The name is wrapped in spaces first, so the
        // last piece is never empty and split keeps it, which makes the piece count one more than
        // the ideograph count. Two ideographs give 3 pieces, case 2, and two spaces on each side;
        // three ideographs give case 3 and one space on each side. Any other count, including none
        // or four, returns the name unchanged. Example: a four-ideograph name splits into 5 pieces
        // and comes back as is.
        String replyString = hotcityName;
        String[] solid = (" " + hotcityName + " ").split("[\u4e00-\u9fff]");
        switch (solid.length - 1) {
            case 3:
                replyString = " " + hotcityName + " ";
                break;
            case 2:
                replyString = "  " + hotcityName + "  ";
                break;
            default:
                break;
        }
        return replyString;

    }

    /**
     * Each layout fills a different subset of these fields. Location rows set nameView, gpsView,
     * itemLayout and relocateView. History rows set itemLayout, historyLayout and the four city
     * views. Plain rows set nameView, itemLayout and dividerView. All other fields stay null.
     */
    public class CityViewHolder {
        TextView nameView;
        View dividerView;
        TextView relocateView;
        TextView gpsView;
        RelativeLayout itemLayout;
        LinearLayout historyLayout;
        TextView hotCityView1;
        TextView hotCityView2;
        TextView hotCityView3;
        TextView hotCityView4;
    }

    /**
     * 重新定位监听
     */
    private void bindLocateListener(final CityViewHolder holder) {
        holder.relocateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The location request runs only when requestPermissions2 returns true for fine
                // location, with request code 10002; otherwise the click changes nothing here.
                // Each such click registers the host context as a location callback again.
                boolean hasPermisson = PermissionUtils.requestPermissions2(hostContext, new String[]{PermissionUtils.fineLocationPermission}, 10002);
                if (hasPermisson) {
                    locationManager = app.getServiceManager();
                    locationManager.addCallback((LocationHelper.LocationCallback) hostContext);
                    locationManager.requestLocationManually();
                    holder.nameView.setText(hostContext.getResources().getString(R.string.locating));
                    // The placeholder is also written into items because the location row is
                    // re-inflated on every bind and reads its text from items.get(1); without
                    // this, the next redraw would show the old text.
                    items.set(1, hostContext.getResources().getString(R.string.locating));
                }
            }
        });
    }

    /**
     * 监听所属城市的点击事件
     */
    private void bindHistoryListeners(final CityViewHolder holder, final int position) {
        // Each listener reads items at click time, not at bind time, so it sees list changes made
        // after binding. It returns early if the row now has fewer parts than its index needs.
        // Matching uses the raw comma part, not the padded text on screen, so padCityName never
        // affects the lookup. A found city's cityName and shortName go to the host's switchCity.
        holder.hotCityView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(items.get(position).split(",").length > 0)) {
                    return;
                }
                if (findCityByName(items.get(position).split(",")[0]) != null) {
                    ((MainSwitchCityActivity) hostContext).switchCity(findCityByName(items.get(position).split(",")[0]).cityName,
                            findCityByName(items.get(position).split(",")[0]).shortName);
                }
            }
        });
        // The second to fourth views repeat these steps for parts 1, 2 and 3; findCityByName may
        // run up to three times per click, and each run parses the JSON again.
        holder.hotCityView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(items.get(position).split(",").length > 1)) return;
                if (findCityByName(items.get(position).split(",")[1]) != null) {
                    ((MainSwitchCityActivity) hostContext).switchCity(findCityByName(items.get(position).split(",")[1]).cityName,
                            findCityByName(items.get(position).split(",")[1]).shortName);
                }
            }
        });
        holder.hotCityView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(items.get(position).split(",").length > 2)) return;
                if (findCityByName(items.get(position).split(",")[2]) != null) {
                    ((MainSwitchCityActivity) hostContext).switchCity(findCityByName(items.get(position).split(",")[2]).cityName,
                            findCityByName(items.get(position).split(",")[2]).shortName);
                }
            }
        });
        holder.hotCityView4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(items.get(position).split(",").length > 3)) return;
                if (findCityByName(items.get(position).split(",")[3]) != null) {
                    ((MainSwitchCityActivity) hostContext).switchCity(findCityByName(items.get(position).split(",")[3]).cityName,
                            findCityByName(items.get(position).split(",")[3]).shortName);
                }
            }
        });

    }


    /**
     * Parses the stored city JSON on every call; preferences "save_cityinfo_zalnelia", key "city",
     * else the cached copy. Returns the first entry whose cityName equals the given name exactly,
     * or null if there is no data or no match. cityName must not be null.
     */
    private CityInfo findCityByName(String cityName) {
        CityInfo result = null;
        SharedPreferences sharedata = hostContext.getSharedPreferences("save_cityinfo_zalnelia", Context.MODE_PRIVATE);
        String data = sharedata.getString("city", cachedCityJson);
        Gson gson = new Gson();
        MediaBundle bundle = gson.fromJson(data, MediaBundle.class);
        // A null bundle, null data or an empty array leaves result null without any search.
        if (bundle != null && bundle.data != null && bundle.data.length > 0) {
            List<CityInfo> city_list = new ArrayList<CityInfo>();// 全部城市List
            for (int i = 0; i < bundle.data.length; i++) {
                CityInfo info = new CityInfo(bundle.data[i], "a");
                city_list.add(info);
            }
            for (int i = 0; i < city_list.size(); i++) {
                // The first match wins; later entries with the same cityName are never reached.
                if (cityName.equals(city_list.get(i).cityName)) {
                    result = city_list.get(i);
                    break;
                }
            }
        }
        return result;
    }
}
