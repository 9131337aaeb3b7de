/*
 * Shows a list of BannerItem notices handed over by the launching Intent and opens a tapped item's
 * link in the browser activity named by Constants2.browserActivity. onCreate binds the ListView,
 * loads the list and then attaches the click handler, which indexes into the same notices list the
 * adapter displays.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.utils.Constants2;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.NoticeAdapter;
import com.pelmetro.livevideo.model.BannerItem;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

/**
 * Lists announcements passed in through the "noticelist" extra. Tapping one that has a link opens
 * it in DFBrowserActivity.
 */
public class NoticeListActivity extends BaseActivity {

    ListView noticeListView;
    NoticeAdapter noticeAdapter;
    List<BannerItem> notices;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.zb_activity_noticelist, 1);

        setTitleText("主播公告");

        bindViews();

        loadNotices();

        setItemClickListener();
    }

    private void setItemClickListener() {
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from this same list, so the row position indexes it
                // directly.
                BannerItem item = notices.get(position);

                // Items with a null or empty link are ignored, so tapping them does nothing.
                if (item != null && (!CommonUtils.isEmpty(item.link))) {
                    Intent intent = new Intent().setClassName(activityContext, Constants2.browserActivity);
                    // The link is handed over as the "wapurl" extra of the browser activity.
                    intent.putExtra("wapurl", item.link);
                    activityContext.startActivity(intent);
                }
            }
        });
    }

    private void loadNotices() {
        // Unchecked cast of the serializable extra; an absent extra yields null.
        notices = (List<BannerItem>) getIntent().getSerializableExtra("noticelist");

        // A null or empty list closes the activity straight away instead of leaving an empty
        // screen.
        if (notices != null && notices.size() > 0) {
            noticeAdapter = new NoticeAdapter(activityContext, notices);
            noticeListView.setAdapter(noticeAdapter);
        } else {//不显示
            finish();
        }
    }

    private void bindViews() {
        noticeListView = (ListView) findViewById(R.id.lv_notice);
    }
}
