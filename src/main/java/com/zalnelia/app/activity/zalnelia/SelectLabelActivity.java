/*
 * Shows a server-supplied list of labels and returns the tapped one to the caller. The response
 * fills labels, a "no label" entry is inserted at position 0, and the list is bound to the
 * ListView. A tap then reads labels at the tapped position, so the adapter and labels must stay
 * the same list.
 */
package com.zalnelia.app.activity.zalnelia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.zalnelia.entity.ListData;
import com.zalnelia.app.adapter.LabelListAdapter;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectLabelActivity extends BaseActivity {

	private ListView labelList;
	private ArrayList<String> labels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_select_label, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("选择标签");
		bindViews();
		setupEmpty();
		setItemClickListener();
		initLabels();
	}

	private void initLabels() {
		labels = new ArrayList<String>();
		requestLabels();
	}

	private void setItemClickListener() {
		labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the inserted no-label entry, so its Intent carries no huodong
				// extra and the caller gets RESULT_OK with no label.
				String label = labels.get(position);
				Intent data = new Intent();
				if (position != 0) {
					data.putExtra("huodong", label);
				}
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void setupEmpty() {

	}

	private void bindViews() {
		labelList = (ListView) findViewById(R.id.lv_label);

	}

	private void requestLabels() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "shakingRoom_getLabelList");
		HttpUtils.getInstance().getObject(params, ListData.class, new ResponseCallback<ListData>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ListData response) {
				if (response != null) {
					labels = response.data;
					// A null or empty data list leaves the ListView without an adapter, so no
					// entry is shown, not even the no-label one.
					if (labels != null && labels.size() > 0) {
						labels.add(0, "不选择标签");
						labelList.setAdapter(new LabelListAdapter(mContext, labels));

					}
				}
			}
		});
	}
}
