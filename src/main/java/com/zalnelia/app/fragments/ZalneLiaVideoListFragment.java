/*
 * Opens on one video fetched by id, then appends pages of 20 more from a publisher's list or the
 * city list, dropping entries without an id and the opening video itself.
 * ZalneLiaViewPagerLayoutManager reports page changes: a settled page is stored in current and
 * plays, a detached page pauses, and a settle marked as bottom asks for the next page. The loading
 * and noMore flags keep to one page request at a time and stop requests after an empty page, while
 * page counts up after each page that brought data. The lifecycle methods and the login follow-ups
 * act on the view at current, found through its holder.
 */
package com.zalnelia.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.adapter.ZalneLiaVideoDetailAdapter;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.manager.ZalneLiaViewPagerLayoutManager;
import com.zalnelia.app.model.ComplaintResponse;
import com.zalnelia.app.model.VideoDetail;
import com.zalnelia.app.model.VideoListResponse;
import com.zalnelia.app.view.ZalneLiaVideoDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Full-screen videos paged vertically, starting at the video "douId" ("shakingRoom_detail"). Further
 * pages are the publisher's videos ("shakingRoom_list") when "from" is "followPage" (publisher
 * "followpassportid"), else the city's ("shakingRoom_cityList"). The page that settles plays; a page
 * that leaves stops.
 */
public class ZalneLiaVideoListFragment extends Fragment implements ZalneLiaViewPagerLayoutManager.PageListener {
    private final List<VideoDetail> videos = new ArrayList<>();
    private ZalneLiaVideoDetailAdapter adapter;
    private RecyclerView recyclerView;
    private ZalneLiaViewPagerLayoutManager layoutManager;
    private String douId, from, followPassportId;
    /**
     * Next page number to request; it starts at 1 and grows only after a reply with data.
     */
    private int page = 1;
    /**
     * loading blocks a second request while one runs; noMore is set by an empty or missing reply
     * and is never cleared here.
     */
    private boolean loading, noMore;
    /**
     * Adapter position of the page that settled last; every follow-up action and lifecycle step
     * uses it.
     */
    private int current;
    private boolean playing; // the current video was playing when the screen was left

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zalnelia_videolist, container, false);
        if (getArguments() != null) {
            douId = getArguments().getString("douId");
            from = getArguments().getString("from");
            followPassportId = getArguments().getString("followpassportid");
        }
        recyclerView = view.findViewById(R.id.rv_videos);
        layoutManager = new ZalneLiaViewPagerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL);
        layoutManager.setPageListener(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ZalneLiaVideoDetailAdapter(getActivity(), videos);
        recyclerView.setAdapter(adapter);
        loadFirst();
        return view;
    }

    private void loadFirst() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "shakingRoom_detail");
        params.put("id", douId);
        if (ZalneLiaApp.getInstance().getLoginUser() != null) {
            params.put("passportId", ZalneLiaApp.getInstance().getLoginUser().userid);
        }
        params.put("imei", NetworkConfig.imei);
        HttpUtils.getInstance().getObject(params, ComplaintResponse.class, new ResponseCallback<ComplaintResponse>() {
            @Override
            public void onSuccess(ComplaintResponse response) {
                if (response != null && "1".equals(response.code) && response.data != null) {
                    // As in the player: the complaint page 举报 opens, kept only when not empty.
                    if (!StringUtils2.isEmpty(response.tousuurl)) {
                        ApiUrls.runtimeValue = response.tousuurl;
                    }
                    // The opening video becomes row 0.
                    videos.add(response.data);
                    adapter.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    ToastUtil2.showToastShort(getActivity(), "视频已失效");
                }
                // The list request follows whether or not the opening video was found, so the
                // pages still fill after an expired video.
                loadMore();
            }

            @Override
            public void onStart() {
                if (getActivity() != null) {
                    ToastUtil2.showToastShort(getActivity(), "网络请求失败，请稍候重试");
                }
            }
        });
    }

    private void loadMore() {
        // A call while a request runs or after the end is ignored, so repeated bottom settles ask
        // for one page only.
        if (loading || noMore) {
            return;
        }
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        // from picks the list: "followPage" asks for followPassportId's videos, and any other
        // value, null included, for the current city's.
        if ("followPage".equals(from)) {
            params.put("messagename", "shakingRoom_list");
            params.put("passportId", followPassportId);
            params.put("pageSize", "20");
        } else {
            params.put("messagename", "shakingRoom_cityList");
            params.put("city", AppConfig2.currentCity);
            params.put("imei", NetworkConfig.imei);
            params.put("pagesize", "20");
        }
        if (ZalneLiaApp.getInstance().getLoginUser() != null) { // each video's like, follow and collection as the user's (the publisher's list names its publisher passportId)
            params.put("followPage".equals(from) ? "userid" : "passportId", ZalneLiaApp.getInstance().getLoginUser().userid);
        }
        params.put("page", String.valueOf(page));
        HttpUtils.getInstance().getObject(params, VideoListResponse.class, new ResponseCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse response) {
                loading = false;
                // A missing or empty page ends paging for this fragment; page is left unchanged.
                if (response == null || response.data == null || response.data.isEmpty()) {
                    noMore = true;
                    return;
                }
                page++;
                List<VideoDetail> more = new ArrayList<>();
                for (VideoDetail v : response.data) {
                    // The opening video is already row 0, so it is dropped if the list returns it,
                    // as are nulls and entries without an id.
                    if (v != null && !StringUtils2.isEmpty(v.id) && !v.id.equals(douId)) {
                        more.add(v);
                    }
                }
                adapter.addVideos(more);
            }

            @Override
            public void onStart() {
                loading = false;
            }
        });
    }

    private ZalneLiaVideoDetailView viewAt(int position) {
        // A position with no holder, off screen or not laid out yet, gives null, and each caller
        // then does nothing.
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : (ZalneLiaVideoDetailView) holder.itemView.findViewById(R.id.video_view);
    }

    /**
     * The first page counts as the bottom while it is the only video, so a one-video list asks for
     * more as soon as loadMore's flags allow.
     */
    @Override
    public void onPageAttached() {
        // Attached during the list's layout, when its holder cannot yet be found: plays once laid out.
        recyclerView.post(() -> onPageSettled(0, videos.size() <= 1));
    }

    @Override
    public void onPageDetached(boolean isNext, int position) {
        ZalneLiaVideoDetailView view = viewAt(position);
        if (view != null) {
            view.onPlayPaused();
        }
    }

    @Override
    public void onPageSettled(int position, boolean isBottom) {
        // current changes even when the view is not found, so later actions aim at this page once
        // its holder exists.
        current = position;
        ZalneLiaVideoDetailView view = viewAt(position);
        if (view != null) {
            view.playVideo(position, position);
        }
        if (isBottom) {
            loadMore();
        }
    }

    /** After login or the storage permission for sharing (10006, 10002): shares the current video. */
    public void releaseVideo() {
        // Like the two methods below, acts only when the current page's view can be found;
        // otherwise the request is dropped.
        ZalneLiaVideoDetailView view = viewAt(current);
        if (view != null) {
            view.share();
        }
    }

    /** After login for a like (10007): likes the current video. */
    public void requestVideoZan() {
        ZalneLiaVideoDetailView view = viewAt(current);
        if (view != null) {
            view.getVideoZanTask();
        }
    }

    /** After login for a follow (10008): follows the current video's publisher. */
    public void stopCurrentVideo() {
        ZalneLiaVideoDetailView view = viewAt(current);
        if (view != null) {
            view.followUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from another screen (the author's page, the chat, the login): the video that onPause stopped while playing plays on.
        ZalneLiaVideoDetailView view = viewAt(current);
        // Only a video that onPause found playing is restarted, so one the user had paused stays
        // paused.
        if (view != null && playing) {
            view.onPlayStarted();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ZalneLiaVideoDetailView view = viewAt(current);
        if (view != null) {
            // Read before the pause so onResume knows whether to restart.
            playing = view.isPlaying();
            view.onPlayPaused();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every position is tried, but only pages whose holders still exist are found, so only
        // those views close sharing and are released.
        for (int i = 0; i < videos.size(); i++) {
            ZalneLiaVideoDetailView view = viewAt(i);
            if (view != null) {
                view.closeShare();
                view.release();
            }
        }
    }
}
