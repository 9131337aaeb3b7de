/*
 * Base for chat screens. setView wraps a subclass layout in a ChatBaseLayout and routes its left
 * and right header clicks to onClick, and the header setters forward to that layout. onCreate
 * drops the window title, tints the status bar from the chat skin when the config allows it, and
 * registers a receiver that finishes the activity on a "finish" broadcast; onDestroy unregisters
 * it. Launching another activity plays the left-push animation pair and finishing plays the
 * right-push pair.
 */
package com.im.kernel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.pelmetro.usertrack.base.FUTAnalyticsActivity;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMStatusBarUtil;
import com.im.kernel.widget.ChatBaseLayout;
import com.im.skin.IMSkin;
import com.zalnelia.app.R;

public abstract class BaseActivity extends FUTAnalyticsActivity implements
		View.OnClickListener, ChatConstants {

	/**
	 * Null until setView runs. The header setters below dereference it without a check, so
	 * subclasses must call setView first; only the setTitleBackground methods return false
	 * instead.
	 */
	protected ChatBaseLayout baseLayout;
	protected Context mContext = this;

	/**
	 * 左右按钮监听接口
	 */
	public interface IM_OnClickRightBtnListener {

		public void handlerMiddle();

		public void handlerMiddle2();

		public void handlerRightBtn();

		public void handlerRightBtn2();
	}

	/**
	 * When hosted inside a parent activity, back is forwarded to the parent and reported as
	 * handled, so this child does not close itself; with no parent the normal back handling
	 * applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// intercept the back button for TabActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * @param layoutId
	 *            传入自定义布局id
	 */
	protected void setView(int layoutId) {
		baseLayout = new ChatBaseLayout(this, layoutId);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 * */
	protected void setTitle(String str) {
		baseLayout.setTitle(str);
	}

	/**
	 * 设置右边按钮显示文字
	 * 
	 * @param str
	 */
	protected void setRight1(String str) {
		baseLayout.setRight1(str);
	}

	/**
	 * 设置右边按钮显示图标
	 * 
	 * @param drawable
	 *            背景图片资源id
	 */
	protected void setRight1Drawable(int drawable) {
		baseLayout.setRight1Drawable(drawable);
	}

	/**
	 * 设置标题左面显示文字
	 * 
	 */
	protected void setLeft(String str) {
		baseLayout.setLeft(str);
	}

	/**
	 * 问箭头消失
	 */
	protected void setArrowGone() {
		baseLayout.setArrowGone();
	}

	/**
	 * 设置右面按钮文字颜色
	 */
	protected void setRight1TextColor(int color) {
		baseLayout.setRight1TextColor(color);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// super.onCreate and of any subclass setView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mContext starts as this, so super.onCreate runs unless a subclass has reassigned the
		// field.
		if (mContext == this) {
			super.onCreate(savedInstanceState);
		}
		setStateBar();
		StartBroadcastReceiver();
	}

    protected void setStateBar() {
		if (ChatManager.getInstance().getImuiConfigs().isSupportTranslucentBar()) {
			// Color.parseColor throws IllegalArgumentException if the skin's colour string is not
			// a form it accepts, such as "#RRGGBB"; icons then follow IMSkin.isLight().
			IMStatusBarUtil.setColor(this, Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleBackgroundColor()));
			if (IMSkin.isLight()) {
				IMStatusBarUtil.setLightMode(this);
			} else {
				IMStatusBarUtil.setDarkMode(this);
			}
		}
    }

	/***
	 * 动态注册广播接收者
	 * 
	 */
	private void StartBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter();
		// Any broadcast with the "finish" action closes every live activity built on this base,
		// since each one registers its own receiver.
		mFilter.addAction("finish");
		this.registerReceiver(mFinishReceiver, mFilter);
	}

	/**
	 * 广播接收者，动态注册，接收到你关闭的消息的时候会自动关闭
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finish".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives for one create/destroy
		// cycle.
		unregisterReceiver(mFinishReceiver);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The left header always closes the screen; the right header calls
		// handleHeaderEventRight1, an empty hook that subclasses override.
		if (v.getId() == R.id.ll_header_left) {
			finish();
		} else if (v.getId() == R.id.ll_header_right) {
			handleHeaderEventRight1(baseLayout.ll_header_right);
		}
	}

	protected void handleHeaderEventlift() {

	}

	protected void handleHeaderEventRight1(View v) {
	}

	/**
	 * 动态设置头部布局的背景颜色
	 * 
	 * @param color
	 *            设置的颜色
	 * @return 设置成功返回true，否则反之
	 */
	public boolean setTitleBackgroundColor(int color) {
		// Returns false only before setView has run. The left header takes the colour only while
		// visible, so a hidden left area keeps its old background.
		if (baseLayout != null) {
			baseLayout.header_bar.setBackgroundColor(color);
			if (baseLayout.ll_header_left.getVisibility() == View.VISIBLE) {
				baseLayout.ll_header_left.setBackgroundColor(color);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 动态设置头部布局的背景图片
	 * 
	 * @param drawable
	 *            设置的图片
	 * @return 设置成功返回true，否则反之
	 */
	public boolean setTitleBackgroundDrawable(Drawable drawable) {
		if (baseLayout != null) {
			baseLayout.header_bar.setBackgroundDrawable(drawable);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 动态设置头部布局的左部分的背景颜色
	 * 
	 * @param color
	 *            设置的颜色
	 * @return 设置成功返回true，否则反之
	 */
	public boolean setTitleLeftBackgroundColor(int color) {
		if (baseLayout != null) {
			if (baseLayout.ll_header_left.getVisibility() == View.VISIBLE) {
				baseLayout.ll_header_left.setBackgroundColor(color);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重写Activity 进出场动画
	 */

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Must follow the start call so the custom pair replaces the default transition for this
		// launch.
		overridePendingTransition(R.anim.zxchat_push_left_in,
				R.anim.zxchat_push_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			@Nullable Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		overridePendingTransition(R.anim.zxchat_push_left_in,
				R.anim.zxchat_push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		// Also runs when the left header or the "finish" broadcast closes the screen, since both
		// go through finish.
		overridePendingTransition(R.anim.zxchat_push_right_in,
				R.anim.zxchat_push_right_out);
	}

}
