/*
 * Shows a scrollable city list built from a string-array resource whose entries have the form
 * "key:label". A key that is exactly one lowercase letter marks a section header; anything else is
 * a selectable city. The adapter picks one of two row layouts by that test and shows only the
 * label part. The side bar is handed the list view and sized to the screen height. Tapping a city
 * row returns RESULT_OK with an Intent built from the full entry and closes the screen, while
 * header taps do nothing.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.view.SideBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;

import java.util.regex.Pattern;

public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Raw "key:label" entries, indexed directly by list position in both the adapter and the click
     * handler, so they must be loaded before the adapter is set.
     */
    private String[] cities;
    private SideBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_city_list, 1);
        setTitleText("选择城市");
        // initViews must run before initData and the listener setup, because both dereference
        // listView and sideBar.
        initViews();
        initData();
        getStatusBarColor();
    }


    private void getStatusBarColor() {
        // Despite its name, this only registers the activity as the row click listener.
        listView.setOnItemClickListener(this);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.city_list);
        sideBar = (SideBar) findViewById(R.id.sideBar);
    }

    private void initData() {
        cities = getResources().getStringArray(R.array.zb_list_city);
        listView.setAdapter(new CityAdapter());
        sideBar.setListView(listView);

        // 获得手机屏幕高度，用来设置侧边栏的大小
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        sideBar.setSize(dm.heightPixels);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String city = cities[position];
        String[] pair = city.split(":");
        // matches() requires the whole key to be one lowercase letter, so "a" is a header but "ab"
        // or "A" counts as a city.
        boolean isLetter = Pattern.compile("[a-z]").matcher(pair[0]).matches();
        if (!isLetter) {
            // The whole entry, key included, becomes the Intent's action string, so the result
            // carries the chosen entry in that form.
            Intent intent = new Intent(city);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class CityAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Scratch flag written by updateLetterFlag and read right after in getItemViewType; it is
         * overwritten on every call, so it only reflects the last position examined.
         */
        boolean isLetterItem= true;

        public int getCount() {
            return cities.length;
        }

        public Object getItem(int position) {
            return cities[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * 告诉用户，我们在getView方法中一共创建了setViewTypeCount个布局，这里返回2，分别代表ItemTwoHolder和ItemOneHolder
         */
        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            updateLetterFlag(cities[position]);
            if (isLetterItem) {
                return 0;
            }
            return 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 0 is a header row and type 1 a city row; a recycled convertView comes back with
            // the same view type, so the getTag() cast matches the case.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    ItemTwoHolder holderTwo;
                    if (convertView == null) {
                        holderTwo = new ItemTwoHolder();
                        convertView = LayoutInflater.from(CityListActivity.this).inflate(
                                R.layout.zb_citylist_item_two, parent, false);
                        holderTwo.cityText = (TextView) convertView.findViewById(R.id.city_text);
                        convertView.setTag(holderTwo);
                    } else {
                        holderTwo = (ItemTwoHolder) convertView.getTag();
                    }
                    // Every entry must contain a colon, otherwise pair[1] throws
                    // ArrayIndexOutOfBoundsException.
                    String[] pair = cities[position].split(":");
                    holderTwo.cityText.setText(pair[1]);
                    break;
                case 1:
                    ItemOneHolder holderOne;
                    if (convertView == null) {
                        holderOne = new ItemOneHolder();
                        convertView = LayoutInflater.from(CityListActivity.this).inflate(
                                R.layout.zb_citylist_item_one, parent, false);
                        holderOne.cityText = (TextView) convertView.findViewById(R.id.city_text);
                        convertView.setTag(holderOne);
                    } else {
                        holderOne = (ItemOneHolder) convertView.getTag();
                    }
                    pair = cities[position].split(":");
                    holderOne.cityText.setText(pair[1]);
                    break;
            }
            return convertView;
        }

        private void updateLetterFlag(String city) {
            String[] pair = city.split(":");
            isLetterItem = Pattern.compile("[a-z]").matcher(pair[0]).matches();
        }

        /**
         * Scans from the top and returns the first header whose upper-cased key has a char code
         * equal to sectionIndex. For example, sectionIndex 66 matches "b:..." because 'B' is 66.
         * Returns -1 when nothing matches.
         */
        public int getPositionForSection(int sectionIndex) {
            // 只处理了a-z的情况，字母也都统一为了大写
            for (int i = 0; i < cities.length; i++) {
                String currentItem = cities[i];
                String[] pair = currentItem.split(":");
                boolean isLetter = Pattern.compile("[a-z]").matcher(pair[0]).matches();// 用正则表达式简单处理，当然，直接对比Character也可以
                if (isLetter) {
                    // Upper-casing the whole entry and taking char 0 works because a header's
                    // first character is its one-letter key.
                    char sideLetter = currentItem.toUpperCase().charAt(0);
                    if (sideLetter == sectionIndex)
                        return i;
                }
            }
            return -1;
        }

        /**
         * Sections are not modelled; only getPositionForSection carries indexing information.
         */
        public int getSectionForPosition(int position) {
            return 0;
        }

        public Object[] getSections() {
            return null;
        }

        class ItemTwoHolder {
            TextView cityText;
        }

        class ItemOneHolder {
            TextView cityText;
        }
    }
}
