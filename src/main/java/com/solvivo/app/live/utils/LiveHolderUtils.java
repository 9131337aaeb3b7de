/*
 * Defines the RecyclerView view-holder types for a live list, plus a helper that joins the ad
 * place IDs of a list of live items and logs them. The four concrete holders are nested subclasses
 * of the abstract BaseViewHolder, which passes its view straight to RecyclerView.ViewHolder.
 * reportAdExposure reads only each item's adPlaceIdAndAdId field.
 */
package com.solvivo.app.live.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;

import live.module.core.data.model.LiveItem;

import java.util.List;

public class LiveHolderUtils {
    public static class MyHolder extends BaseViewHolder{

        protected MyHolder() {
            super(null);
        }
    }
    public static class SeeMoreHolder extends BaseViewHolder{

        protected SeeMoreHolder() {
            super(null);
        }
    }

    public static class SeeMoreLiveVideoHolder extends BaseViewHolder{


        protected SeeMoreLiveVideoHolder() {
            super(null);
        }
    }

    public static class EmptyHolder extends BaseViewHolder{

        protected EmptyHolder() {
            super(null);
        }
    }

    /**
     * Common parent for the holders above, so adapter code can handle them through one type.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder
    {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 拼接广告位ID并打印曝光日志
     */
    public static void reportAdExposure(final List<LiveItem> list) {
        // A null or empty list returns at once and logs nothing.
        if (list != null && list.size() > 0) {
            try {
                // Collects the IDs as a comma-separated string; the first non-empty ID starts it
                // with no leading comma, so IDs "a", a null item, then "b" give "a,b".
                String placeID = "";
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        if (!StringUtils2.isEmpty(list.get(i).adPlaceIdAndAdId)) {
                            if (!StringUtils2.isEmpty(placeID)) {
                                placeID += "," + list.get(i).adPlaceIdAndAdId;
                            } else {
                                placeID = list.get(i).adPlaceIdAndAdId;
                            }
                        }
                    }
                }
                // Logs even when no item had an ID, in which case the joined string is empty.
                LogUtils.logDebug("jdoe", "baoGuangTongji placeID:" + placeID);
                if (!StringUtils2.isEmpty(placeID)) {
                }
            } catch (Exception e) {
                // Any exception inside the loop is logged by its message and swallowed, so callers
                // never see it.
                LogUtils.logDebug("jdoe", "baoGuangTongji e:" + e.getMessage());
            }

        }
    }

}
