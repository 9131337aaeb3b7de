/*
 * Shows a sliding panel of tag names as a grid, so the user can attach one tag to the current live
 * session. Once the view exists, two requests run at once: one fetches the tag names for the
 * group, the other fetches the tags already attached. onDataLoaded waits for both through
 * loadedFlags, then builds selectedFlags, refreshes the grid and notifies the StateListener.
 * selectedFlags matches tagNames index for index, and a true entry renders greyed out and
 * unclickable. Tapping an enabled tag marks it, sends createTag and closes the panel, and a failed
 * create clears the mark again.
 */
package com.pelmetro.livevideo.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.BaseResponse;
import com.pelmetro.livevideo.model.StringListResponse;
import com.pelmetro.livevideo.model.TagList;
import com.pelmetro.livevideo.fragments.BaseFragment;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddLiveNodeFragment extends BaseFragment {
    private LinearLayout nodeListPanel;
    private RecyclerView nodeRecyclerView;
    private NodeAdapter nodeAdapter;

    /**
     * Starts empty, so isTagListEmpty stays true until the name request succeeds. The response
     * list then replaces it outright, and that list may be null.
     */
    private List<String> tagNames = new ArrayList<>();
    private List<TagList.TagItem> tagPoints;
    /**
     * Holds one flag per tagNames index and stays null until both requests finish with a non-empty
     * name list. getItemCount reports zero while it is null, so bind never reads it early.
     */
    private boolean[] selectedFlags;

    private View maskView;
    private String groupId;
    private String liveId;
    /**
     * Chooses the layout file, the grid column count (2 or 3) and which way the panel slides in
     * and out.
     */
    private boolean landscape = false;

    private Context context;
    private View rootView2;

    /**
     * The values travel in the arguments Bundle, so they survive recreation. onCreate reads the
     * orientation and onViewCreated reads the two ids.
     */
    public static AddLiveNodeFragment newInstance(String liveId, boolean landscape, String groupId) {
        Bundle args = new Bundle();
        args.putString("liveId", liveId);
        args.putString("groupId",groupId);
        args.putBoolean("isLandscapeOrientation", landscape);
        AddLiveNodeFragment fragment = new AddLiveNodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        // Read here because onCreateView needs it to pick the layout.
        landscape = getArguments().getBoolean("isLandscapeOrientation");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.error("wahaha", "====onCreateView====");
        if (landscape) {
            rootView2 = inflater.inflate(R.layout.zb_fragment_add_live_node_l, container, false);
        } else {
            rootView2 = inflater.inflate(R.layout.zb_fragment_add_live_node, container, false);
        }
        return rootView2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.error("wahaha", "====onViewCreated====");

        // The order matters. initViews must create maskView and nodeAdapter before the listeners
        // and the request callbacks use them, and readArguments must set groupId before
        // loadTagPoints sends it.
        this.initViews();
        readArguments();
        this.setupListeners();

        this.loadTagPoints();
        this.loadTagList();
    }

    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        this.liveId = getArguments().getString("liveId");
        this.groupId = getArguments().getString("groupId");
    }

    private void initViews() {
        nodeListPanel = rootView2.findViewById(R.id.ll_node_list_panel);
        nodeRecyclerView = rootView2.findViewById(R.id.rv_node_list);
        maskView = rootView2.findViewById(R.id.v_mask);

        // The decoration gets the same column count as the layout manager so the spacing lines up;
        // 15 dp and 10 dp are converted to pixels first.
        if (landscape) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            nodeRecyclerView.setLayoutManager(layoutManager);
            nodeRecyclerView.addItemDecoration(new GridItemDecoration(2,
                    CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 10)));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            nodeRecyclerView.setLayoutManager(layoutManager);
            nodeRecyclerView.addItemDecoration(new GridItemDecoration(3,
                    CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 10)));
        }

        nodeAdapter = new NodeAdapter();
        nodeRecyclerView.setAdapter(nodeAdapter);
    }

    private void setupListeners() {
        MaskClickListener maskClickListener = new MaskClickListener();
        this.maskView.setOnClickListener(maskClickListener);
    }

    /**
     * Plays the exit animation on the panel. The mask is hidden and the fragment hidden only when
     * the animation ends, and commitAllowingStateLoss lets that hide go through even after state
     * has been saved.
     */
    public void dismissPanel() {
        if (getActivity() == null) {
            return;
        }

        Animation outAnimation;
        if (landscape) {
            outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zb_push_right_out);
        } else {
            outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zb_push_bottom_out);
        }
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                maskView.setVisibility(View.GONE);
                // Checked again because the activity can go away during the 300 ms animation.
                if (getActivity() == null) {
                    return;
                }
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .hide(AddLiveNodeFragment.this)
                        .commitAllowingStateLoss();
            }
        });

        // Overrides whatever duration the animation resource sets, so exit and entry both take 300
        // ms.
        outAnimation.setDuration(300);
        nodeListPanel.startAnimation(outAnimation);
    }

    /**
     * Reacts only when the fragment is shown again. The mask, which dismissPanel set to GONE,
     * comes back only after the panel has finished sliding in.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        Animation inAnimation;
        if (landscape) {
            inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zb_push_left_in);
        } else {
            inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zb_push_bottom_in);
        }
        inAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                maskView.setVisibility(View.VISIBLE);
            }
        });
        inAnimation.setDuration(300);
        nodeListPanel.startAnimation(inAnimation);
    }

    /**
     * The position must index tagNames. onClick has already set the flag optimistically, so both
     * failure paths clear it and redraw to make the tag clickable again.
     */
    private void createTag(final int position) {

        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "CreateTagPoint");
        params.put("service", "CompAppAndroid");
        params.put("zhiboId", liveId);
        params.put("tagName", tagNames.get(position));
        params.put("createUser", LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txycommon", params, BaseResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseResponse result = (BaseResponse) data;
                // Only a non-null response whose code equals "000000", ignoring case, counts as
                // added. Any other code, or a null result, takes the same rollback as a network
                // failure.
                if (result != null && "000000".equalsIgnoreCase(result.code)) {
                    Toast.makeText(context, "已添加时间节点标签", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "添加时间节点标签失败", Toast.LENGTH_SHORT).show();
                    selectedFlags[position] = false;
                    nodeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure2() {
                Toast.makeText(context, "添加时间节点标签失败", Toast.LENGTH_SHORT).show();
                selectedFlags[position] = false;
                nodeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Index 0 is the tag-name request and index 1 the attached-tag request. Each request resets
     * its own flag when it starts, so onDataLoaded goes on only after both current requests have
     * reported.
     */
    private boolean[] loadedFlags = new boolean[2];

    private void loadTagPoints() {
        loadedFlags[0] = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetPointTagList");
        params.put("service", "CompAppAndroid");
        params.put("groupId", groupId);
        HttpClient2.getInstance().getWithClass("txycommon", params, StringListResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                StringListResponse result = (StringListResponse) data;
                if (result != null) {
                    // A null response keeps the previous tagNames. result.data can itself be null,
                    // and isTagListEmpty handles that.
                    tagNames = result.data;
                }
                // Called on success and on failure alike, so a failed request never leaves the
                // panel waiting for ever.
                onDataLoaded(0);
            }

            @Override
            public void onFailure2() {
                onDataLoaded(0);
            }
        });
    }

    private void loadTagList() {
        loadedFlags[1] = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetTagPointList");
        params.put("service", "CompAppAndroid");
        params.put("zhiboId", Constants2.liveId);
        HttpClient2.getInstance().getWithClass("txycommon", params, TagList.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // The response object itself is kept as the list of attached tags and is iterated
                // as TagItem entries in onDataLoaded.
                tagPoints = (TagList) data;
                onDataLoaded(1);
            }

            @Override
            public void onFailure2() {
                onDataLoaded(1);
            }
        });
    }

    public boolean isTagListEmpty() {
        return tagNames == null || tagNames.size() == 0;
    }

    /**
     * Marks every name that is already attached, comparing without case. For example, names [A, B,
     * C] and attached [b] give flags [false, true, false]. An empty name list skips the rebuild
     * and the refresh, but the callback still fires.
     */
    private void onDataLoaded(int index) {
        loadedFlags[index] = true;
        if (loadedFlags[0] && loadedFlags[1]) {
            if (!isTagListEmpty()) {
                selectedFlags = new boolean[tagNames.size()];
                if (tagPoints != null && tagPoints.size() > 0) {
                    for (int i = 0; i < tagNames.size(); i++) {
                        // Stops at the first attached item that matches; duplicate attached
                        // entries change nothing.
                        for (TagList.TagItem item : tagPoints) {
                            if (tagNames.get(i).equalsIgnoreCase(item.tagName)) {
                                selectedFlags[i] = true;
                                break;
                            }
                        }
                    }
                }
                nodeAdapter.notifyDataSetChanged();
            }

            if (callback != null){
                callback.onStateChanged(true);
            }
        }
    }

    /**
     * Optional. When set, it is told each time both requests have completed.
     */
    private StateListener callback;

    public void setCallback(StateListener callback) {
        this.callback = callback;
    }

    class NodeAdapter extends RecyclerView.Adapter<NodeAdapter.NodeViewHolder> {


        @NonNull
        @Override
        public NodeAdapter.NodeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.zb_item_live_node, viewGroup, false);
            return new NodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NodeAdapter.NodeViewHolder nodeViewHolder, int i) {
            nodeViewHolder.bind(i);
        }

        @Override
        public int getItemCount() {
            // Stays zero until selectedFlags exists, so bind never indexes a null array.
            return selectedFlags == null || tagNames == null ? 0 : tagNames.size();
        }

        class NodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nodeText;

            public NodeViewHolder(@NonNull View itemView) {
                super(itemView);
                nodeText = itemView.findViewById(R.id.tv_node);
            }

            /**
             * Selected tags get the grey style, are disabled and lose their listener. The others
             * get the white style, are enabled and use this holder as listener. The position is
             * stored as the view's tag for onClick because holders are reused.
             */
            public void bind(int position) {
                nodeText.setText(tagNames.get(position));
                nodeText.setTag(position);
                if (selectedFlags[position]) {
                    nodeText.setBackgroundResource(R.drawable.zb_bg_rect_b3ffffff_15dp);
                    nodeText.setTextColor(Color.parseColor("#5F626A"));
                    nodeText.setEnabled(false);
                    nodeText.setOnClickListener(null);
                } else {
                    nodeText.setBackgroundResource(R.drawable.zb_bg_rect_fff_15);
                    nodeText.setTextColor(Color.parseColor("#222222"));
                    nodeText.setEnabled(true);
                    nodeText.setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                // Takes the index from the tag that bind set, not from the adapter.
                int position = (int) v.getTag();
                v.setEnabled(false);
                // Set before the request so the tag renders disabled at once and cannot be chosen
                // twice; createTag clears it if the create fails.
                selectedFlags[position] = true;
                nodeText.setText(tagNames.get(position));
                nodeAdapter.notifyDataSetChanged();
                createTag(position);
                // The panel closes without waiting for the server; the outcome is reported only by
                // a toast.
                dismissPanel();
            }
        }
    }

    /**
     * Attached only to the mask in setupListeners; the id check makes any other view a no-op.
     */
    class MaskClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.v_mask) {
                dismissPanel();
            }
        }
    }

}
