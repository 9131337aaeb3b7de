/*
 * Hosts a three-tab beauty panel (filter, smoothing, whitening) whose horizontal RecyclerView
 * shows a different list for each tab through one shared adapter. Construction inflates the
 * layout, builds all three lists once and wires the tab and item clicks. The type field decides
 * which list the adapter shows and how an item tap is handled. A tap is reported to the
 * DFBeautyViewListener and also applied to the IBeautyKit proxy, so effects reach the kit only
 * after setProxy has been called. Filter rows line up with the cases of getFilterBitmapByIndex.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.adapter.BeautyRecyclerViewAdapter;
import com.solvivo.app.zalnelia.entity.BeautyEntity;
import com.tencent.liteav.demo.beauty.IBeautyKit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

//美化界面
public class DFBeautyView extends LinearLayout {

	RecyclerView recycle_beauty;
	View rootView;
	Context mContext;
	TextView filter,dermabrasion,whitening;
	/**
	 * 1、滤镜 2、磨皮 3、美白
	 */
	public int type=1;
	BeautyRecyclerViewAdapter beautyRecyclerViewAdapter;
	/**
	 * Built once in initData and kept for the life of the view; switching tabs hands the adapter
	 * one of these lists instead of rebuilding it.
	 */
	List<BeautyEntity> filterList;
	List<BeautyEntity> dermabrasionList;
	List<BeautyEntity> whiteningList;

	private String[] mFilterTypeString;
	/**
	 * Null until setProxy; every kit call checks it, so taps made before then only reach the
	 * listener.
	 */
	private IBeautyKit mProxy;
	DFBeautyViewListener dfBeautyViewListener;
	public void setDFBeautyViewListener(DFBeautyViewListener dfBeautyViewListener) {
		this.dfBeautyViewListener = dfBeautyViewListener;
	}

	public DFBeautyView(Context context) {
		super(context);
		init(context);
	}

	public DFBeautyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DFBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * The click listener fields are set by field initializers, which run after super() and before
	 * this method, so initListener attaches non-null listeners.
	 */
	private void init(Context context) {
		this.mContext = context;
		// Inflating with this view as root attaches the layout and returns this view, so rootView
		// is this view and initView searches its inflated children.
		rootView = LayoutInflater.from(mContext).inflate(R.layout.df_view_dfbeauty, this);
		// initView must run before initData, which sets the adapter on recycle_beauty.
		initView();
		initData();
		initListener();
	}

	public void initData() {
		// The array comes from another module's R class and is only handed out by
		// getBeautyFilterArr.
		mFilterTypeString = mContext.getResources().getStringArray(com.zalnelia.app.R.array.filter_type);
		initFilter();
		// Both level lists hold rows "0" to "5"; the defaults flag "3" for smoothing and "1" for
		// whitening.
		dermabrasionList = getList(defaultDermabrasionValue);
		whiteningList = getList(defaultWhiteningValue);
		// The adapter starts on the filter list because type is still 1 here.
		beautyRecyclerViewAdapter = new BeautyRecyclerViewAdapter(mContext, filterList,type);
		recycle_beauty.setAdapter(beautyRecyclerViewAdapter);
		beautyRecyclerViewAdapter.setOnItemClickListener(itemClickListener);
	}


	public void showBeautyView() {
		// Only filterList is checked; updateView then shows whichever list matches the current
		// type.
		if (null != filterList && filterList.size() > 0) {
			updateView(type);
		}
	}

	private void initView() {
		filter = (TextView) rootView.findViewById(R.id.filter);
		dermabrasion = (TextView) rootView.findViewById(R.id.dermabrasion);
		whitening = (TextView) rootView.findViewById(R.id.whitening);
		recycle_beauty = (RecyclerView) rootView.findViewById(R.id.recycle_beauty);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycle_beauty.setLayoutManager(mLayoutManager);
	}
	private void initListener() {
		filter.setOnClickListener(onClickListener);
		dermabrasion.setOnClickListener(onClickListener);
		whitening.setOnClickListener(onClickListener);
	}


	/**
	 * The list is picked by the type field: 1 gives filterList, 2 gives dermabrasionList, anything
	 * else gives whiteningList.
	 */
	public void updateView(int position) {
		if (1 == type) {
			beautyRecyclerViewAdapter.updateList(filterList, type);
		} else if (2 == type) {
			beautyRecyclerViewAdapter.updateList(dermabrasionList, type);
		} else {
			beautyRecyclerViewAdapter.updateList(whiteningList, type);
		}
	}
	public void updateFilter(int position , int filterType) {
		beautyRecyclerViewAdapter.updateFilterList(position , filterType);
	}

	/**
	 * Row 0 (the "none" row) gets a null bitmap, which is passed to the kit with position 0;
	 * strength is fixed at 5.0 for every filter.
	 */
	private void setFilter(int position) {
		Bitmap bmp = getFilterBitmapByIndex(position);
		if (mProxy != null) {
			mProxy.setFilterStrength(5.0f);
			mProxy.setFilter(bmp, position);
		}
	}
	public void setProxy(IBeautyKit proxy) {
		mProxy = proxy;
	}
	public String[] getBeautyFilterArr() {
		return mFilterTypeString;
	}
	/**
	 * Cases 1 to 17 match rows 1 to 17 of filterList; 0 and any other index fall to default and
	 * return null. Each call decodes a new bitmap.
	 */
	public Bitmap getFilterBitmapByIndex(int index) {
		Bitmap bmp = null;
		switch (index) {
			case 1:
				// 1. 标准
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_biaozhun);
				break;
			case 2:
				// 2. 樱红
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_yinghong);
				break;
			case 3:
				// 3. 云裳
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_yunshang);
				break;
			case 4:
				// 4. 纯真
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_chunzhen);
				break;
			case 5:
				// 5. 白兰
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_bailan);
				break;
			case 6:
				// 6. 元气
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_yuanqi);
				break;
			case 7:
				// 7. 超脱
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_chaotuo);
				break;
			case 8:
				// 8. 香氛
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_xiangfen);
				break;
			case 9:
				// 9. 美白
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_white);
				break;
			case 10:
				// 10. 浪漫
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_langman);
				break;
			case 11:
				// 11. 清新
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_qingxin);
				break;
			case 12:
				// 12. 唯美
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_weimei);
				break;
			case 13:
				// 13. 粉嫩
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_fennen);
				break;
			case 14:
				// 14. 怀旧
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_huaijiu);
				break;
			case 15:
				// 15. 蓝调
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_landiao);
				break;
			case 16:
				// 16. 清凉
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_qingliang);
				break;
			case 17:
				// 17. 日系
				bmp = decodeResource(getResources(), com.zalnelia.app.R.drawable.filter_rixi);
				break;
			default:
				break;
		}

		return bmp;
	}

	/**
	 * openRawResource fills value with the density of the resource file, and the stream is closed
	 * at once because only that density is needed. Setting inTargetDensity to it makes
	 * decodeResource load the image at its own density, so it is not rescaled to the screen
	 * density.
	 */
	private Bitmap decodeResource(Resources res, int id) {
		TypedValue value = new TypedValue();
		InputStream is = res.openRawResource(id, value);
		try {
			is.close();
		} catch (IOException ignored) {
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(res, id, opts);
	}

	/**
	 * A tap on the tab that is already selected returns early, so no repeat analytics event or
	 * list reload happens. Otherwise it sets type, records a per-tab analytics event, reloads the
	 * list, and shows the chosen tab in white and the other two in grey.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.filter) {
				if (type == 1) {
					return;
				}
				type = 1;
				FUTAnalytics.trackEvent("\u9996\u9875\u53f3\u4fa7-\u7f8e\u5316\u5f39\u6846-1", null);
				updateView(type);
				filter.setTextColor(Color.parseColor("#FFFFFF"));
				dermabrasion.setTextColor(Color.parseColor("#AAAAAB"));
				whitening.setTextColor(Color.parseColor("#AAAAAB"));
			} else if (id == R.id.dermabrasion) {
				if (type == 2) {
					return;
				}
				type = 2;
				FUTAnalytics.trackEvent("\u9996\u9875\u53f3\u4fa7-\u7f8e\u5316\u5f39\u6846-2", null);
				updateView(type);
				filter.setTextColor(Color.parseColor("#AAAAAB"));
				dermabrasion.setTextColor(Color.parseColor("#FFFFFF"));
				whitening.setTextColor(Color.parseColor("#AAAAAB"));
			} else if (id == R.id.whitening) {
				if (type == 3) {
					return;
				}
				type = 3;
				FUTAnalytics.trackEvent("\u9996\u9875\u53f3\u4fa7-\u7f8e\u5316\u5f39\u6846-3", null);
				updateView(type);
				filter.setTextColor(Color.parseColor("#AAAAAB"));
				dermabrasion.setTextColor(Color.parseColor("#AAAAAB"));
				whitening.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
	};
	/**
	 * Compared against the integer levels in getList; a value that is not a whole number from 0 to
	 * 5 leaves no row selected.
	 */
	private double defaultDermabrasionValue = 3.0;
	private double defaultWhiteningValue = 1.0;

	/**
	 * When a listener is set, the tap is reported first. Filter taps call setFilter and
	 * onFilterSelected. Level taps report the row name parsed as a number times 0.2, so rows "0"
	 * to "5" give 0.0 to 1.0 (row "3" gives about 0.6). The kit is then updated whether or not a
	 * listener is set.
	 */
	BeautyRecyclerViewAdapter.OnItemClickListener itemClickListener = new BeautyRecyclerViewAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if (dfBeautyViewListener != null) {
				if (1 == type) {
					setFilter(position);
					dfBeautyViewListener.onFilterSelected(position);
				} else if (2 == type) {
					dfBeautyViewListener.setDermabrasionFloatVal(Double.parseDouble(dermabrasionList.get(position).name) * 0.2, position);
				} else {
					dfBeautyViewListener.setWhiteningFloatVal(Double.parseDouble(whiteningList.get(position).name) * 0.2, position);
				}
			}
			if (1 == type) {
				setFilter(position);
			} else if (2 == type) {
				if (mProxy != null) {
					mProxy.setBeautyStyle(BEAUTYPARAM_BEAUTY_STYLE_NATURAL);
					// Maps rows 0 to 5 to levels 0, 1, 3, 5, 7, 9: row 0 would give -1 and is
					// clamped to 0, and row 3 gives 3*2-1 = 5.
					mProxy.setBeautyLevel(position * 2 - 1<=0?0:position * 2 - 1);
				}
			} else {
				if (mProxy != null) {
					mProxy.setWhitenessLevel(position * 2 - 1<=0?0:position * 2 - 1);
				}
			}
		}
	};
	/**
	 * Style value passed to setBeautyStyle on every smoothing tap.
	 */
	public static final int BEAUTYPARAM_BEAUTY_STYLE_NATURAL  = 1;

	/**
	 * Builds six rows named "0" to "5" with icon 0. The int counter is compared to the double
	 * argument, so only the row equal to it is flagged selected; for example, 3.0 flags "3". It is
	 * used for both the smoothing and the whitening lists.
	 */
	public List<BeautyEntity> getList(double defaultDermabrasionValue) {
		List<BeautyEntity> list = new ArrayList<>();
		for (int i = 0; i <= 5; i++) {
			if (i == defaultDermabrasionValue) {
				list.add(new BeautyEntity(String.valueOf(i), 0, true));
			} else {
				list.add(new BeautyEntity(String.valueOf(i), 0, false));
			}
		}
		return list;
	}

	public void setCurrentFilterIndex(int value) {
	}

	// 初始化滤镜列表
	private void initFilter() {
		// The row index is the filter index passed to setFilter. Row 0 is "none" and starts
		// selected, and rows 1 to 17 must stay in the same order as the cases in
		// getFilterBitmapByIndex.
		filterList = new ArrayList<>();
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_none), R.drawable.ic_effect_non,true));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_standard), R.drawable.biaozhun,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_cheery), R.drawable.yinghong,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_cloud), R.drawable.yunshang,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_pure), R.drawable.chunzhen,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_orchid), R.drawable.bailan,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_vitality), R.drawable.yuanqi,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_super), R.drawable.chaotuo,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_fragrance), R.drawable.xiangfen,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_white), R.drawable.fwhite,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_romantic), R.drawable.langman,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_fresh), R.drawable.qingxin,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_beautiful), R.drawable.weimei,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_pink), R.drawable.fennen,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_reminiscence), R.drawable.huaijiu,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_blues), R.drawable.landiao,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_cool), R.drawable.qingliang,false));
		filterList.add(new BeautyEntity(getResources().getString(R.string.beauty_setting_pannel_filter_Japanese), R.drawable.rixi,false));

	}
    /**
     * Called on each item tap before the kit is updated; position is the tapped row, and the
     * double values range from 0.0 to 1.0.
     */
    public interface DFBeautyViewListener{
        void setDermabrasionFloatVal(double value, int position);
        void setWhiteningFloatVal(double value, int position);

		void onFilterSelected(int position);
    }

	public int getFilterProgress(int filterIndex) {
		return 0;
	}
}
