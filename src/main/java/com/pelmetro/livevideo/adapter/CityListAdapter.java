/*
 * Lists city names where an entry made of one capital letter, such as "B", is drawn as a header
 * row and every other entry as a city row. getItemViewType classifies each entry through
 * updateSectionFlag, which writes the shared isSection field. getView reads that type to choose
 * and recycle one of two layouts. getPositionForSection scans the same list for a header letter so
 * an index bar can jump to it, and the first row can carry a marker for the current city.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Set as a side effect of each getItemViewType call, so it only holds the result for the last
     * entry checked.
     */
    boolean isSection = true;
    List<String> cities;
    private Context context;
    public String currentCity;

    public CityListAdapter(Context context, List<String> cities, String currentCity) {
        this.context = context;
        this.cities = cities;
        this.currentCity = currentCity;
    }

    @Override
    public int getViewTypeCount() {
        // Two recycled layouts: type 0 for letter headers and type 1 for city rows.
        return 2;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, "B" matches [A-Z] and gives type 0, while a name longer than one character
        // gives type 1.
        updateSectionFlag(cities.get(position));
        if (isSection) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int mType = getItemViewType(position);
        CurrentCityViewHolder ch;
        CityViewHolder holder;
        switch (mType) {
            // Header rows use zb_citylist_item_two, which has only a city_text view.
            case 0:
                if (convertView == null) {
                    holder = new CityViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.zb_citylist_item_two, parent, false);
                    holder.cityText = convertView.findViewById(R.id.city_text);
                    convertView.setTag(holder);
                } else {
                    holder = (CityViewHolder) convertView.getTag();
                }

                holder.cityText.setText(cities.get(position));

                break;
            case 1:
                if (convertView == null) {
                    ch = new CurrentCityViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.zb_citylist_item_one, parent, false);
                    ch.cityText = convertView.findViewById(R.id.city_text);
                    ch.currentText = convertView.findViewById(R.id.tv_current);
                    convertView.setTag(ch);
                } else {
                    ch = (CurrentCityViewHolder) convertView.getTag();
                }
                // The current-city marker shows only on the first row, and only when a current
                // city name was given; the else branch hides it again on recycled views.
                if (position == 0 && !CommonUtils.isEmpty(currentCity)) {
                    ch.currentText.setVisibility(View.VISIBLE);
                } else {
                    ch.currentText.setVisibility(View.GONE);
                }
                ch.cityText.setText(cities.get(position));
                break;
        }

        return convertView;
    }

    private void updateSectionFlag(String value) {
        Pattern p = Pattern.compile("[A-Z]");
        Matcher m = p.matcher(value);
        // matches() needs the whole string to be a single capital A–Z, so "AB", "b" or "" give
        // false.
        isSection = m.matches();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int sectionIndex) {

        return 0;
    }

    //根据字母所在位置实现快速查找
    @Override
    public int getPositionForSection(int section) {
        // Returns the index of the first header whose letter equals section read as a char code,
        // so section 67 ('C') finds the row "C"; returns -1 when no header has that letter.
        for (int i = 0; i < cities.size(); i++) {
            Pattern p = Pattern.compile("[A-Z]");
            Matcher m = p.matcher(cities.get(i));
            if (m.matches()) {
                if (cities.get(i).charAt(0) == section)
                    return i;
            }
        }
        return -1;
    }

    class CityViewHolder {
        TextView cityText;
    }

    class CurrentCityViewHolder {
        TextView cityText;
        TextView currentText;
    }

}
