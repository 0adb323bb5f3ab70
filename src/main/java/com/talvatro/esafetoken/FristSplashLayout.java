/*
 * Horizontal pager that measures each child at the full layout size and lays the visible children
 * side by side, so page n sits at scroll x of n × width. A drag scrolls the content directly. On
 * release, the fling velocity or half-width rounding picks the target page. scrollToPage starts a
 * Scroller animation, computeScroll applies its offset each frame, and the listener receives the
 * new page index.
 */
package com.talvatro.esafetoken;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 自定义ViewGroup控件，包含N个Screen，每一个View都表示一帧，左右滑动将触发帧切换.并根据滑动方向确定展示哪一帧。
 * 如果同时未检测到滑动方向，则根据所展示帧的位置，自动捕捉到应该展示的帧。
 */
public class FristSplashLayout extends ViewGroup {
	private int currentPage; // 当前屏幕索引

	private int initialPage = 0; // 初始屏幕索引

	private VelocityTracker velocityTracker;

	private Scroller scroller;
	private ResultCallback pageListener;
	private float lastX;

	public FristSplashLayout(Context context) {
		super(context);
		initScroller(context);
	}

	public FristSplashLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public FristSplashLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	private void initScroller(Context context) {
		currentPage = initialPage;
		scroller = new Scroller(context);
	}

	public final void setPageListener(ResultCallback listener) {
		pageListener = listener;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			// lay the visible children out side by side
			final int count = getChildCount();
			for (int i = 0, childLeft = 0; i < count; i++) {
				final View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					final int childWidth = child.getMeasuredWidth();
					child.layout(childLeft, 0, childLeft + childWidth,
							child.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measure the child width and height
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-aligns to the current page after every measure, so a size change keeps the same page
		// in view.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float touchX = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker == null) {
				// The tracker is obtained on finger down and recycled on finger up; a leftover
				// tracker is reused.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = touchX;
			break;

		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved left and the content scrolls right. For
			// example, lastX 300 and touchX 280 give deltaX 20. Dragging past the first page to
			// the left, or past the last page to the right, is blocked.
			int deltaX = (int) (lastX - touchX);
			boolean leftBound = getScrollX() <= 0;
			boolean rightBound = getScrollX() >= (getChildCount() - 1)
					* getWidth();
			if (((!leftBound || deltaX >= 0) && (!rightBound || deltaX <= 0))) {
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
				lastX = touchX;
				scrollBy(deltaX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Velocity is in pixels per second. A positive value means the finger moved right,
				// which goes to the previous page once it exceeds 600.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}
			if (velocityX > 600 && currentPage > 0) {
				// Fling enough to move left
				Log.e("FristSplashLayout", "snap left");
				scrollToPage(currentPage - 1);
			} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
				// Fling enough to move right
				Log.e("FristSplashLayout", "snap right");
				scrollToPage(currentPage + 1);
			} else {
				int width = getWidth();
				// Without a fling, the nearest page wins. With width 480, scrollX 700 gives
				// (700+240)/480 = 1, and scrollX 730 gives 970/480 = 2.
				scrollToPage((getScrollX() + (width / 2)) / width);
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}

	private void scrollToPage(final int screen) {
		// Clamps to 0..count-1. If already exactly there on the current page, nothing scrolls and
		// the listener is not called.
		final int newX = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (getScrollX() != (newX * getWidth()) || currentPage != newX) {
			final int delta = newX * getWidth() - getScrollX();
			// The animation takes twice the distance in milliseconds, so a 240-pixel move lasts
			// 480 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			currentPage = newX;
			invalidate();
			if (pageListener != null) {
				pageListener.onResult(currentPage);
			}
		}
	}
}
