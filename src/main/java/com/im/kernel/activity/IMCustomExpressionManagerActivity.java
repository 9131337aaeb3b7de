/*
 * Lets the user view, add, reorder and delete their custom expressions in a grid. myExpressionList
 * holds the expressions, with the placeholder entity addImageInfo at index 0 whenever arrange mode
 * is off. selectedList keeps one "0"/"1" flag per list position and is rebuilt by
 * initOrResetSelectList after every list change so the indexes keep matching. The header's right
 * button toggles arrange mode, which drops the placeholder and shows the bottom bar, and the
 * adapter reports selections that enable move-to-first and delete. Both run through
 * CustomExpressionUtils and replace the list with the merged result it returns, while tapping the
 * placeholder opens the picker and then the preview page, after which the list is reloaded from
 * the expression database.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.camera.pictures.PicturesAndVideosActivity;
import com.im.camera.pictures.entity.ImageItem;
import com.im.core.entity.ExpressionEntity;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.IMCustomExpressionAdapter;
import com.im.kernel.utils.CustomExpressionUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情管理的Activity
 *
 */
public class IMCustomExpressionManagerActivity extends BaseActivity {

	private GridView gv_expression;

	/** 移动至首位按钮 */
	private TextView tv_move_first;

	/** 删除按钮 */
	private TextView tv_delete_expression;

	/** 是否处于整理状态 */
	private boolean isComplete;

	private IMCustomExpressionAdapter imCustomExpressionAdapter;
	/**
	 * Backing list passed to the adapter at creation and again to update after every change.
	 */
	private ArrayList<ExpressionEntity> myExpressionList;
	/** 添加实体类 */
	private ExpressionEntity addImageInfo;

	/**
	 * Replaced with the list the adapter reports on each selection change; move-to-first uses it,
	 * while delete reads selectedList instead.
	 */
	private ArrayList<ExpressionEntity> selectPics = new ArrayList<ExpressionEntity>();

	/** 添加表情 */
	private final int PICK_PIC_ALBUM = 888;
	/** 上传图片完成 */
	private final int UPLOAD_PIC_COMPLETE = 889;

	/**
	 * Sent to the picker as its "FROM" extra.
	 */
	private int from = 2;

	/** 图片数据 */
	String imagePaths;

	/** 0未选中  1选中 */
	private ArrayList<String> selectedList;

	/**
	 * At most one progress dialog is kept here; showProgress cancels the old one before showing a
	 * new one.
	 */
	Dialog progressDialog;

	/** 中间布局集合 */
	private ArrayList<ExpressionEntity> moveImageList = new ArrayList<ExpressionEntity>();
	/** 中间临时布局集合 */
	private ArrayList<ExpressionEntity> tempImageList = new ArrayList<ExpressionEntity>();

	/**
	 * The open delete confirmation; either button dismisses it and clears the field.
	 */
	ChatCustomDialog cdialog;
	private RelativeLayout rl_bottom_arrangement;

	/**
	 * 启动自定义表情管理页面
	 */
	public static void start(Context mContext) {
		IMUtils.startActivityWithAnim(mContext, new Intent(mContext, IMCustomExpressionManagerActivity.class));
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData sets clickability on the bottom
		// buttons that initView looks up.
		super.onCreate(savedInstanceState);
		setView(R.layout.im_activity_expression_manager);
		setTitle("我的表情");
		setRight1("整理");

		initView();
		initData();
	}

	private void initView() {
		gv_expression = (GridView) findViewById(R.id.gv_expression);
		rl_bottom_arrangement = (RelativeLayout) findViewById(R.id.rl_bottom_arrangement);
		tv_move_first = (TextView) findViewById(R.id.tv_move_first);
		tv_delete_expression = (TextView) findViewById(R.id.tv_delete_expression);

		// Both bottom buttons go to this activity's onClick.
		tv_move_first.setOnClickListener(this);
		tv_delete_expression.setOnClickListener(this);

		gv_expression.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 第一个Item
				if (position == 0 && !isComplete) {
					Intent intent = new Intent(mContext,
							PicturesAndVideosActivity.class);
					// Asks the picker for a single picture.
					intent.putExtra("PIC_NUM", 1);
					intent.putExtra("SELECTTYPE", 1);
					intent.putExtra("IS_SINGLE_CHOICE", true);
					intent.putExtra("FROM", from);// 标识来源
					startActivityForResult(intent, PICK_PIC_ALBUM);
				}
			}
		});
	}

	private void initData() {
		myExpressionList = new ArrayList<ExpressionEntity>();
		selectedList = new ArrayList<String>();
		addImageInfo = new ExpressionEntity();
		// The placeholder goes in first, so stored expressions start at index 1; the title shows a
		// count only when at least one exists.
		myExpressionList.add(addImageInfo);
		ArrayList<ExpressionEntity> customExpressions = IMManager.getInstance().getExpressionDbManager().getCustomExpressions();
		if (customExpressions.size() > 0) {
			setTitle("我的表情(" + customExpressions.size() + ")");
		}
		myExpressionList.addAll(customExpressions);
		// Flags are sized to the list including the placeholder, all "0".
		initOrResetSelectList();
		tv_delete_expression.setClickable(false);
		tv_move_first.setClickable(false);
		// The adapter reports the selected count and items; any selection enables both bottom
		// buttons and none disables them.
		imCustomExpressionAdapter = new IMCustomExpressionAdapter(IMCustomExpressionManagerActivity.this, myExpressionList, selectedList, new IMCustomExpressionAdapter.IExpressionSelectedMonitor() {
			@Override
			public void refreshBottomView(int selectedNum, ArrayList<ExpressionEntity> selectPics) {
				if (selectedNum > 0) {
					setBottomState(true);
				} else {
					setBottomState(false);
				}

				IMCustomExpressionManagerActivity.this.selectPics = selectPics;
			}
		});
		imCustomExpressionAdapter.setComplete(isComplete);
		gv_expression.setAdapter(imCustomExpressionAdapter);
	}

	/**
	 * Sets clickability and text color of the move and delete buttons together, so they always
	 * look as enabled as they are.
	 */
	public void setBottomState(boolean canOper) {
		if (canOper) {
			tv_delete_expression.setClickable(true);
			tv_move_first.setClickable(true);
			tv_move_first.setTextColor(getResources().getColor(R.color.zxchat_black_tv));
			tv_delete_expression.setTextColor(getResources().getColor(R.color.zxchat_delete));
		} else {
			tv_delete_expression.setClickable(false);
			tv_move_first.setClickable(false);
			tv_move_first.setTextColor(getResources().getColor(R.color.zxchat_C0C0C0));
			tv_delete_expression.setTextColor(getResources().getColor(R.color.zxchat_delete_unclick));
		}
	}

	/**
	 * The right header button toggles arrange mode.
	 */
	@Override
	protected void handleHeaderEventRight1(View v) {
		super.handleHeaderEventRight1(v);
		updateView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		// 移动至首页
		if (id == R.id.tv_move_first) {
			moveExpressionPic();

		} else if (id == R.id.tv_delete_expression) {
			deleteExpressionPic();
		}

	}

	/** 更新view */
	private void updateView() {

		// Each toggle clears selections, so both bottom buttons start disabled.
		setBottomState(false);
		if (isComplete) {
			setRight1("整理");
			isComplete = false;

			// Leaving arrange mode puts the placeholder back at index 0; entering it removes the
			// same instance by identity.
			myExpressionList.add(0, addImageInfo);

			initOrResetSelectList();

			imCustomExpressionAdapter.setComplete(isComplete);
			imCustomExpressionAdapter.update(myExpressionList);

			rl_bottom_arrangement.setVisibility(View.GONE);
		} else {
			setRight1("完成");
			isComplete = true;

			myExpressionList.remove(addImageInfo);

			initOrResetSelectList();
			imCustomExpressionAdapter.setComplete(isComplete);
			imCustomExpressionAdapter.update(myExpressionList);

			rl_bottom_arrangement.setVisibility(View.VISIBLE);
		}

		// Called with 0 on every toggle, together with the reset of selectedList.
		imCustomExpressionAdapter.setPICS_NUM(0);
	}

	/** 删除表情包操作 */
	private void deleteExpressionPic() {
		// Collects entries whose flag at the same index is "1", which relies on selectedList
		// matching myExpressionList in size. Example: list [A, B, C] with flags ["0","1","1"]
		// gives [B, C].
		tempImageList.clear();
		ExpressionEntity image;
		for (int i = 0; i < myExpressionList.size(); i++) {
			image = myExpressionList.get(i);
			if (image != null) {
				if (selectedList.get(i).equals("1")) {
					tempImageList.add(image);
				}
			}
		}
		cdialog = new ChatCustomDialog(mContext, "", "确定删除？", "取消", "确定");
		cdialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

			@Override
			public void onLeftClick(ChatCustomDialog dialog) {
				cdialog.dismiss();
				cdialog = null;
			}

			@Override
			public void onRightClick(ChatCustomDialog dialog) {
				// Deletion starts only from the confirm button, with the list built just before
				// the dialog opened.
				deletePressionAndUpdata(tempImageList);
				cdialog.dismiss();
				cdialog = null;
			}
		});
		cdialog.show();

	}

	/** 删除旧表情包，并合并 */
	private void deletePressionAndUpdata(ArrayList<ExpressionEntity> tempImageList) {
		showProgress();

		CustomExpressionUtils.deleteExpression(tempImageList, new CustomExpressionUtils.Callback() {

			@Override
			public void succeed(ArrayList<ExpressionEntity> mergeList) {
				cancelProgress();

				// The merged list replaces the contents as is, with no placeholder inserted at
				// index 0.
				myExpressionList.clear();
				myExpressionList.addAll(mergeList);

				initOrResetSelectList();
				imCustomExpressionAdapter.setPICS_NUM(0);
				imCustomExpressionAdapter.update(myExpressionList);
				// The count is only shown in the title when expressions remain.
				if (myExpressionList.size() > 0) {
					setTitle("我的表情(" + myExpressionList.size() + ")");
				} else {
					setTitle("我的表情");
				}
				setBottomState(false);
			}

			@Override
			public void failed(String msg) {
				// On failure the list and selections are left as they were; only the progress
				// dialog closes.
				cancelProgress();

			}
		});

	}

	/** 移动至首位操作 */
	private void moveExpressionPic() {
		showProgress();
		// Moves the items the adapter last reported as selected.
		CustomExpressionUtils.moveExpression(selectPics, new CustomExpressionUtils.Callback() {

			@Override
			public void succeed(ArrayList<ExpressionEntity> mergeList) {
				cancelProgress();

				myExpressionList.clear();
				myExpressionList.addAll(mergeList);

				initOrResetSelectList();
				imCustomExpressionAdapter.setPICS_NUM(0);
				imCustomExpressionAdapter.update(myExpressionList);

				setBottomState(false);
			}

			@Override
			public void failed(String error) {
				cancelProgress();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK (-1) and 1 pass here; each case below still acts only on RESULT_OK.
		if (resultCode != 1 && resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PICK_PIC_ALBUM:
			imagePaths = data.getStringExtra("imagePaths");
			if (IMStringUtils.isNullOrEmpty(imagePaths) || resultCode != RESULT_OK) {
				return;
			}
			// The picker returns a JSON array of ImageItem; only the first is used, as single
			// choice was requested.
			List<ImageItem> listImage = JSON.parseArray(imagePaths, ImageItem.class);
			if (listImage != null && listImage.size() > 0) {
				Intent intent = new Intent(IMCustomExpressionManagerActivity.this, IMCustomExpressionPreviewActivity.class);
				intent.putExtra("pic", listImage.get(0));
				// The preview page handles the upload; its OK result comes back as
				// UPLOAD_PIC_COMPLETE.
				startActivityForResult(intent, UPLOAD_PIC_COMPLETE);
			}

			break;

		case UPLOAD_PIC_COMPLETE:
			if (resultCode == RESULT_OK) {
				// The list is reloaded from the database and the placeholder restored at index 0,
				// since this path starts from the placeholder outside arrange mode.
				ArrayList<ExpressionEntity> customExpressions = IMManager.getInstance().getExpressionDbManager().getCustomExpressions();
				if (customExpressions.size() > 0) {
					setTitle("我的表情(" + customExpressions.size() + ")");
				}
				myExpressionList.clear();
				myExpressionList.addAll(customExpressions);
				myExpressionList.add(0, addImageInfo);
				initOrResetSelectList();

				imCustomExpressionAdapter.update(myExpressionList);

			}
			break;
		default:
			break;
		}

	}

	/** 重置选中状态集合 */
	private void initOrResetSelectList() {
		// One "0" per entry, placeholder included; a null or empty list leaves the flags empty.
		selectedList.clear();
		if (myExpressionList != null && myExpressionList.size() > 0) {
			for (int i = 0; i < myExpressionList.size(); i++) {
				selectedList.add("0");
			}
		}
	}

	public void showProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = IMUtils.showProcessDialog(mContext);
	}

	public void cancelProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}


}
