/*
 * Shows a pinned notice panel driven by add, edit and delete messages, given either as JSON text
 * or as a parsed LiveNotice. The inflated root is what gets shown and hidden, not this view.
 * currentId remembers the last notice shown, so a later delete affects only that notice.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.util.StringUtils2;
import com.google.gson.Gson;
import com.zalnelia.app.R;
import com.live.viewer.model.LiveNotice;

/**
 * 直播公告界面
 */
public class LiveNoticeView extends RelativeLayout{
	private Context context;
	private View rootView;
	private TextView titleText, contentText;
	private ImageView closeButton;
	private String currentId;
	
	public LiveNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.live_view_notice, null);
		closeButton = (ImageView) rootView.findViewById(R.id.iv_noticeclose);
		titleText = (TextView) rootView.findViewById(R.id.tv_noticetitle);
		contentText = (TextView) rootView.findViewById(R.id.tv_noticecontent);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only hides the panel; currentId is kept, so a later delete or edit still
				// works on it.
				rootView.setVisibility(View.GONE);
			}
		});
		addView(rootView);
		rootView.setVisibility(View.GONE);
	}

	public void setData(String data){
		Gson gSon = new Gson();

		// Null input yields a null notice, which the overload below ignores; malformed JSON throws
		// out of this method.
		LiveNotice notice = gSon.fromJson(data, LiveNotice.class);

		setData(notice);
	}

	public void setData(LiveNotice notice){
		if (notice==null || StringUtils2.isNullOrEmpty(notice.type)) return;

		if ("add".equals(notice.type)||"edit".equals(notice.type)) {
			// An add or edit is shown only when both title and content are present; otherwise it
			// is ignored and currentId keeps its old value.
			if (!StringUtils2.isNullOrEmpty(notice.title) && !StringUtils2.isNullOrEmpty(notice.content)) {
				currentId = notice.id;
				rootView.setVisibility(View.VISIBLE);
				titleText.setText(notice.title);
				contentText.setText(notice.content);
			} 
		} else if ("del".equals(notice.type)) {
			// A delete hides the panel only for the id shown last. With "7" shown, del "7" hides
			// it and del "8" is ignored, as is any delete before a notice was shown.
			if (!StringUtils2.isNullOrEmpty(notice.id) && !StringUtils2.isNullOrEmpty(currentId) && currentId.equals(notice.id)) {
				rootView.setVisibility(View.GONE);
			}
		}
	}
	
}
