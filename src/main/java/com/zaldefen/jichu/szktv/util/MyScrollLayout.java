/*
 * Lays its children out side by side, each measured to exactly the layout's own size, and moves
 * between them by scrolling its own content. onTouchEvent drags the content with the finger. On
 * release it picks a target page, either from the fling speed or from the page that covers the
 * middle of the view. snapToScreen clamps that target, starts the Scroller animation and notifies
 * the listener, and computeScroll then advances the animation frame by frame. mCurScreen is the
 * page the layout settles on, and onLayout re-applies it whenever no animation is running.
 */
package com.zaldefen.jichu.szktv.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The guide's pager: its children are pages side by side, each as large as the layout. A fling,
 * or a drag past half a page, moves one page; the listener hears of each new page at once. A
 * swipe onward from the last page sets the flag that isScrollflag() returns and tells the listener.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Compared with the magnitude of the release velocity, which computeCurrentVelocity(1000)
	 * gives in pixels per second.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private int mCurScreen = 0;
	private boolean scrollflag = false;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width, so with width 320 the second page occupies x
			// 320 to 640.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while animating, so a layout pass can't cut a running snap short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during an animation stops it at its destination, so the drag starts from a
			// settled page.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				scrollTo(mScroller.getFinalX(), 0);
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The content moves opposite to the finger: a finger moving 30 pixels left gives
			// scrollBy(30). Nothing clamps the drag, so a release past either edge snaps back.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, toward the previous page.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				int width = getWidth();
				// Rounds to the nearest page: with width 320 and scrollX 170, (170+160)/320 gives
				// page 1.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			// The tracker is recycled at the end of each gesture and obtained again on the next
			// event.
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/** Scrolls to page whichScreen; past the last page, sets the flag instead. */
	public void snapToScreen(int whichScreen) {
		if (whichScreen >= getChildCount()) {
			// Nothing in this class resets the flag once it is set.
			scrollflag = true;
		}
		// Clamps to a real page: -1 becomes 0, and 2 becomes 1 when there are two children.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Once the flag is set, every later snap counts as a change, even a snap onto the same
		// page.
		boolean changed = whichScreen != mCurScreen || scrollflag;
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so a 320 pixel move takes
		// 320 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		if (changed && mOnViewChangeListener != null) {
			// The listener is told when the animation starts, not when it ends.
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Asking for another frame keeps computeScroll running until the Scroller reports it
			// has finished.
			postInvalidate();
		}
	}

	public boolean isScrollflag() {
		return scrollflag;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}
}
