package com.pelmetro.usertrack.base;

import androidx.fragment.app.Fragment;

import com.pelmetro.usertrack.FUTAnalytics;

/**
 * Base fragment whose time shown is recorded as a page view named by getPageName.
 */
public class FUTAnalyticsFragment extends Fragment {

    /** The page id; null records no page view. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            FUTAnalytics.onPageStart(this, getPageName(), null);
        }
    }

    @Override
    public void onPause() {
        FUTAnalytics.onPageEnd(this);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            FUTAnalytics.onPageEnd(this);
        } else if (isResumed()) {
            FUTAnalytics.onPageStart(this, getPageName(), null);
        }
    }
}
