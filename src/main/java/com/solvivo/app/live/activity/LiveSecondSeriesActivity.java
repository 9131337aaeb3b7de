/*
 * Hosts a single HomeLiveFragment for a second-level category, configured from the launching
 * intent. onCreate copies the intent extras into fields, then builds the fragment's arguments
 * either from a serialized HomeCategory or, when none was sent, from separate top id, second id
 * and title strings. The same fields choose the header title and the page name, so getPageName
 * only reflects the intent once onCreate has run.
 */
package com.solvivo.app.live.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.solvivo.app.live.fragment.HomeLiveFragment;

import live.module.core.data.model.HomeCategory;
import com.zalnelia.app.R;

public class LiveSecondSeriesActivity extends BaseFragmentActivity {

    private HomeCategory seriesInfo;//二级类目信息
    private String topId;//顶部分类id
    private String titleName;//标题名称
    private String identifyCode;//用以统计的标识
    private String secondId;//二级类目id


    /**
     * Uses the category's identifycode as the page name when a category is present and that code
     * is non-empty. Without a category, uses the identifycode extra when it is non-empty.
     * Otherwise falls back to the base name.
     */
    @Override
    public String getPageName() {
        if (seriesInfo != null) {
            if (!StringUtils2.isEmpty(seriesInfo.identifycode)) {
                return seriesInfo.identifycode;
            }
        } else {
            if (StringUtils2.isNotEmpty(identifyCode)) {
                return identifyCode;
            }
        }
        return super.getPageName();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activityLiveSecondSeries,LAYOUT_TYPE_HEADER);
        baseLayout.headerBar.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new HomeLiveFragment();
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle; a
        // missing "serializable" entry just leaves seriesInfo null and selects the string branch
        // below.
        seriesInfo = (HomeCategory) getIntent().getExtras().get("serializable");
        topId = getIntent().getStringExtra("topid");
        titleName = getIntent().getStringExtra("titlename");
        identifyCode = getIntent().getStringExtra("identifycode");
        secondId = getIntent().getStringExtra("secondid");
        Bundle arguments = new Bundle();
        // Both branches pass the current city and this activity as the source.
        arguments.putString("currentCity", AppConfig2.currentCity);
        arguments.putString("from", "LiveSecondSeriesActivity");
        // A category object wins: its name titles the header and it is forwarded whole, so topid,
        // secondid and titlename are ignored.
        if (seriesInfo != null) {
            setHeaderBar(seriesInfo.name);
            arguments.putSerializable("serializable", seriesInfo);
        } else {
            setHeaderBar(titleName);
            arguments.putString("parentId", topId);
            arguments.putString("secondid", secondId);
            arguments.putString("titlename", titleName);
        }
        // Arguments are attached before the fragment is added, so it can read them when it is
        // created.
        fragment.setArguments(arguments);
        transaction.add(R.id.fragmentContainer, fragment);
        transaction.commit();
    }
}
