/*
 * Lets the user type a keyword and then choose whether to search for people or for groups with it.
 * The text watcher shows the clear button and both choice rows only while the field holds text,
 * copying the text into each row's label. onClick either clears the field or opens the chosen
 * search screen, passing the current text under the "keyword" extra.
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

public class ChatSearchChooseActivity extends BaseActivity{

	private EditText et_keyword;
	private RelativeLayout rl_cancel;

	private TextView tv_person,tv_group;
	private LinearLayout ll_search_person,ll_search_group;

	private TextWatcher keywordWatcher=new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Every change lands here, including the clear button's setText(""), so clearing the
			// field also hides the cancel button and both search rows.
			if(!IMStringUtils.isNullOrEmpty(s.toString())){
				// 有值
				rl_cancel.setVisibility(View.VISIBLE);

				tv_person.setText(s.toString());
				tv_group.setText(s.toString());
				ll_search_person.setVisibility(View.VISIBLE);
				ll_search_group.setVisibility(View.VISIBLE);
			}else{
				// 无值
				rl_cancel.setVisibility(View.GONE);
				ll_search_person.setVisibility(View.GONE);
				ll_search_group.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.zxchat_activity_search_choose);
		setTitle("添加群/好友");
		setLeft("");

		initView();
	}

	private void initView() {
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		et_keyword.addTextChangedListener(keywordWatcher);

		rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);

		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_group = (TextView) findViewById(R.id.tv_group);
		ll_search_person = (LinearLayout) findViewById(R.id.ll_search_person);
		ll_search_group = (LinearLayout) findViewById(R.id.ll_search_group);

		rl_cancel.setOnClickListener(this);
		// The clear button and both rows start hidden; they appear only once the watcher sees
		// text.
		rl_cancel.setVisibility(View.GONE);

		ll_search_person.setVisibility(View.GONE);
		ll_search_group.setVisibility(View.GONE);

		// Both rows go to onClick below, which tells them apart by view id.
		ll_search_person.setOnClickListener(this);
		ll_search_group.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if(v.getId()==R.id.rl_cancel){
			et_keyword.setText("");
		}else if(v.getId()==R.id.ll_search_person){// 搜索好友
			// The friend search screen's class comes from the configuration held by ChatManager,
			// while the group search screen is fixed in this package.
			Intent intent = new Intent(mContext,ChatManager.getInstance().getImuiConfigs().getChatAddFriendBySearchActivity());
			intent.putExtra("keyword", et_keyword.getText().toString());
			startActivity(intent);

		}else if(v.getId()==R.id.ll_search_group) {// 搜索群
			Intent intent = new Intent(mContext,ChatSearchGroupActivity.class);
			intent.putExtra("keyword", et_keyword.getText().toString());
			startActivity(intent);
		}
	}
}
