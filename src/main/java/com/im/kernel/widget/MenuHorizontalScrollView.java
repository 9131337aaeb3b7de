/*
 * Drawer-style horizontal scroller: initViews appends the given views to this view's first child,
 * and after the first layout pass it sizes them through a SizeCallBack, scrolls past child 0 and
 * shows everything. Scroll offset 0 shows the menu side and a larger offset hides it.
 * onScrollChanged keeps the snap target in menuWidth, and a button click or a finger lift calls
 * menuSlide, which smooth-scrolls there, updates state and reports it through SlideCallBack.
 * initViews, setMenuBtn and setSlideCallBack must run before scrolling, touches or clicks, since
 * those paths read menu, menuBtn and mSlideCallBack.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 *
 * 主界面menu抽屉事件实现及菜单拉出后宽度获取
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	private ListView menu;
	private LinearLayout menuBtn;
	/**
	 * Extra pixels added to the measured menu width; static, so every instance shares it, and
	 * sizing, snapping and the touch tests all use it.
	 */
	public static int ENLARGE_WIDTH = 60;// 菜单宽度的额外调整值

	private int current;
	/**
	 * Set to the laid-out width of child 0; it is both the first scroll amount and the basis of
	 * the touch pass-through test.
	 */
	private int scrollToViewPos;// 要滚动所到的视图位置
	/**
	 * Scroll target for the next menuSlide: either 0 or the menu width minus the button width
	 * minus ENLARGE_WIDTH.
	 */
	private int menuWidth;
	public boolean state;
	private SlideCallBack mSlideCallBack;
	public interface SlideCallBack {
		void slide(boolean state);
	}
	public void setSlideCallBack(SlideCallBack slideCallBack){
		this.mSlideCallBack = slideCallBack;
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}


	private MenuHorizontalScrollView me;

	private void init() {
		//去掉系统自带的左右边框
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		me = this;
		// Stays hidden until the posted runnable in the layout listener has scrolled into place,
		// so the unscrolled first frame is not shown.
		me.setVisibility(View.INVISIBLE);
		state = false;
	}
	public  interface SizeCallBack {
		// 由此函数获取各子视图的宽、高
		public void getViewSize(int index, int widthInPixels, int heightInPixels,
								int[] puntos);

		// 调整各子视图完成，开始显示，此处可调整显示位置
		public void onGlobalLayout();
	}

	public static class SizeCallBackForMenu implements SizeCallBack {
		private int menuWidth;
		private LinearLayout menu;

		public SizeCallBackForMenu(LinearLayout menu) {
			this.menu = menu;
		}

		public void onGlobalLayout() {
			// Runs before any getViewSize call in the layout listener, so the widths there use
			// this value; a menu measured at 600 px gives 660.
			menuWidth = menu.getMeasuredWidth() + ENLARGE_WIDTH;
		}

		public void getViewSize(int index, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			// Child 1 keeps the full width and every other index is narrowed: with width 1080 and
			// menuWidth 660, children 0 and 2 get 420 px and child 1 gets 1080.
			if (index != 1) {
				dims[0] = w - menuWidth; // 设定宽度，留出菜单的位置
			}
		}
	}

	/**
	 * 该方法初始化ScrollView的childs
	 */
	public void initViews(View childs[], SizeCallBack sizeCallBack, ListView menu) {
		this.menu = menu;
		// 先隐藏并添加各子视图，布局完成后再设定宽度
		ViewGroup parent = (ViewGroup) this.getChildAt(0);
		for (int i = 0; i < childs.length; i++) {
			childs[i].setVisibility(View.INVISIBLE);
			parent.addView(childs[i]);
		}
		ViewTreeObserver vto = getViewTreeObserver();
		MenuOnGlobalLayoutListener onGlobalLayoutListener = new MenuOnGlobalLayoutListener(
				parent, childs, sizeCallBack);
		vto.addOnGlobalLayoutListener(onGlobalLayoutListener);

	}

	// 调整各子视图完成，开始显示
	public class MenuOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		private ViewGroup parent;
		private View children[];
		private SizeCallBack sizeCallBack;

		public MenuOnGlobalLayoutListener(ViewGroup parent, View[] childs,
										  SizeCallBack sizeCallBack) {
			this.parent = parent;
			this.children = childs;
			this.sizeCallBack = sizeCallBack;
		}

		public void onGlobalLayout() {
			// Removed at once so the sizing runs only on the first layout pass, even though
			// re-adding children below lays out again.
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			sizeCallBack.onGlobalLayout();
			// Drops the first children.length views of parent so they can be re-added with the
			// computed sizes.
			parent.removeViewsInLayout(0, children.length);
			int widthInPixels = me.getMeasuredWidth();
			int heightInPixels = me.getMeasuredHeight();
			int puntos[] = new int[2];
			scrollToViewPos = 0;
			for (int i = 0; i < children.length; i++) {
				sizeCallBack.getViewSize(i, widthInPixels, heightInPixels,
						puntos);
				children[i].setVisibility(View.VISIBLE);
				parent.addView(children[i], puntos[0], puntos[1]);
				// Only child 0's width counts, so the starting offset lands on the left edge of
				// child 1.
				if (i == 0)
					scrollToViewPos += puntos[0];
			}

			// Posted so the scroll runs after the re-added children are laid out with their new
			// widths.
			new Handler().post(new Runnable() {// 布局完成后再滚动到内容视图并显示
				@Override
				public void run() {
					me.scrollBy(scrollToViewPos, 0);

					me.setVisibility(View.VISIBLE);
					menu.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

		}
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

		}
		return super.onInterceptTouchEvent(ev);
	}


	public void setMenuBtn(LinearLayout menuBtn) {
		this.menuBtn = menuBtn;
	}

	public void clickMenuBtn() {
		if (!state) {
			menuWidth = 0;
		} else {
			menuWidth = menu.getMeasuredWidth() - menuBtn.getMeasuredWidth()-ENLARGE_WIDTH;
		}

		menuSlide();
	}

	private void menuSlide() {
		// state comes only from the target, so the chosen side is reported before the smooth
		// scroll ends.
		if (menuWidth == 0) {
			state = true;
		} else {
			state = false;
		}
		smoothScrollTo(menuWidth, 0);
		mSlideCallBack.slide(state);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Snaps to the nearer side: with menu 600, button 100 and ENLARGE_WIDTH 60 the threshold
		// is (600-100-60)/2 = 220, so offsets under 220 target 0 and larger ones target 440.
		if (l < (menu.getMeasuredWidth() - menuBtn.getMeasuredWidth()-ENLARGE_WIDTH) / 2) {
			menuWidth = 0;
		} else {
			menuWidth = menu.getWidth() - menuBtn.getMeasuredWidth()-ENLARGE_WIDTH;


		}
		current = l;
	}

	private float lastMotionY = -1;



	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getRawX();// 相对整个屏幕的横坐标
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionY = ev.getY();
		}

		// At offset 0 a touch left of scrollToViewPos, or at offset 2*scrollToViewPos a touch
		// right of ENLARGE_WIDTH, returns false and does not scroll.
		if ((current == 0 && x < scrollToViewPos) || (current == 2 * scrollToViewPos && x > ENLARGE_WIDTH)) {
			return false;
		}
		// On lift, snaps to the side chosen by the latest onScrollChanged instead of letting the
		// scroller fling.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			menuSlide();
			return false;
		}
		return super.onTouchEvent(ev);
	}


	public void SlideMenu(){

	}


}
