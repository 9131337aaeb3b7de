/*
 * Shows a group's categories as a single-choice list and returns the chosen one to the caller.
 * onCreate reads the current category id and group id from the intent, and fetchCategories loads
 * the list, checking the entry whose id matches the current one before attaching CategoryAdapter2.
 * A tap clears every flag and sets the tapped one, and the title bar's right button (onRightClick)
 * turns the checked entry into the result.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.CategoryAdapter2;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.TagInfo;
import com.pelmetro.livevideo.model.TagListResponse;

import java.util.HashMap;
import java.util.List;

public class SetCategoryPickActivity extends BaseActivity {
	private ListView listView;
	private CategoryAdapter2 adapter;
	private String categoryId;
	private String groupId;
	/**
	 * Null until the request succeeds with a body; each entry's ischeck flag holds the selection.
	 */
	private List<TagInfo> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.zb_activity_set_category_list, 3);
		setTitleButton("选择分类", "完成", -1);
		loadIntentExtras();
		initViews();
		loadCategories();
		bindItemClick();
	}

	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing all flags before setting the tapped one keeps at most one category
				// checked.
				for (int i = 0; i < categories.size(); i++) {
					categories.get(i).ischeck = false;
				}
				categories.get(position).ischeck = true;
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadIntentExtras() {
		categoryId = getIntent().getStringExtra("categoryid");
		groupId = getIntent().getStringExtra("groupid");
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_category_pick);
	}

	private void loadCategories() {
		fetchCategories();
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		// The null guard covers the button being pressed before the list has loaded; then, or with
		// nothing checked, the screen finishes without setting a result.
		for (int i = 0; categories != null && i < categories.size(); i++) {
			if (!categories.get(i).ischeck) {
				continue;
			}
			Intent intent = new Intent();
			intent.putExtra("categoryid", categories.get(i).id+"");
			intent.putExtra("categoryname", categories.get(i).name);
			// parentid is given the same value as categoryid.
			intent.putExtra("parentid", categories.get(i).id+"");
			// isChanged is "0" only when the picked id equals the id passed in, e.g. incoming "5"
			// and picked 5; otherwise, including when none was passed in, it is "1".
			if (!CommonUtils.isEmpty(categoryId) && categoryId.equals(categories.get(i).id+"")) {
				intent.putExtra("isChanged", "0");
			} else {
				intent.putExtra("isChanged", "1");
			}
			setResult(Activity.RESULT_OK, intent);
			break;
		}
		finish();
	}

	private void fetchCategories() {
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "GetAllCategory");
		params.put("service", "CompAppAndroid");
		params.put("groupid", groupId);
		HttpClient2.getInstance().getWithClass("txycommon", params, TagListResponse.class, new HttpClient2.HttpCallback() {

			@Override
			public void onSuccess(Object result) {
				TagListResponse response = (TagListResponse) result;
				// A null response leaves categories as it was.
				if (response != null) {
					categories = response.dataList;
				}

				if (categories != null && categories.size() > 0) {
					// Ids are compared as strings through +"", so incoming "5" matches id 5.
					if (!CommonUtils.isEmpty(categoryId)) {
						for (int i = 0; i < categories.size(); i++) {
							if (categoryId.equals(categories.get(i).id+"")) {
								categories.get(i).ischeck = true;
							} else {
								categories.get(i).ischeck = false;
							}
						}
					} else{
						for (int i = 0; i < categories.size(); i++) {
							categories.get(i).ischeck = false;
						}
					}

					adapter = new CategoryAdapter2(activityContext, categories);
					listView.setAdapter(adapter);
				}
				// Runs whether or not any categories came back.
				hideProgress();
			}

			@Override
			public void onFailure2() {
				showNetworkError(SetCategoryPickActivity.this);
			}
		});
	}
}
