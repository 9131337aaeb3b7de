/*
 * Builds a list of property recommendations for a live session, grouped into six buckets that each
 * begin with a fixed header row. initData seeds the buckets, flattens them into the list the
 * adapter shows, and then fills them either from a JSON extra or from a server query. Tapping a
 * category row opens a picker activity, and onActivityResult turns the picked objects into
 * RecommendItems. In "appointment" mode, picks and deletions change only local state, and the
 * finish button returns everything as JSON. In "detail" mode, picks are created on the server and
 * deletions go through the server, so the lists change only after a successful reply.
 */
package com.pelmetro.livevideo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.adapter.RecommendAdapter;
import com.pelmetro.livevideo.http.GsonUtils;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.HouseListing;
import com.pelmetro.livevideo.model.HouseType;
import com.pelmetro.livevideo.model.ProjectInfo;
import com.pelmetro.livevideo.model.RecommendItem;
import com.pelmetro.livevideo.model.RecommendListResponse;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.utils.AppCache;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendActivity extends BaseActivity implements RecommendAdapter.OnRecommendDeleteListener {

	ListView listView;
	Button finishButton; //完成按钮

	RecommendAdapter adapter;
	String recommendCity;//城市
	String recommendListJson;
	String zhiboId;//直播id
	/**
	 * Keys 0..5 follow the typeNames order, and index 0 of every list is that bucket's header
	 * item. Code that counts real items must therefore subtract one from each size.
	 */
	HashMap<Integer, ArrayList<RecommendItem>> recommendsByType = new HashMap<Integer, ArrayList<RecommendItem>>();// 记录各推荐类型的推荐信息
	/**
	 * Indexed like typeNames; the -1 entries sit at the two section-title rows (0 and 3).
	 */
	private int[] typeResIds = new int[] { -1, R.drawable.zb_lp, R.drawable.zb_xfhx, -1,
			R.drawable.zb_esfxq, R.drawable.zb_esffy };//各推荐类型对应的图标

	public static final String[] typeCodes = new String[] { "1", "2" }; // 类别编码：新房、二手房
	public static final String[] typeNames = new String[] { "推荐新房", "新房楼盘", "新房户型", "推荐二手房", "二手房小区", "二手房房源" }; // 各分类标题
	private int typeCount = typeNames.length;
	public static final String[] recommendTypeCodes = new String[] { "-1", "1", "2", "4", "5" }; // 推荐类型：-1标题项、1新房楼盘、2新房户型、4二手房小区、5二手房房源

	/**
	 * Always the concatenation of buckets 0..5 in key order; addRecommend depends on this order to
	 * compute insertion indexes.
	 */
	ArrayList<RecommendItem> allRecommends = new ArrayList<RecommendItem>();// 当前界面的推荐list
	/**
	 * Reused by each picker result: it is cleared and then refilled with that batch before any
	 * server call.
	 */
	ArrayList<RecommendItem> pendingItems = new ArrayList<RecommendItem>();// 本次选择待添加的推荐

	/**
	 * initData overwrites this with the "from" extra, so a missing extra leaves it null, and null
	 * goes down the server-loading path.
	 */
	String fromPage = "appointment";

	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initData, because initData attaches the adapter and header to
		// listView.
		initLayout(R.layout.zb_activity_recommend, 3);
		setTitleText("添加推荐");
		initViews();//初始化UI
		initData();//填充数据
		bindListeners();
	}

	private void bindListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view added in initData shifts every adapter position by one, so pos
				// indexes allRecommends and -1 means the header was tapped.
				int pos = position - 1;
				if (pos < 0) {// 列表头
					return;
				}
				// Rows are matched by their typeName text, so tapping a section title or an
				// already-added item does nothing.
				if (typeNames[1].equals(allRecommends.get(pos).typeName)) {// 新房楼盘
					// The size includes the bucket's header row, so 4 means three real items are
					// already present.
					if (recommendsByType.get(1).size() >= 4) {
						ToastUtils.showToast(activityContext, "不能超过3条，可以在PC端添加");
					} else {
						startActivityForResultWithAnim(new Intent(activityContext, SelectXQActivity.class).putExtra("from", "xflp").putExtra("recommendCity", recommendCity).putExtra(" selectNum", 3 - recommendsByType.get(1).size()),
								10001);
					}
				} else if (typeNames[2].equals(allRecommends.get(pos).typeName)) {// 户型，户型库中的户型推荐(新房)
					startActivityForResultWithAnim(new Intent(activityContext, SelectXQActivity.class).putExtra("recommendCity", recommendCity).putExtra("from", "xfhx"), 10005);
				} else if (typeNames[4].equals(allRecommends.get(pos).typeName)) {// 二手房小区
					if ("未来".equals(recommendCity)) {
						ToastUtils.showToast(activityContext, "未来城市还没有二手房小区，不能添加二手房小区");
					} else {
						if (recommendsByType.get(4).size() >= 4) {
							ToastUtils.showToast(activityContext, "不能超过3条，可以在PC端添加");
						} else {
							startActivityForResultWithAnim(new Intent(activityContext, SelectXQActivity.class).putExtra("from", "xq").putExtra("recommendCity", recommendCity).putExtra(" selectNum", 3 - recommendsByType.get(4).size()),
									10002);
						}
					}
				} else if (typeNames[5].equals(allRecommends.get(pos).typeName)) {// 二手房房源
					if ("未来".equals(recommendCity)) {
						ToastUtils.showToast(activityContext, "未来城市还没有二手房房源，不能添加二手房房源");
					} else {
						// Same header-inclusive count: 9 means eight listings already exist.
						if (recommendsByType.get(5).size() >= 9) {
							ToastUtils.showToast(activityContext, "不能超过8条，可以在PC端添加");
						} else {
							startActivityForResultWithAnim(new Intent(activityContext, SelectFYActivity.class).putExtra("recommendCity", recommendCity).putExtra(" selectNum", 8 - recommendsByType.get(5).size()), 10003);
						}
					}
				}
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only appointment mode returns data; in other modes the server already holds the
				// changes, so the activity just closes.
				if ("appointment".equals(fromPage)) {
					List<RecommendItem> items = new ArrayList<RecommendItem>();
					for (int i = 0; i < recommendsByType.size(); i++) {
						// Drops each bucket's header item so only real recommendations are
						// serialized. This mutates the buckets and is only sound because the
						// activity finishes right after.
						recommendsByType.get(i).remove(0);
						if (recommendsByType.get(i) != null && recommendsByType.get(i).size() > 0) {
							items.addAll(recommendsByType.get(i));
						}
					}
					Intent intent = getIntent();
					if (items.size() > 0) {
						// The extra is added only when at least one item remains; otherwise the
						// caller's own intent is returned unchanged.
						intent.putExtra("jsonString", GsonUtils.toJson(items));
					}
					setResult(RESULT_OK, intent);
				}
				finish();
				overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
			}
		});

	}

	private void initData() {
		// Labels must be loaded before addRecommends, which maps server "type" values through
		// AppCache.getLabel.
		AppCache.initLabels();
		if (getIntent() != null) {
			recommendCity = getIntent().getStringExtra("recommendCity");
			recommendListJson = getIntent().getStringExtra("recommendList");
			zhiboId = getIntent().getStringExtra("zhiboId");
			fromPage = getIntent().getStringExtra("from");
		}
		// Seeds one header item per bucket: buckets 0 and 3 get flagged title rows, and 1, 2, 4
		// and 5 get category rows that carry the new-home or second-hand category code.
		for (int i = 0; i < typeCount; i++) {
			recommendsByType.put(i, new ArrayList<RecommendItem>());
			if (i == 0) {
				recommendsByType.get(i).add(new RecommendItem(typeCodes[0], "", recommendTypeCodes[0], typeNames[i], typeResIds[i], true));
			} else if (i == 1 || i == 2) {
				recommendsByType.get(i).add(new RecommendItem(recommendTypeCodes[0], typeCodes[0], recommendTypeCodes[0], typeNames[i], typeResIds[i], false));
			} else if (i == 3) {
				recommendsByType.get(i).add(new RecommendItem(typeCodes[1], "", recommendTypeCodes[0], typeNames[i], typeResIds[i], true));
			} else if (i == 4 || i == 5) {
				recommendsByType.get(i).add(new RecommendItem(recommendTypeCodes[0], typeCodes[1], recommendTypeCodes[0], typeNames[i], typeResIds[i], false));
			}
		}
		for (int i = 0; i < typeCount; i++) {
			allRecommends.addAll(recommendsByType.get(i));
		}

		adapter = new RecommendAdapter(activityContext, allRecommends);
		adapter.setListener(this);
		listView.setAdapter(adapter);

		View headerView = LayoutInflater.from(activityContext).inflate(R.layout.zb_view_recommendheader, null);
		// Added after setAdapter; this is the offset that onItemClick subtracts.
		listView.addHeaderView(headerView);

		if ("appointment".equals(fromPage)) {
			if (!CommonUtils.isEmpty(recommendListJson)) {
				// Restores recommendations passed in from the previous screen, for example the
				// JSON produced by a previous finish.
				List<RecommendItem> items = new Gson().fromJson(recommendListJson, new TypeToken<List<RecommendItem>>() {
				}.getType());
				addRecommends(items);
			}
		} else {
			loadRecommendList();// 加载详情页的推荐列表
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv);
		finishButton = (Button) findViewById(R.id.btn_finish);
	}

	/**
	 * 添加数据
	 *
	 * @param recommendInfos
	 */
	private void addRecommends(List<RecommendItem> recommendInfos) {
		if (recommendInfos != null && recommendInfos.size() > 0) {
			for (RecommendItem rec : recommendInfos) {

				// Items coming back from the server have "type" and "houseId" set instead. They
				// are translated into recommendType and houseCode so that they bucket correctly
				// and so the duplicate checks can match them.
				if (!CommonUtils.isEmpty(rec.type) && CommonUtils.isEmpty(rec.recommendType)) {// 回显推荐返回的信息
					rec.recommendType = AppCache.getLabel(rec.type);
					rec.houseCode = rec.houseId;
				}
				if ("1".equals(rec.recommendType)) {
					addRecommend(1, rec);
				} else if ("2".equals(rec.recommendType)) {
					// For floor plans the server description replaces the house name as the
					// displayed text.
					if (!CommonUtils.isEmpty(rec.description)) {
						rec.houseName = rec.description;
					}
					addRecommend(2, rec);
				} else if ("4".equals(rec.recommendType)) {
					addRecommend(4, rec);
				} else if ("5".equals(rec.recommendType)) {
					// Items whose recommendType is not 1, 2, 4 or 5 are silently skipped.
					addRecommend(5, rec);
				}
			}
			adapter.updateItems(allRecommends);
		}
	}

	/**
	 * 添加数据
	 *
	 * @param type
	 *            类型
	 * @param rec
	 *            数据
	 */
	private void addRecommend(int type, RecommendItem rec) {
		recommendsByType.get(type).add(rec);
		// posi sums the sizes of buckets 0..type after the append, so posi-1 is the last slot of
		// this bucket in the flat list. Example: with all six buckets holding only their header,
		// adding to type 2 gives 1+1+2=4, and the item goes in at index 3, right after header row
		// 2.
		int posi = 0; // 该类型加到的下标
		for (int i = 0; i <= type; i++) {
			posi += recommendsByType.get(i).size();
		}
		allRecommends.add(posi - 1, rec);
		adapter.updateItems(allRecommends);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker may return no intent; both guards leave all state untouched.
		if (data == null) {
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 10001) { // 新房楼盘
			ArrayList<ProjectInfo> getProlist = (ArrayList<ProjectInfo>) data.getSerializableExtra("projlist");
			if (getProlist == null || getProlist.size() < 1) {
				return;
			}
			for (ProjectInfo house : getProlist) {
				// One duplicate or empty code cancels the whole batch, so no item from that pick
				// is added.
				if (!isNotDuplicateHouse(1, house.newcode)) {
					return;// 重复不添加
				}
			}
			pendingItems.clear();
			for (ProjectInfo house : getProlist) {
				RecommendItem rec = new RecommendItem(recommendTypeCodes[1], recommendCity, house.newcode, house.projname);
				if ("appointment".equals(fromPage)) {
					// In appointment mode items appear immediately. In detail mode they are only
					// queued, and the server reply adds them through addRecommends.
					addRecommend(1, rec);
				}
				pendingItems.add(rec);
			}
			if ("detail".equals(fromPage)) {
				// The first argument is a zero-based category index, which batchCreateRecommends
				// turns into recommendTypeCodes[type+1], here "1".
				batchCreateRecommends(0, pendingItems);
			}
		} else if (requestCode == 10005) { // 新房户型
			ArrayList<HouseType> getHXlist = (ArrayList<HouseType>) data.getSerializableExtra("hxlist");
			if (getHXlist == null || getHXlist.size() < 1) {
				return;
			}
			for (HouseType house : getHXlist) {
				// Floor plans are compared by picture id rather than house code, because several
				// plans can share one project code.
				if (!isNotDuplicatePic(2, house.hx_picid)) {
					return;// 重复不添加
				}
			}
			pendingItems.clear();
			for (HouseType house : getHXlist) {
				RecommendItem rec = new RecommendItem(recommendTypeCodes[2], recommendCity, house.newcode, house.hx_picid, house.projName + "—" + house.hximg_title);
				if ("appointment".equals(fromPage)) {
					addRecommend(2, rec);
				}
				pendingItems.add(rec);
			}
			if ("detail".equals(fromPage)) {
				batchCreateRecommends(1, pendingItems);
			}
		} else if (requestCode == 10002) { // 二手房小区
			ArrayList<ProjectInfo> getProlist = (ArrayList<ProjectInfo>) data.getSerializableExtra("projlist");
			if (getProlist == null || getProlist.size() < 1) {
				return;
			}
			for (ProjectInfo house : getProlist) {
				// Second-hand communities use the project's id field as their house code, not
				// newcode.
				if (!isNotDuplicateHouse(4, house.id)) {
					return;// 重复不添加
				}
			}
			pendingItems.clear();
			for (ProjectInfo house : getProlist) {
				RecommendItem rec = new RecommendItem(recommendTypeCodes[3], recommendCity, house.id, house.projname);
				if ("appointment".equals(fromPage)) {
					addRecommend(4, rec);
				}
				pendingItems.add(rec);
			}
			if ("detail".equals(fromPage)) {
				batchCreateRecommends(2, pendingItems);
			}
		} else if (requestCode == 10003) {// 二手房房源
			ArrayList<HouseListing> getFYlist = (ArrayList<HouseListing>) data.getSerializableExtra("projlist");
			if (getFYlist == null || getFYlist.size() < 1) {
				return;
			}
			for (HouseListing house : getFYlist) {
				if (!isNotDuplicateHouse(5, house.houseid)) {
					return;// 重复不添加
				}
			}
			pendingItems.clear();
			for (HouseListing house : getFYlist) {
				// The trailing 0 selects the listing form of the RecommendItem constructor, which
				// also carries the listing title.
				RecommendItem rec = new RecommendItem(recommendTypeCodes[4], recommendCity, house.houseid, house.projname, house.title, 0);
				if ("appointment".equals(fromPage)) {
					addRecommend(5, rec);
				}
				pendingItems.add(rec);
			}
			if ("detail".equals(fromPage)) {
				batchCreateRecommends(3, pendingItems);
			}
		}

		adapter.updateItems(allRecommends);
	}

	/**
	 * 判断楼盘是否和已有的重复
	 *
	 * @param type
	 *            添加楼盘的类型
	 * @param houseCode
	 *            添加的楼盘代码
	 * @return true 不重复 false重复或代码为空
	 */
	private boolean isNotDuplicateHouse(int type, String houseCode) {
		// An empty code returns false without a toast, so the caller's batch is dropped silently.
		if (!CommonUtils.isEmpty(houseCode)) {
			for (RecommendItem rec : recommendsByType.get(type)) {
				if (houseCode.equals(rec.houseCode)) {
					ToastUtils.showToast(activityContext, "该推荐已添加，不可重复添加");
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断户型图是否和已有的重复
	 *
	 * @param type
	 *            添加户型的类型
	 * @param picId
	 *            添加的户型图id
	 * @return true 不重复 false重复或id为空
	 */
	private boolean isNotDuplicatePic(int type, String picId) {
		if (!CommonUtils.isEmpty(picId)) {
			for (RecommendItem rec : recommendsByType.get(type)) {
				if (picId.equals(rec.picId)) {
					ToastUtils.showToast(activityContext, "该推荐已添加，不可重复添加");
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDelete(int type, RecommendItem item) {
		// Locally added items can be removed at once. Otherwise the row stays visible until the
		// server confirms the deletion.
		if ("appointment".equals(fromPage)) {
			allRecommends.remove(item);
			adapter.updateItems(allRecommends);
			recommendsByType.get(type).remove(item);
		} else {// 需要从服务器删除
			deleteRecommend(type, item);
		}

	}

	/**
	 * 批量创建推荐
	 */
	private void batchCreateRecommends(final int type, ArrayList<RecommendItem> requestJson) {

		// An empty batch returns before any dialog or request is made.
		if (requestJson == null || requestJson.size() < 1) {
			return;
		}

		// Dismisses any earlier progress dialog first, so only one dialog stays referenced.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.showProgressDialog(activityContext);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "batchCreateRecommendInfo");
		params.put("cityName", recommendCity);
		params.put("createUser", LiveManager.getInstance().getUserInfo().username);
		params.put("createUserOAUid", LiveManager.getInstance().getUserInfo().userid);
		// Example: a type of 3 (second-hand listings) sends recommendTypeCodes[4], which is "5".
		params.put("recommendType", recommendTypeCodes[type + 1]);
		params.put("zhiboId", zhiboId);
		String jsonStr = new Gson().toJson(requestJson);
		params.put("recommendInfoBOList", jsonStr);
		params.put("service", "CompAppAndroid");
		HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class, new HttpClient2.HttpCallback() {
			@Override
			public void onSuccess(Object object) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				RecommendResponse response = (RecommendResponse) object;
				// Success needs code "000000" and a non-empty dataList. The returned items, not
				// the pending ones, are added, so they carry server fields such as id.
				if (response != null && "000000".equals(response.code)) {
					if (response.dataList != null && response.dataList.size() > 0) {
						addRecommends(response.dataList);
					} else {
						ToastUtils.showToast(activityContext, "添加推荐失败");
					}
				} else {
					ToastUtils.showToast(activityContext, "添加推荐失败");
				}
			}

			@Override
			public void onFailure2() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(activityContext, "添加推荐失败");
			}
		});

	}

	private void deleteRecommend(final int type, final RecommendItem item) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.showProgressDialog(activityContext);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "DeleteRecommendInfo");
		// The server deletes by item.id, which is set only on items that came back from the
		// server.
		params.put("id", item.id);
		params.put("service", "CompAppAndroid");
		HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class, new HttpClient2.HttpCallback() {
			@Override
			public void onSuccess(Object object) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				RecommendResponse response = (RecommendResponse) object;
				if (response != null && "000000".equals(response.code)) {
					// Local removal happens only after the server confirms, keeping the list in
					// step with the server.
					allRecommends.remove(item);
					adapter.updateItems(allRecommends);
					recommendsByType.get(type).remove(item);
				} else {
					ToastUtils.showToast(activityContext, "删除推荐失败");
				}
			}

			@Override
			public void onFailure2() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(activityContext, "删除推荐失败");
			}
		});
	}

	private void loadRecommendList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "GetRecommendInfoList");
		params.put("zhiboid", zhiboId);
		params.put("pageNo", "1");
		// Only the first page of up to 100 recommendations is requested, so anything beyond that
		// is never shown.
		params.put("pageSize", "100");
		params.put("UseCache", "true");
		params.put("service", "CompAppAndroid");
		showProgress();
		HttpClient2.getInstance().getWithClass("txylive", params, RecommendListResponse.class, new HttpClient2.HttpCallback() {
			@Override
			public void onSuccess(Object object) {
				hideProgress();
				RecommendListResponse response = (RecommendListResponse) object;
				// An empty or failed reply leaves only the six header rows on screen.
				if (response != null && "000000".equals(response.code) && response.dataList != null && response.dataList.size() > 0) {
					addRecommends(response.dataList);
				}
			}

			@Override
			public void onFailure2() {
				showNetworkError(RecommendActivity.this);
			}
		});
	}
}
