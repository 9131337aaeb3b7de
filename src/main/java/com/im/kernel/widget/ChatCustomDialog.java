/*
 * Presents a centered modal dialog with an optional title and message and two buttons, colored
 * from the chat skin. The constructor stores the four strings through initParam and only then
 * builds the views in initDialog, which reads those fields. An empty title or message hides that
 * view, and empty button strings fall back to fixed default labels. Button clicks go to an
 * OnCustomDialogClickListener, which is read at click time, so it can be set after construction.
 * The dialog never dismisses itself on a button click.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

/**
 * @className ChatCustomDialog </br>
 * 聊天模块自定义dialog,为了显示效果统一使用该类
 */
public class ChatCustomDialog extends Dialog
{
	private String mDialogTitleString; // 标题
	private String mDialogMessageString; // 内容
	private String mLeftButtonString; // 左边按钮内容
	private String mRightButtonString; // 右边按钮内容
	/**
	 * Null until setDialogClickListener is called; while it is null, button taps do nothing.
	 */
	private OnCustomDialogClickListener mDialogClickListener;// dialog的button的点击事件

	/**
	 * <p>
	 * 概要: 聊天模块自定义dialog,为了显示效果统一使用该类
	 * </p>
	 * <p>
	 * 弹出方式为从中间弹出
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param msg
	 *            内容
	 * @param leftbuttonstring
	 *            左边按钮字符串
	 * @param rightbuttonstring
	 *            右边按钮字符串
	 */
	public ChatCustomDialog(Context context, String title, String msg, String leftbuttonstring, String rightbuttonstring)
	{
		super(context, R.style.zxchat_chat_custom_dialog);
		// Order matters: initDialog reads the fields that initParam writes, so swapping the two
		// calls would hide the title and message and show the default button labels.
		initParam(title, msg, leftbuttonstring, rightbuttonstring);
		initDialog();
	}

	/**
	 * <p>
	 * 概要: 初始化dialog样式
	 * </p>
	 */
	private void initDialog()
	{
		setContentView(R.layout.zxchat_chat_custom_dialog);
		// Taps outside the window leave it open, so closing is left to the click listener or the
		// caller.
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.windowAnimations = 0;
		windowParams.gravity = Gravity.CENTER;
		// This assignment replaces any flags already on the window with dim-behind alone. The
		// dimAmount below then darkens the content behind the dialog to 60 percent.
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		windowParams.dimAmount = 0.6f;
		windowParams.format = PixelFormat.TRANSPARENT;

		View bgView = findViewById(R.id.ll_bkg);
		bgView.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgResId());

		TextView titleView = (TextView) findViewById(R.id.tv_chat_custom_dialog_title);
		titleView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
		TextView messageView = (TextView) findViewById(R.id.tv_chat_custom_dialog_message);
		messageView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
		TextView leftButton = (TextView) findViewById(R.id.tv_chat_custom_dialog_left);
		leftButton.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
		TextView rightButton = (TextView) findViewById(R.id.tv_chat_custom_dialog_right);
		// The right button takes the global cancel color, while the other three views use the
		// universal item color.
		rightButton.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().dialogCancelTextColor()));

		// TextUtils.isEmpty treats null and "" alike, so either one hides the title view.
		if (TextUtils.isEmpty(mDialogTitleString))
		{
			titleView.setVisibility(View.GONE);
		}
		else
		{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(mDialogTitleString);
		}
		if (TextUtils.isEmpty(mDialogMessageString))
		{
			messageView.setVisibility(View.GONE);
		}
		else
		{
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(mDialogMessageString);
		}
		// With no left label, the button shows a built-in default text rather than staying blank.
		if (TextUtils.isEmpty(mLeftButtonString))
		{
			leftButton.setText("取消");
		}
		else
		{
			leftButton.setText(mLeftButtonString);
		}
		if (TextUtils.isEmpty(mRightButtonString))
		{
			rightButton.setText("确定");
		}
		else
		{
			rightButton.setText(mRightButtonString);
		}
		// Each button gets its own listener instance, and the handler dispatches on the view id
		// rather than on which instance fired.
		leftButton.setOnClickListener(new DialogClickListener());
		rightButton.setOnClickListener(new DialogClickListener());
	}

	/**
	 * <p>
	 * 概要: 初始化实体类需要的参数
	 * </p>
	 * 
	 * @param title
	 * @param msg
	 * @param leftbuttonstring
	 * @param rightbuttonstring
	 */
	private void initParam(String title, String msg, String leftbuttonstring, String rightbuttonstring)
	{
		mDialogTitleString = title;
		mDialogMessageString = msg;
		mLeftButtonString = leftbuttonstring;
		mRightButtonString = rightbuttonstring;
	}

	/**
	 * @return the mDialogTitleString
	 */
	public String getmDialogTitleString()
	{
		return mDialogTitleString;
	}

	/**
	 * @param mDialogTitleString
	 *            the mDialogTitleString to set
	 */
	public void setmDialogTitleString(String mDialogTitleString)
	{
		// Like the other setters here, this only replaces the field. The views were filled during
		// construction, so a call made afterward does not change what the dialog shows.
		this.mDialogTitleString = mDialogTitleString;
	}

	/**
	 * @return the mDialogMessageString
	 */
	public String getmDialogMessageString()
	{
		return mDialogMessageString;
	}

	/**
	 * @param mDialogMessageString
	 *            the mDialogMessageString to set
	 */
	public void setmDialogMessageString(String mDialogMessageString)
	{
		this.mDialogMessageString = mDialogMessageString;
	}

	/**
	 * @return the mLeftButtonString
	 */
	public String getmLeftButtonString()
	{
		return mLeftButtonString;
	}

	/**
	 * @param mLeftButtonString
	 *            the mLeftButtonString to set
	 */
	public void setmLeftButtonString(String mLeftButtonString)
	{
		this.mLeftButtonString = mLeftButtonString;
	}

	/**
	 * @return the mRightButtonString
	 */
	public String getmRightButtonString()
	{
		return mRightButtonString;
	}

	/**
	 * @param mRightButtonString
	 *            the mRightButtonString to set
	 */
	public void setmRightButtonString(String mRightButtonString)
	{
		this.mRightButtonString = mRightButtonString;
	}

	/**
	 * A later call replaces the previous listener, and it takes effect on the next tap.
	 */
	public void setDialogClickListener(OnCustomDialogClickListener listener)
	{
		mDialogClickListener = listener;
	}

	/**
	 * @className DialogClickListener </br>
	 *            dialog的按钮的点击监听
	 */
	private class DialogClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Ids that match neither button are ignored.
			if (v.getId() == R.id.tv_chat_custom_dialog_left)
			{
				if (mDialogClickListener != null)
				{
					// The dialog is passed back so the handler can dismiss it; nothing in this
					// class dismisses it on a click.
					mDialogClickListener.onLeftClick(ChatCustomDialog.this);
				}
			}
			else if (v.getId() == R.id.tv_chat_custom_dialog_right)
			{
				if (mDialogClickListener != null)
				{
					mDialogClickListener.onRightClick(ChatCustomDialog.this);
				}
			}
		}

	}

	/**
	 * Callbacks for the left and right buttons; each one receives the dialog whose button was
	 * tapped.
	 */
	public interface OnCustomDialogClickListener
	{
		void onLeftClick(ChatCustomDialog dialog);

		void onRightClick(ChatCustomDialog dialog);
	}
}
