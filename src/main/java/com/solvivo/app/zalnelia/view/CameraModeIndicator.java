/*
 * A horizontal strip of text labels that works as a mode selector. setLabels builds one clickable
 * TextView per label and stores the initial selection, which is applied once the view is attached.
 * A tap or a switchMode call goes through setSelection, which notifies the listener, dims every
 * label and smoothly scrolls the chosen one to the centre. The Scroller advances that scroll from
 * computeScroll, and the chosen label is turned to the selected colour only when the scroll has
 * ended.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.utils.StringUtils;

import java.util.Arrays;

public class CameraModeIndicator extends LinearLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "CameraModeIndicator";

	private EventListener mEventListener;

	private Scroller mScroller;

	private int selectedColor = Color.WHITE;

	private int normalColor = Color.parseColor("#99ffffff");

	private TextView selectedTextView;

	private String[] mLabels;

	public interface EventListener {
		public void onSelectionChanged(String selection, boolean needAnim);
	}

	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	public CameraModeIndicator(Context context) {
		this(context, null);
	}

	public CameraModeIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraModeIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(getContext(), new LinearInterpolator());
	}

	public void setLabels(String initSelection, String... labels) {
		mLabels = labels;
		removeAllViews();
		if (labels != null && labels.length > 0) {
			for (String label : labels) {
				TextView tv = new TextView(getContext());
				tv.setTextSize(16.f);
				tv.setTextColor(getResources().getColor(R.color.df_white));
				tv.setText(label);
				tv.setPadding(50, 0, 50, 0);
				addView(tv, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tv.setOnClickListener(mOnClick);
			}
		}
		// Stored here and applied later by onAttachedToWindow, not at once. Null or empty labels
		// leave the strip with no children.
		mSelection = initSelection;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// do init selection
		if (!StringUtils.isNullOrEmpty(mSelection)) {
			// Posting runs initSelection on a later turn of the message queue, after the attach
			// call has returned.
			post(new Runnable() {
				@Override
				public void run() {
					initSelection(mSelection);
				}
			});
		}
	}

	public void initSelection(String selection) {
		// Reports with needAnim false, so the listener can apply the first mode without animating.
		if (mEventListener != null)
			mEventListener.onSelectionChanged(mSelection, false);

		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			if (selection.equals(tv.getText().toString())) {
				selectedTextView = tv;
				selectedTextView.setTextColor(selectedColor);
				// Centres the label without animating. For example, left 200, width 100 and strip
				// width 400 give 200 + 50 - 200 = 50.
				scrollTo(selectedTextView.getLeft()
						+ selectedTextView.getWidth() / 2 - getWidth() / 2, 0);
			} else {
				tv.setTextColor(normalColor);
			}
		}
	}

	private String mSelection;

	public void setSelection(String selection, boolean needAnim) {
		// Selecting the label that is already current returns early, with no listener call and no
		// scroll.
		if (!StringUtils.isNullOrEmpty(selection)
				&& selection.equals(mSelection))
			return;

		mSelection = selection;
		if (mEventListener != null)
			mEventListener.onSelectionChanged(mSelection, needAnim);

		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setTextColor(normalColor);
			if (mSelection.equals(tv.getText().toString())) {
				selectedTextView = tv;
				smoothScrollTo(selectedTextView.getLeft()
						+ selectedTextView.getWidth() / 2 - getWidth() / 2, 0);
			}
		}
	}

	private View.OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				setSelection(tv.getText().toString(), true);
			}
		}
	};

	public final void smoothScrollTo(int x, int y) {
		smoothScrollBy(x - getScrollX(), y - getScrollY());
	}

	public final void smoothScrollBy(int dx, int dy) {
		// Cuts short any scroll in progress, so the new 300 ms scroll starts from the current
		// offset.
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, 300);
		// The redraw this asks for calls computeScroll, which moves the scroll on frame by frame.
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			invalidate();
		} else {
			if (selectedTextView != null)
				selectedTextView.setTextColor(selectedColor);
		}
	}

	public void switchMode(float movePosition) {
		if (mLabels == null || mLabels.length <= 1 || movePosition == 0)
			return;

		// Finds mSelection by its position in the display order of mLabels.
		int index = Arrays.asList(mLabels).indexOf(mSelection);
		// A positive move steps to the previous label and a negative one to the next. With labels
		// A, B, C and B selected, 0.5 selects A. An unknown selection gives -1, so a negative move
		// selects the first label.
		index += movePosition > 0 ? -1 : 1;
		if (index >= 0 && index < mLabels.length) {
			setSelection(mLabels[index], true);
		}
	}
}
