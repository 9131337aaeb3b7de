/*
 * Fetches the comments of one short video and shows them in a ListView through CommentListAdapter,
 * which shares the comments list that each load clears and refills. The count line shows the
 * server's total, falling back to the list size, and passes it to the host through onCountChanged.
 * The input row opens PublishCommentDialogFragment for a logged-in user, or the login screen
 * otherwise; the dialog reports typing through onTextChanged2, which keeps draft, and posting
 * through onSubmit, which sends draft and reloads the list on success.
 */
package com.zalnelia.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.adapter.CommentListAdapter;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.model.BaikeComment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The comment sheet over a short video (arguments "vid", "city"): the comments
 * ("shakingRoom_commentList"), their count, and an input that posts a new one ("shakingRoom_commentAdd",
 * login required). The host is told of the close button and of count changes.
 */
public class DFCommentListFragment extends Fragment implements PublishCommentDialogFragment.CommentActionListener {

    public interface OnCommentActionListener {
        void onBack();

        void onCountChanged(String count);
    }

    private OnCommentActionListener commentListener;
    /**
     * Handed to the adapter once and cleared and refilled in place, never replaced, so the adapter
     * keeps showing it.
     */
    private final ArrayList<BaikeComment> comments = new ArrayList<>();
    private CommentListAdapter adapter;
    private TextView countText;
    private PublishCommentDialogFragment inputDialog;
    /**
     * draft holds the dialog's text between openings; it starts empty and is emptied again only
     * after a successful post.
     */
    private String vid, city, draft = "";

    public void setCommentListener(OnCommentActionListener listener) {
        this.commentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_fragment_comment_list, container, false);
        if (getArguments() != null) {
            vid = getArguments().getString("vid");
            city = getArguments().getString("city");
        }
        countText = view.findViewById(R.id.tv_comment_count);
        ListView listView = view.findViewById(R.id.lv_comments);
        adapter = new CommentListAdapter(getActivity(), comments);
        listView.setAdapter(adapter);
        view.findViewById(R.id.iv_comment_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onBack();
                }
            }
        });
        view.findViewById(R.id.tv_comment_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInput();
            }
        });
        loadComments();
        return view;
    }

    private void openInput() {
        if (ZalneLiaApp.getInstance().getLoginUser() == null) {
            startActivity(new Intent(getActivity(), MyLoginActivity.class));
            return;
        }
        // The dialog opens with the saved draft, so text typed before a dismiss comes back.
        inputDialog = new PublishCommentDialogFragment(getActivity(), draft, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputDialog.setListener(this);
        inputDialog.show(getChildFragmentManager(), "comment_input");
    }

    public void loadComments() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "shakingRoom_commentList");
        params.put("vid", vid);
        params.put("city", city);
        HttpUtils.getInstance().getObject(params, BaikeComment.class, new ResponseCallback<BaikeComment>() {
            @Override
            public void onSuccess(BaikeComment response) {
                // A reply that arrives after the fragment left its activity is dropped, since its
                // views may no longer be shown.
                if (response == null || !isAdded()) {
                    return;
                }
                comments.clear();
                if (response.list != null) {
                    comments.addAll(response.list);
                }
                adapter.notifyDataSetChanged();
                // An empty total falls back to the number of comments received: no total and 12
                // comments show 12.
                String total = StringUtils2.isNullOrEmpty(response.total) ? String.valueOf(comments.size()) : response.total;
                countText.setText(total + "条点评");
                if (commentListener != null) {
                    commentListener.onCountChanged(total);
                }
            }
        });
    }

    @Override
    public void onSubmit() {
        UserInfo user = ZalneLiaApp.getInstance().getLoginUser();
        // A missing login and a blank draft both stop here with the same prompt; the draft is
        // trimmed, so one made only of spaces counts as blank.
        if (user == null || StringUtils2.isNullOrEmpty(draft.trim())) {
            ToastUtil2.showToast(getActivity(), "请输入点评内容");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "shakingRoom_commentAdd");
        params.put("vid", vid);
        params.put("city", city);
        params.put("userid", user.userid);
        params.put("content", draft.trim());
        HttpUtils.getInstance().getObject(params, BaikeComment.class, new ResponseCallback<BaikeComment>() {
            @Override
            public void onSuccess(BaikeComment response) {
                // Only code "100" counts as posted: the draft and the dialog's text are cleared,
                // the dialog closes and the list reloads, which also sends the new count to the
                // host.
                if (response != null && "100".equals(response.code)) {
                    draft = "";
                    if (inputDialog != null) {
                        inputDialog.clearInput();
                        inputDialog.dismissAllowingStateLoss();
                    }
                    loadComments();
                } else if (getActivity() != null) {
                    // Any other reply shows the server's message, or a fixed failure text when it
                    // has none; nothing is shown once the fragment has no activity.
                    ToastUtil2.showToast(getActivity(), response == null || StringUtils2.isNullOrEmpty(response.message) ? "点评失败" : response.message);
                }
            }

            @Override
            public void onStart() {
                if (getActivity() != null) {
                    ToastUtil2.showToast(getActivity(), "网络请求失败，请稍候重试");
                }
            }
        });
    }

    @Override
    public void onTextChanged2(String str) {
        // A null from the dialog is kept as an empty string, so draft.trim() in onSubmit never
        // meets null.
        draft = str == null ? "" : str;
    }

    @Override
    public void onDismiss() {
        // dismissAllowingStateLoss lets the dialog close even after the fragment's state has been
        // saved.
        if (inputDialog != null) {
            inputDialog.dismissAllowingStateLoss();
        }
    }
}
