/*
 * A ListView with a pull-down header that triggers a refresh callback. The header is measured once
 * and hidden by a negative top padding equal to its height. onTouchEvent measures finger travel
 * from a start Y taken at the top of the list, moves the header by a third of that travel, and
 * steps a state machine through idle, pull, release and refreshing. Releasing in the release state
 * calls OnRefreshListener and blocks pulls until onRefreshComplete. Pulls work only after
 * setOnRefreshListener. The owner must keep firstItemIndex current, since this class never sets it
 * and only index 0 starts a pull.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends ListView {
	// 状态
	private static final int TAP_TO_REFRESH = 3;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 0;
	/**
	 * 正在刷新
	 */
	private static final int REFRESHING = 2;

	/**
	 * Holds one of the four constants above; starts at TAP_TO_REFRESH, the idle state with the
	 * header hidden.
	 */
	private int state;

	// 是否已记录滑动起点
	private boolean isPulling;

	// 是否允许刷新
	private boolean refreshEnabled;

	// 是否允许再次刷新
	private boolean refreshAllowed = true;

	// 刷新监听器
	private OnRefreshListener refreshListener;

	// 头部控件
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private ImageView arrowImage; // 头部的箭头
	private ProgressBar progressBar; // 进度条
	private TextView tipsText; // 提示
	private TextView lastUpdatedText; // 上次刷新时间
	private RotateAnimation flipUpAnim; // 向上旋转动画
	private RotateAnimation flipDownAnim; // 向下旋转动画

	/**
	 * Index of the first visible item, supplied from outside; a pull can start only when it is 0.
	 */
	private int firstItemIndex;
	private int headerHeight;
	private int headerWidth;
	/**
	 * Y of the touch where the current pull began; all travel is measured from here.
	 */
	private int startY;

	/**
	 * Set on entering the release state, so that falling back to the pull state plays the arrow's
	 * flip-down once.
	 */
	private boolean bounceBack;

	private Date lastUpdate;

	private String lastUpdateText = "刚刚"; // 默认

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.inflater = LayoutInflater.from(context);
		// 加载头部布局
		headerView = (LinearLayout) inflater.inflate(
				R.layout.zb_listview_header, null);
		// 箭头的图片
		arrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		// These minimums are in pixels, not dp.
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		// 测量头部布局
		measureView(headerView);
		// The header has no parent yet, so measureView measures it by hand to get its height
		// before any layout pass.
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// 设置内填充
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		// 重绘制令其生效
		headerView.invalidate();

		// Added as a non-selectable header with no data; the padding set just above keeps it fully
		// above the top of the list.
		addHeaderView(headerView, null, false);

		// 向上旋转动画
		flipUpAnim = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());// 插值器：匀速
		// Turns the arrow up over 250 ms when the pull passes the threshold; flipDownAnim turns it
		// back in 200 ms.
		flipUpAnim.setDuration(250);
		flipUpAnim.setFillAfter(true);// 动画停止在结束位置上

		flipDownAnim = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(200);
		flipDownAnim.setFillAfter(true);

		state = TAP_TO_REFRESH;
		// Pull handling stays off until setOnRefreshListener turns it on.
		refreshEnabled = false;
	}

	public int getFirstItemIndex() {
		return firstItemIndex;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public void validateState() {
		if (state != RELEASE_TO_REFRESH && state != PULL_TO_REFRESH
				&& state != REFRESHING && state != TAP_TO_REFRESH) {

			int state = this.state;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// False while a refresh runs; then every touch goes straight to the ListView.
		if (refreshAllowed) {
			validateState();

			if (refreshEnabled) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					// A down event away from the top of the list records nothing; a later move at
					// index 0 can still start the pull.
					if (firstItemIndex == 0 && !isPulling) {
						isPulling = true;
						// 记录滑动起点Y坐标
						startY = (int) event.getY();
					}
				} else if (action == MotionEvent.ACTION_UP) {
					// 状态4时不处理
					if ((state != REFRESHING) && (state != 4)) {

						int state = this.state;
						// 松开时仍是下拉刷新状态，收起头部
						if (this.state == PULL_TO_REFRESH) {
							// Released before the threshold, so it goes back to idle, which hides
							// the header again.
							this.state = TAP_TO_REFRESH;
							updateHeaderView();
						}

						// 松开时是松开刷新状态，表示要刷新
						if (this.state == RELEASE_TO_REFRESH) {
							// Released past the threshold, so the header stays fully shown with
							// the spinner while the listener runs.
							this.state = REFRESHING;
							updateHeaderView();

							// Once false, onTouchEvent skips all pull handling until
							// onRefreshComplete sets it back to true.
							refreshAllowed = false;
							// Called synchronously during the up event, after the header has
							// switched to its refreshing look.
							notifyRefresh();
						}
					}
					// Cleared on every up event, so the next pull records a fresh start Y.
					isPulling = false;
					bounceBack = false;
				} else if (action == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture during a pull returns to idle without refreshing.
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						state = TAP_TO_REFRESH;
						updateHeaderView();
					}
					isPulling = false;
					bounceBack = false;
				} else if (action == MotionEvent.ACTION_MOVE) {
					int y = (int) event.getY();
					// Starts the pull on a move when the down event came before the list reached
					// the top.
					if (!isPulling && firstItemIndex == 0) {
						isPulling = true;
						startY = y;
					}

					// The state checks below run in order against the updated field, so one move
					// can step from idle to pull and move the header in the same call.
					if (state != REFRESHING && isPulling
							&& (state != 4)) {
						// 在拉动的过程中，手指没有拿出屏幕， 表明是在滑动
						if (state == RELEASE_TO_REFRESH) {
							// 滑动中的滑动距离 < 高度
							if ((y - startY) / 3 < headerHeight
									&& y - startY > 0) {
								// The finger came back under the threshold but is still below its
								// start point; bounceBack, set on entering release, makes the
								// arrow flip down.
								this.state = PULL_TO_REFRESH;
								updateHeaderView();
							} else if (y - startY <= 0) {
								// The finger is at or above its start point, so the state goes
								// back to idle and the header is hidden.
								this.state = TAP_TO_REFRESH;
								updateHeaderView();
							}
						}

						if (state == PULL_TO_REFRESH) {
							// 滑动中的滑动距离 >= 高度
							if ((y - startY) / 3 >= headerHeight) {
								// Example: with a 60 px header the switch comes at 180 px of
								// travel, because travel is divided by 3 with integer division, so
								// 180 to 182 px all give 60.
								this.state = RELEASE_TO_REFRESH;
								bounceBack = true;
								updateHeaderView();
							} else if (y - startY <= 0) {
								this.state = TAP_TO_REFRESH;
								updateHeaderView();
							}
						}

						// 继续下拉， 提示信息显示为下拉刷新
						if (state == TAP_TO_REFRESH) {
							if (y - startY > 0) {
								this.state = PULL_TO_REFRESH;
								updateHeaderView();
							}
						}

						// 随下拉距离移动headerView
						if (state == PULL_TO_REFRESH) {
							// The header slides down by a third of the travel from its hidden
							// position: 90 px of travel with a 60 px header gives padding -60 + 30
							// = -30.
							headerView.setPadding(0, -1 * headerHeight
									+ (y - startY) / 3, 0, 0);
						}

						if (state == RELEASE_TO_REFRESH) {
							// Past the threshold the padding turns positive: 240 px of travel
							// gives 80 - 60 = 20 px of space above the header content.
							headerView.setPadding(0, (y - startY) / 3
									- headerHeight, 0, 0);
						}
					}
				}

			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Applies the look for the current state: arrow and texts for the two pull states, the spinner
	 * and zero padding while refreshing, and the hidden header when idle.
	 */
	private void updateHeaderView() {
		if (state == RELEASE_TO_REFRESH) {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnim);
			tipsText.setText("松开刷新");
		} else if (state == PULL_TO_REFRESH) {
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);

			// Only the step from release back to pull carries bounceBack, so the flip-down plays
			// when backing off the threshold and not on the first pull.
			if (bounceBack) {
				bounceBack = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnim);
				tipsText.setText("下拉刷新");
			} else {
				tipsText.setText("下拉刷新");
			}

			// The last-update label is refreshed only here and in setAdapter.
			updateLastUpdateText();
		} else if (state == REFRESHING) {
			// Zero padding shows exactly the whole header, however far the finger went.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText("正在刷新...");
			lastUpdatedText.setVisibility(View.VISIBLE);

		} else if (state == TAP_TO_REFRESH) {
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			// Clearing drops the fill-after rotation left by flipUpAnim, so the next pull starts
			// with the arrow unrotated.
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.zb_arrow_down);
			tipsText.setText("下拉刷新");
			lastUpdatedText.setVisibility(View.VISIBLE);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Registering any listener, even null, turns pull handling on; notifyRefresh skips a null
		// listener.
		refreshEnabled = true;
	}

	/**
	 * Must be called by the owner after each refresh; it hides the header and lets the next pull
	 * begin.
	 */
	public void onRefreshComplete() {
		state = TAP_TO_REFRESH;
		updateHeaderView();
		refreshAllowed = true;
	}

	private void updateLastUpdateText() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (lastUpdate != null) {
			lastUpdateText = CommonUtils.formatRelativeTime(lastUpdate);
			// When formatRelativeTime returns the full date in this same pattern, the short
			// default text is shown instead.
			if (lastUpdateText.equals(sdf.format(lastUpdate)))
				lastUpdateText = "刚刚";
		}

		lastUpdatedText.setText("最近更新:" + lastUpdateText);
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Measures a view that has no parent: the width spec comes from its own params against an
	 * unspecified parent, and the height is exact when a positive height is set, otherwise
	 * unspecified so the content decides.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Inflated without a parent, the header has no params, so a fill-width, wrap-height
		// default is used.
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;

		int heightSpec;

		if (lpHeight > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		view.measure(widthSpec, heightSpec);

	}

	/**
	 * Refreshes the last-update label before the list first shows data.
	 */
	public void setAdapter(BaseAdapter adapter) {
		updateLastUpdateText();
		lastUpdatedText.setText("最近更新:" + lastUpdateText);
		super.setAdapter(adapter);
	}

}
