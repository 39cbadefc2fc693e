/*
 * Acts as the home screen's vertical scroller, layering a week-name header over a column that
 * holds the CalendarPager, a rounded bottom strip and, once InfoLoadTask finishes, an
 * InfoContainer. The scroll range is computed from fixed StatusBarUtils heights rather than
 * measured content. Each scroll change notifies the ScrollListener, including week-row visibility
 * judged by pager.getWeekThresHold. It also starts a polling runnable that snaps to the top or
 * bottom once scrolling has stopped for 100 ms. When a touch that began at either edge ends,
 * settleAfterTouch chooses an edge from fling speed or drag distance.
 */
package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.fragment.PagerLayout;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.task.LoadingTask;

import java.util.Calendar;

/**
 * 主页面滚动显示的Layout
 * 
 */
public class CalendarScrollView extends ScrollView {
	
	/**
	 * onWeekVisibilityChanged and onInfoPositionChanged are called on every scroll change, not
	 * only when the state flips.
	 */
	public interface ScrollListener {
		void onScrolled(int x, int y, int oldx, int oldy);

		void onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

		void onWeekVisibilityChanged(boolean weekVisible);

		void onInfoPositionChanged(boolean infoOnTop);
	}

	private CalendarPager pager;
	/**
	 * Null until InfoLoadTask.onLoaded runs, so setInfoDate and getInfoContainer are only usable
	 * after that.
	 */
	InfoContainer infoContainer;
	/**
	 * onScrollChanged and setViewPagerPos skip their viewPager work while this is null.
	 */
	PagerLayout viewPager;
	LinearLayout content;
	LinearLayout headerContainer;
	FrameLayout divider;
	// 用于判断何时是空闲状态
	private long scrollCheckDelay = 100;
	/**
	 * -1 means no settle check is pending; onScrollChanged starts polling only from this value.
	 */
	private long lastScrollTime = -1;
	/**
	 * Reposts itself every 100 ms until the last scroll change is more than 100 ms old, then
	 * clears the marker so the next scroll starts a new check, and snaps to an edge.
	 */
	private Runnable scrollSettleRunnable = new Runnable() {
		@Override
		public void run() {
			if (System.currentTimeMillis() - lastScrollTime > 100) {
				lastScrollTime = -1;
				snapToEdge();
			} else {
				postDelayed(this, scrollCheckDelay);
			}
		}
	};
	private ScrollListener scrollListener;
	/**
	 * One-shot listener: it is called once scrollY reaches the scroll range and then cleared.
	 */
	private ScrollListener pendingListener = null;
	/**
	 * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; settleAfterTouch measures drag
	 * distance from it.
	 */
	private float downY;
	/**
	 * Set to the title bar height in init; getScrollRange subtracts it from contentHeight.
	 */
	private int viewportHeight;
	/**
	 * Set to the month height in init. With a month height of 900 and a title bar of 150, the
	 * scroll range is 750.
	 */
	private int contentHeight;
	private int infoHeight;
	private float density;
	private VelocityTracker velocityTracker;
	private int maxFlingVelocity;
	/**
	 * 400 dp per second in pixels; faster release speeds decide the snap direction by velocity
	 * alone.
	 */
	private int flingThreshold;
	// 是否独自捕获消费 touch event ,垂直滚动抬手触发
	private boolean consumingTouch = false;

	public CalendarScrollView(Context context, FragmentManager fragmentManager) {
		super(context);
		setId(3888);
		init(context);
	}

	/**
	 * With density 3 and a 150 px title bar, slot is 240 and slot2 is 390. A scrollY in (390,
	 * range + 240] snaps to the range, (0, 390] snaps to 0, and 0 or anything beyond range + 240
	 * stays put.
	 */
	private void snapToEdge() {
		int titleBarHeight = StatusBarUtils.getTitleBarHeight(getContext());
		int slot = (int) (80 * density);
		int slot2 = titleBarHeight + slot;

		if (getScrollY() > slot2 && getScrollY() <= getScrollRange() + slot) {
			smoothScrollTo(0, getScrollRange());
		} else if (getScrollY() > 0 && getScrollY() <= slot2) {
			smoothScrollTo(0, 0);
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
	}

	@Override
	public boolean fullScroll(int direction) {
		return fullScrollInternal(direction);
	}

	/**
	 * Derived from the fixed heights set in init, so it turns negative when the title bar is
	 * taller than the month height.
	 */
	public int getScrollRange() {
		return contentHeight - viewportHeight;
	}

	/**
	 * 10.5 dp. The bottom corner strip uses this height minus the 1 dp divider.
	 */
	public int getWASHeight() {
		return (int) (10.5 * density);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Every ACTION_DOWN records the start Y and starts a cleared velocity tracker; interception
	 * itself is left to ScrollView.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			resetVelocityTracker();
			velocityTracker.addMovement(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (scrollListener != null) {
			scrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
		}
	}

	/**
	 * Runs listener callbacks first, then the one-shot pendingListener, then the idle-detection
	 * bookkeeping.
	 */
	@Override
	protected void onScrollChanged(int scrollX, int scrollY, int oldScrollx, int oldScrolly) {
		super.onScrollChanged(scrollX, scrollY, oldScrollx, oldScrolly);
		int scrollRange = getScrollRange();
		if (scrollListener != null) {
			scrollListener.onScrolled(scrollX, scrollY, oldScrollx, oldScrolly);
			// A scrollY of 0 always reports the week row as hidden, even when the threshold is 0
			// or less.
			if (scrollY >= pager.getWeekThresHold() && scrollY != 0) {
				scrollListener.onWeekVisibilityChanged(true);
			} else {
				scrollListener.onWeekVisibilityChanged(false);
			}
			if (viewPager != null) {
				int[] pagerPos = new int[2];
				viewPager.getLocationOnScreen(pagerPos);
				// The info area counts as on top once viewPager's top edge on screen is above 55
				// dp.
				if (pagerPos[1] < (int) (55 * density)) {
					scrollListener.onInfoPositionChanged(true);
				} else {
					scrollListener.onInfoPositionChanged(false);
				}
			}
		}
		if (scrollY >= scrollRange && pendingListener != null) {
			pendingListener.onScrolled(scrollX, scrollY, oldScrollx, oldScrolly);
			pendingListener = null;
		}
		// 滚动开始时启动空闲检测
		if (lastScrollTime == -1) {
			onIdle();
			// The first change of a scroll run posts the settle check; later changes only refresh
			// lastScrollTime.
			postDelayed(scrollSettleRunnable, scrollCheckDelay);
		}
		// Every change pushes the settle check back by refreshing this timestamp.
		lastScrollTime = System.currentTimeMillis();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The tracker is ensured rather than reset, because requestDisallowInterceptTouchEvent(true)
	 * may have recycled it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ensureVelocityTracker();
		velocityTracker.addMovement(event);
		// 滚动区域内响应垂直滚动
		if (event.getAction() == MotionEvent.ACTION_DOWN && getScrollY() > 0 && getScrollY() < getScrollRange()) {
			// A touch that starts strictly between the edges is claimed here. Its moves are
			// swallowed below, and on UP or CANCEL settleAfterTouch is skipped, so such a touch
			// neither drags nor snaps the view.
			consumingTouch = true;
			return true;
		}

		// Only touches that began at an edge reach settleAfterTouch, using the Y of the last
		// event.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (!consumingTouch) {
				settleAfterTouch(event.getY());
			}
			consumingTouch = false;
		} else if (consumingTouch) {
			return true; // 直接吞掉所欲不是抬手触发的事件， 只处理UP或cancel
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Recycling only on true means the next onTouchEvent obtains a new tracker.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		if (disallowIntercept) {
			recycleVelocityTracker();
		}
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	public void setExtraPadding(boolean extraPadding) {
		if (extraPadding) {
			divider.setVisibility(VISIBLE);
		} else {
			divider.setVisibility(GONE);
		}
	}

	/**
	 * Removes 33 dp, the week header height, from the total; at density 2 a total of 800 gives
	 * 734.
	 */
	public void setInfoHeight(int totalHeight) {
		this.infoHeight = totalHeight - (int) (density * 33);
	}
	
	public void setOnScrollChangedListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * 设置viewPager的pos
	 * 
	 * @param pos
	 */
	public void setViewPagerPos(int pos) {
		if (viewPager != null) {
			viewPager.setCurrentItem(pos);
		}
	}

	/**
	 * Replaces every child of top with a 33 dp row of seven equal-weight labels, followed by a 1
	 * dp line in main_color. The label order follows the stored first weekday, and the -1 dp
	 * bottom margin overlaps the next view by one pixel row.
	 */
	private void addWeekHeader(Context context, ViewGroup top) {
		LinearLayout weekLayout = new LinearLayout(context);
		weekLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (33 * density));
		params.gravity = Gravity.CENTER;
		params.setMargins((int) (5 * density), 0, (int) (5 * density), -(int) (1 * density));
		weekLayout.setLayoutParams(params);
		weekLayout.setPadding((int) (5 * density), (int) (10 * density), (int) (5 * density), (int) (6 * density));
		String[] strs = readFirstDay(context) == Calendar.MONDAY ? new String[]{"一", "二", "三", "四", "五", "六", "日"} : new String[]{"日", "一", "二", "三", "四", "五", "六"};
		for (int i = 0; i < 7; i++) {
			TextView view = new TextView(context);
			view.setIncludeFontPadding(false);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 0.1f;
			view.setTextSize(15);
			view.setText(strs[i]);
			view.setTextColor(getResources().getColor(R.color.title_bar_background));
			view.setLayoutParams(layoutParams);
			view.setGravity(Gravity.CENTER);
			weekLayout.addView(view);
		}
		top.removeAllViews();
		top.addView(weekLayout);

		RelativeLayout whiteLine = new RelativeLayout(context);
		whiteLine.setBackgroundColor(context.getResources().getColor(R.color.main_color));
		top.addView(whiteLine, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * 1)));
	}
	
	/**
	 * Rebuilds the labels after the first-weekday preference changes; does nothing before init has
	 * created content.
	 */
	public void refreshHeader(Context context) {
		if (content == null) {
			return;
		}
		addWeekHeader(context, content);
	}

	/**
	 * content is added after headerContainer in the same RelativeLayout with no positioning rules,
	 * so the week header is drawn on top of the pager's upper area.
	 */
	private void init(Context context) {
		density = getContext().getResources().getDisplayMetrics().density;
		ViewCompat.setOverScrollMode(this, View.OVER_SCROLL_NEVER);
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setSmoothScrollingEnabled(true);
		setFillViewport(true);
		viewportHeight = StatusBarUtils.getTitleBarHeight(context);
		contentHeight = StatusBarUtils.getMonthHeight(context);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		addWeekHeader(context, content);
		headerContainer = new LinearLayout(context);
		headerContainer.setFocusable(true);
		headerContainer.setFocusableInTouchMode(true);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.removeAllViews();
		pager = new CalendarPager(context);
		pager.setPadding((int) (3 * density), 0, (int) (3 * density), (int) (5 * density));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) (5 * density), -(int) (1 * density), (int) (5 * density), 0);
		headerContainer.addView(pager, layoutParams);
		headerContainer.setGravity(Gravity.CENTER);
		headerContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		addBottomCorner(context, headerContainer);
		// Passes headerContainer to the task; InfoLoadTask.onLoaded later appends the
		// InfoContainer to it.
		new InfoLoadTask(context,false).execute(headerContainer);
		RelativeLayout container = new RelativeLayout(context);
		container.addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A ScrollView can host only one direct child, so existing children are removed before the
		// wrapper is added.
		removeAllViews();
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ViewConfiguration vc = ViewConfiguration.get(context);
		float multiplier = context.getResources().getDisplayMetrics().density;
		flingThreshold = (int) (400 * multiplier);
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		
	}

	/**
	 * The strip is getWASHeight minus 1 dp tall; at density 2 that is 21 - 2 = 19 px. Its 10 px
	 * bottom margin is not scaled by density.
	 */
	private void addBottomCorner(Context context, ViewGroup top) {
		
		int whiteHeight = (int) (1 * getContext().getResources().getDisplayMetrics().density);
		
		divider = new FrameLayout(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, whiteHeight));
		divider.setBackgroundColor(Color.WHITE);
		
		
		LinearLayout parent = new LinearLayout(context);
		parent.setGravity(Gravity.BOTTOM);
		FrameLayout shadowLayout = new FrameLayout(context);
		shadowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		shadowLayout.setBackgroundResource(R.drawable.shape_corner_down);
		parent.addView(shadowLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWASHeight() - whiteHeight);
		params.setMargins((int) (3 * density), 0, (int) (3 * density), 10);
		parent.setLayoutParams(params);
		top.addView(parent);
	}

	private boolean fullScrollInternal(int direction) {
		return super.fullScroll(direction);

	}

	private void onIdle() {
	}

	/**
	 * At or beyond either edge only the tracker is cleared. Otherwise a fast release snaps by
	 * direction, with downward velocity going to the top. A slow release with contentHeight 700
	 * has a threshold of 100: a 150 px drag down goes to the top, 50 down to the bottom, 150 up to
	 * the bottom, and 50 up or none to the top.
	 */
	private void settleAfterTouch(float currentY) {
		if (getScrollY() <= 0 || getScrollY() >= getScrollRange()) {
			velocityTracker.clear();
			return;
		}
		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
		int yVelocity = (int) velocityTracker.getYVelocity();
		float distanceThreshold = contentHeight / 7f;
		float deltaY = currentY - downY;
		// 快速滑动看速度方向，否则看拖动距离
		boolean toTop = Math.abs(yVelocity) > flingThreshold ? yVelocity >= 0 : (deltaY > 0 ? Math.abs(deltaY) > distanceThreshold : !(Math.abs(deltaY) > distanceThreshold));
		velocityTracker.clear();
		final boolean toBottom = !toTop;
		// The scroll is posted to the next animation frame, after ScrollView has handled the same
		// UP event.
		ViewCompat.postOnAnimation(this, new Runnable() {
			@Override
			public void run() {
				if (toBottom) {
					CalendarScrollView.this.smoothScrollTo(0, getScrollRange());
				} else {
					CalendarScrollView.this.smoothScrollTo(0, 0);
				}
			}
		});
	}

	private int readFirstDay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
		int first = prefs.getInt("first_day", 0);
		if (first == 0) {
			return Calendar.MONDAY;
		} else {
			return Calendar.SUNDAY;
		}
	}

	/**
	 * Unlike ensureVelocityTracker, this also clears the samples of an existing tracker, so each
	 * gesture starts from empty.
	 */
	private void resetVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
	}


	public boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/**
	 * setDate refetches the flag 1, 2, 4 and 8 categories, then updateDate refetches flag 2 again.
	 */
	public void setInfoDate(Calendar c) {
		infoContainer.setDate(c);
		infoContainer.updateDate(c);
	}

	public InfoContainer getInfoContainer(){
		return infoContainer;
	}


	public int getInfoHeight() {
		return infoHeight;
	}
	
	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	/**
	 * Shows a progress indicator that cannot be cancelled, waits 100 ms, then hands the ViewGroup
	 * passed to execute to onLoaded. onLoaded creates the InfoContainer and appends it.
	 */
	public class InfoLoadTask extends LoadingTask<Object,Void,ViewGroup> {

		private Context context;

		public InfoLoadTask(Context context,boolean cancel){
			super(context);
			this.context = context;
			setShowProgress(true);
			setProgressCancelable(false);
			setCancelable(cancel);
		}

		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
		}

		@Override
		protected final ViewGroup loadInBackground(Object... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The first execute argument must be a ViewGroup, or this cast throws.
			return (ViewGroup) params[0];
		}

		@Override
		protected final void onLoaded(ViewGroup viewGroup) {
			super.onLoaded(viewGroup);
			infoContainer = new InfoContainer(context);
			viewGroup.addView(infoContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}

	}

}
