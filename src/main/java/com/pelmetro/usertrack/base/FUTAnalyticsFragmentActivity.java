package com.pelmetro.usertrack.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.TrackConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Base screen whose time in front is recorded as a page view named by getPageName. Screens it
 * starts get its page id as their source page (TrackConfig.sourcePageKey).
 */
public class FUTAnalyticsFragmentActivity extends FragmentActivity {

    /** The page id; null records no page view. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FUTAnalytics.onPageStart(this, getPageName(), getIntent() == null ? null
                : getIntent().getStringExtra(TrackConfig.sourcePageKey));
    }

    @Override
    protected void onPause() {
        FUTAnalytics.onPageEnd(this);
        super.onPause();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (!intent.hasExtra(TrackConfig.sourcePageKey)) {
            intent.putExtra(TrackConfig.sourcePageKey, getPageName());
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /** Notes on this page view the number the user chose to call or dial. */
    public void setDialPhoneInfo(String phone, boolean isDial) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("isdial", isDial ? "1" : "0");
        FUTAnalytics.addPageParams(this, params);
    }
}
