/*
 * Shows a list of ads as full-size images in a LinearLayoutManager of the given orientation,
 * supplied through createLayoutManager and createBannerAdapter. initBanner copies the ads and
 * hands them to setBanners with a listener that opens the tapped ad; the adapter maps its many
 * positions back to ad indexes and passes that index to the listener. When a swipe stops with
 * exactly one page in view, that page becomes currentPosition and updateIndicator is called.
 */
package com.zalnelia.app.base.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.view.FangImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain ad banner: one picture per ad, endless both ways, paging on its own. A tap opens the
 * ad (PageRouter.openFeedItem) unless the caller of setBanners handles it.
 */
public class RecyclerViewBannerNormal extends RecyclerViewBannerBase<LinearLayoutManager, RecyclerViewBannerNormal.BannerAdapter> {

    public RecyclerViewBannerNormal(Context context) {
        super(context);
    }

    public RecyclerViewBannerNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewBannerNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initBanner(final Context context, List<AdInfo> ads) {
        // Its own copy: a caller that refills the list it passed would otherwise change the shown ads unseen.
        final List<AdInfo> ownAds = new ArrayList<>(ads);
        setBanners(ownAds, new PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // position is already an index into ownAds, reduced by the adapter's modulo, so
                // the get stays in range.
                PageRouter.openFeedItem(context, ownAds.get(position));
            }
        });
    }

    public void setBannerData(Context context, List<AdInfo> ads) {
        initBanner(context, ads);
    }

    @Override
    protected LinearLayoutManager createLayoutManager(Context context, int orientation) {
        return new LinearLayoutManager(context, orientation, false);
    }

    @Override
    protected BannerAdapter createBannerAdapter(Context context, List<AdInfo> banners, PageSelectedListener pageSelectedListener) {
        return new BannerAdapter(banners, pageSelectedListener);
    }

    /** A swipe that settles on a page makes it the current one. */
    @Override
    protected void onBannerScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // A page counts only when it alone is in view after the swipe; with two partly visible
            // pages nothing changes. currentPosition takes the raw adapter position, not the ad
            // index.
            if (first != RecyclerView.NO_POSITION && first == last && first != currentPosition) {
                currentPosition = first;
                updateIndicator();
            }
        }
    }

    public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<AdInfo> ads;
        private final PageSelectedListener listener;

        BannerAdapter(List<AdInfo> ads, PageSelectedListener listener) {
            this.ads = ads;
            this.listener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FangImageView image = new FangImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Maps a position back to an ad: with 3 ads, position 7 shows ad 1.
            final int index = position % ads.size();
            ImageLoader2.loadImage((FangImageView) holder.itemView, ads.get(index).Src, R.drawable.img_defaultbg);
            // The click listener is set on every bind because a recycled view moves to another ad
            // index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageSelected(index);
                    }
                }
            });
        }

        /** Endless when there is more than one ad. */
        @Override
        public int getItemCount() {
            // Null or empty ads give no rows, so onBindViewHolder never takes a modulo by zero.
            if (ads == null || ads.isEmpty()) {
                return 0;
            }
            // Integer.MAX_VALUE rows keep the list scrolling through the ads again and again; a
            // single ad gives one fixed page.
            return ads.size() > 1 ? Integer.MAX_VALUE : 1;
        }
    }
}
