/*
 * Menu screen with three rows that open the fast-reply settings, the welcome-message screen and
 * the question-and-answer list. The activity itself listens for clicks on all three rows and tells
 * them apart by view id in onClick. initview must run before registerL, which uses the three views
 * it finds.
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.im.api.IM;
import com.zalnelia.app.R;

/**
 * 语料库
 */
public class ChatLanguageTemplateLibraryActivity extends BaseActivity {
	private RelativeLayout rl_cyy, rl_hyy, rl_wtk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.im_language_template_library);
		setTitle("语料库");
		initview();
		registerL();
	}

	private void registerL() {
		rl_cyy.setOnClickListener(this);
		rl_hyy.setOnClickListener(this);
		rl_wtk.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first, so the base activity still gets every click before the rows
		// are matched.
		super.onClick(v);
    	int id =v.getId();
    	if(id==R.id.rl_cyy){
			// 常用语
    		IM.startFastReplySettingActivity(ChatLanguageTemplateLibraryActivity.this);

    	}else if(id==R.id.rl_hyy){
    		// 欢迎语
			startActivity(new Intent(ChatLanguageTemplateLibraryActivity.this, ChatWelcomeLanguageActivity.class));

    	}else if(id==R.id.rl_wtk){
    		// 问答库
			startActivity(new Intent(ChatLanguageTemplateLibraryActivity.this, ChatWelcomeQuestionsAnswerListActivity.class));

    	}
	}

	private void initview() {
		rl_cyy = (RelativeLayout) findViewById(R.id.rl_cyy);
		rl_hyy = (RelativeLayout) findViewById(R.id.rl_hyy);
		rl_wtk = (RelativeLayout) findViewById(R.id.rl_wtk);
	}

}
