/*
 * Lists each record from one conversation that matched a local search, and opens a chat at the
 * tapped record. onCreate reads the records, name, avatar, group id and keyword from the intent
 * extras. The title, count text, adapter and click handler are set up only when records, name and
 * keyword are all present. Otherwise the screen stays empty. onItemClick opens ChatActivity as a
 * single chat when groupid is empty and as a group chat otherwise.
 */
package com.im.kernel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.SearchMultiShowAdapter;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 模糊搜索出的多条相关聊天记录展示界面
 **/
public class ChatSearchMultiShowActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView tv_count_show;
	private ListView lv_records;
	private SearchMultiShowAdapter adapter;
	private ArrayList<IMChat> list;
	private String name;
	private String avatar;
	private String groupid;
	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_search_multishow);
		tv_count_show = (TextView) findViewById(R.id.tv_count_show);
		lv_records = (ListView) findViewById(R.id.lv_records);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		avatar = intent.getStringExtra("avatar");
		groupid = intent.getStringExtra("groupid");
		keyword = intent.getStringExtra("keyword");
		list = (ArrayList<IMChat>) intent.getSerializableExtra("list");
		if( list !=null && list.size() >0 && !IMStringUtils.isNullOrEmpty(name)
				&& !IMStringUtils.isNullOrEmpty(keyword)){
		    String title = name;
                // Names longer than 13 characters are cut to their first 13 plus "...". Example: a
                // 20-character name shows 13 characters and "...".
                setTitle(IMStringUtils.deleteMH(title.length()>13?title.substring(0, 13)+"...":title));
                // Example: 4 records for keyword "ok" read "共4条与“ok”相关的聊天记录".
                tv_count_show.setText("共"+list.size()+"条与“"+keyword+"”相关的聊天记录");
                adapter = new SearchMultiShowAdapter(list, this, name, avatar, groupid,keyword);
                lv_records.setAdapter(adapter);
                lv_records.setOnItemClickListener(this);

        }

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used as an index into list, the same list given to the adapter. The chosen
		// record is passed as "chat".
		if(IMStringUtils.isNullOrEmpty(groupid)){
			Intent intent = new Intent();
			intent.setClass(ChatSearchMultiShowActivity.this, ChatActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("chat", list.get(position));
			b.putString( "fromwhere", "searchLocal");
			b.putString( "nickname", name);
			intent.putExtras(b);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(ChatSearchMultiShowActivity.this,
					ChatActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("chat", list.get(position));
			b.putString("fromwhere", "searchLocal");
			b.putString("group_id", groupid);
			b.putString("group_name", name);
			intent.putExtras(b);
			startActivity(intent);
		}
		
	}

}
