/*
 * Shows one adapter item at a time as a horizontal pager. Only the current item and its neighbours
 * are children, at most three, placed one view width apart. A drag scrolls directly; on release,
 * speed or the nearest child picks a target. snapToScreen animates there, then postViewSwitched
 * moves mCurrentAdapterIndex and resetChildren rebuilds the window around the new item. The
 * FlowIndicator receives the selected item and a scroll position measured from item 0, while a
 * main-thread handler drives auto flow and pauses during touches or while hidden.
 */
package com.fenbevel.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.LinkedList;

/**
 * 横向翻页的轮播视图：一次显示适配器的一项，手指左右滑动翻页，
 * startAutoFlowTimer 后每隔 timeSpan 毫秒自动翻到下一项，并通知 FlowIndicator。
 * 只保留当前项和左右相邻的两项作为子视图。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * 翻页完成时的回调。
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view     当前显示的视图
		 * @param position 它在适配器中的位置
		 */
		void onSwitched(View view, int position);
	}

	/**
	 * Speed in pixels per second above which a release flips a page however far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;

	/** 当前项在适配器中的位置 */
	private int mCurrentAdapterIndex = 0;
	/** 当前项在子视图中的序号 */
	private int mCurrentScreen = 0;
	/** 实际的项数（适配器可能是无限循环的） */
	private int mSideBuffer = 1;

	/**
	 * Old children waiting to be handed back to the adapter as convertView during resetChildren.
	 */
	private LinkedList<View> mRecycledViews = new LinkedList<View>();

	/**
	 * Non-null only while a snap runs; layout and touch code check it before moving the scroll.
	 */
	private ValueAnimator mAnimator;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;

	private long timeSpan = 3000;
	private boolean autoFlow = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	/** 自动翻到下一项 */
	private Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances only when idle and not already on the last item, so it stops at the end
			// instead of wrapping, yet it reposts itself every time.
			if (mAdapter != null && mTouchState == TOUCH_STATE_REST
					&& mCurrentAdapterIndex < mAdapter.getCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/** 设置实际的项数，指示器按它画圆点 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		// Only an indicator that is also a View is laid out again to show the new count.
		if (mIndicator instanceof View) {
			((View) mIndicator).requestLayout();
		}
	}

	/** 实际的项数 */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator is linked back first and then given the current state at once.
		mIndicator.setViewFlow(this);
		notifyIndicator();
	}

	/** 自动翻页的间隔（毫秒） */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/** 开始自动翻页 */
	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing first keeps repeated starts from queuing more than one runnable.
		handler.removeCallbacks(flowRunnable);
		handler.postDelayed(flowRunnable, timeSpan);
	}

	private void pauseAutoFlow() {
		handler.removeCallbacks(flowRunnable);
	}

	private void resumeAutoFlow() {
		if (autoFlow) {
			handler.removeCallbacks(flowRunnable);
			handler.postDelayed(flowRunnable, timeSpan);
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mRecycledViews.clear();
		resetChildren();
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public void setSelection(int position) {
		// Negative positions become 0 and positions that are too large are clamped in
		// resetChildren; without an adapter the index is only stored.
		mCurrentAdapterIndex = Math.max(0, position);
		if (mAdapter != null) {
			resetChildren();
		}
	}

	/** 按当前位置重新取当前项和相邻两项 */
	private void resetChildren() {
		// A running snap is cancelled first, and its listener then skips postViewSwitched.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Current children are offered back as convertViews, in child order, for the new window.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycledViews.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mCurrentScreen = 0;
			requestLayout();
			invalidate();
			return;
		}
		if (mCurrentAdapterIndex > count - 1) {
			mCurrentAdapterIndex = count - 1;
		}
		// The window runs from index-1 to index+1 within range: index 0 of 5 gives children 0 and
		// 1 at screen 0, and index 2 gives 1, 2 and 3 at screen 1.
		int first = Math.max(0, mCurrentAdapterIndex - 1);
		int last = Math.min(count - 1, mCurrentAdapterIndex + 1);
		for (int p = first; p <= last; p++) {
			View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
			View child = mAdapter.getView(p, convertView, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		// Views not reused are dropped so the list never holds stale children.
		mRecycledViews.clear();
		mCurrentScreen = mCurrentAdapterIndex - first;
		// When the view already has a size, children are measured and placed now so the scroll
		// lands on the new current child without waiting for layout.
		if (getWidth() > 0) {
			measureChildrenExactly(getWidth(), getHeight());
			layoutChildren();
		}
		requestLayout();
		invalidate();
		notifyIndicator();
	}

	private void notifyIndicator() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
			// The same position is passed as new and old, so the indicator jumps there with no
			// movement between them.
			int x = getAbsoluteScroll();
			mIndicator.onScrolled(x, 0, x, 0);
		}
	}

	/** 以适配器第 0 项为起点的横向滚动位置 */
	private int getAbsoluteScroll() {
		// The first child shows item mCurrentAdapterIndex - mCurrentScreen: item 4 at screen 1,
		// width 480 and scroll 480 gives 480 + 3*480 = 1920.
		return getScrollX() + (mCurrentAdapterIndex - mCurrentScreen) * getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact height, the tallest child at full width decides it, capped by the given
		// size under AT_MOST.
		if (heightMode != MeasureSpec.EXACTLY) {
			int childHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				childHeight = Math.max(childHeight, child.getMeasuredHeight());
			}
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(childHeight, height) : childHeight;
		}
		setMeasuredDimension(width, height);
		measureChildrenExactly(width, height);
	}

	private void measureChildrenExactly(int width, int height) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		int width = getWidth();
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
			childLeft += width;
		}
		// The scroll is left alone during a drag or an animation so layout passes do not make the
		// content jump.
		if (mAnimator == null && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Uses the same offset as getAbsoluteScroll, so the indicator sees positions from item
			// 0.
			int offset = (mCurrentAdapterIndex - mCurrentScreen) * getWidth();
			mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	/** 滚动到第 whichScreen 个子视图，结束后把它设为当前项 */
	private void snapToScreen(int whichScreen) {
		// Clamped to existing children; since mCurrentScreen is only ever 0 or 1, direction is -1,
		// 0 or 1.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		final int direction = whichScreen - mCurrentScreen;
		int width = getWidth();
		int startX = getScrollX();
		int newX = whichScreen * width;
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// With no width, or no distance to cover, the switch is applied at once.
		if (width == 0 || startX == newX) {
			postViewSwitched(direction);
			return;
		}
		mAnimator = ValueAnimator.ofInt(startX, newX);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// onAnimationEnd also fires after a cancel, and a cancelled snap must not switch
			// items.
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					mAnimator = null;
					postViewSwitched(direction);
				}
			}
		});
		mAnimator.start();
	}

	/** 滚动到离当前位置最近的子视图 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Rounds to the nearest child: scroll 300 at width 480 gives (300+240)/480 = 1.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void postViewSwitched(int direction) {
		// A snap back to the same child only corrects the scroll.
		if (direction == 0) {
			if (getWidth() > 0) {
				scrollTo(mCurrentScreen * getWidth(), 0);
			}
			return;
		}
		mCurrentAdapterIndex += direction;
		resetChildren();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before interception, so auto flow pauses for any touch, even one a child handles.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			pauseAutoFlow();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			resumeAutoFlow();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch during a snap stops it where it is and takes the gesture.
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
				startScrolling();
			} else {
				mTouchState = TOUCH_STATE_REST;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				mLastMotionX = x;
				startScrolling();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true sends the rest of the gesture to this view's onTouchEvent.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	private void startScrolling() {
		mTouchState = TOUCH_STATE_SCROLLING;
		if (getParent() != null) {
			// Keeps parents from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mLastMotionX = x;
				startScrolling();
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// The scroll moves opposite to the finger and is clamped between the first and
				// last child.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxX = (getChildCount() - 1) * getWidth();
				int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
				scrollTo(newX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				mTouchState = TOUCH_STATE_REST;
				// A positive speed means the finger moved right, toward the previous item.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			// The tracker is released on each up or cancel and obtained again by the next touch.
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			snapToDestination();
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Showing the window restarts the timer only if startAutoFlowTimer was called.
		if (visibility == View.VISIBLE) {
			resumeAutoFlow();
		} else {
			pauseAutoFlow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pauseAutoFlow();
	}

	/**
	 * Any change or invalidation of the data rebuilds the children at the current index, clamped
	 * to the new count.
	 */
	class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			resetChildren();
		}

		@Override
		public void onInvalidated() {
			resetChildren();
		}
	}
}
