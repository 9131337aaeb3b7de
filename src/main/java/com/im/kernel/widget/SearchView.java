/*
 * Provides the search bar shown as a custom header in the chat list. initView inflates the bar and
 * wires its tap: a logged-out user is sent to the configured break activity, and a logged-in one
 * to local search. initData then applies the skin's colours and icon to the views captured in
 * initView, so it must run after initView.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.api.IM;
import com.im.api.view.ChatListCustomHeadView;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

public class SearchView implements ChatListCustomHeadView {
	TextView search_tv;
	ImageView search_icon;
	View search_bg;
	View search_et;

	@Override
	public View initView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.zxchat_searchlocal_buttonview, null);
        // Copied into a final local so the anonymous listener can capture it.
        final Context context_ = context;
        view.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ChatManager.getInstance().isLogin()) {
                    Intent intent_noLogin = new Intent(context_, ChatManager.getInstance().getImuiConfigs().getBreakActivity());
                    // NEW_TASK lets the activity start even when the context passed in is not an
                    // Activity.
                    intent_noLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IMUtils.startActivityWithAnim(context_, intent_noLogin);
                } else {
                    IM.startSearchLocalActivity(context_);
                }
            }
        });
        search_bg = view.findViewById(R.id.rl_searchview);
        // The same view as the click target above, so its skin background also covers the tappable
        // area.
        search_et = view.findViewById(R.id.rl_search);
        search_tv = (TextView) view.findViewById(R.id.tv_search);
        search_icon = (ImageView) view.findViewById(R.id.iv_glass);
        return view;
	}

    @Override
    public void initData() {
        // Each colour string from the skin goes through Color.parseColor, which throws if the
        // string is not a valid colour.
        search_bg.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchLayoutBgColor()));
        search_et.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchEditBgResId());
        search_tv.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchTextColor()));
        search_icon.setImageResource(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchIconResId());
    }

}
