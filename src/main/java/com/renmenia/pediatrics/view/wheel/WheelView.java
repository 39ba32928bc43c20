package com.renmenia.pediatrics.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the views of a WheelViewAdapter; the item on the middle row is the
 * current one. It scrolls by drag and fling, stops at the first and last item, and always comes
 * to rest on an item. Scrolling listeners hear when a scroll starts (a drag, a fling or an
 * animated setCurrentItem) and when it has come to rest.
 */
public class WheelView extends View {

	/** Rows shown at once; the middle one is the current item. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 250;
	private static final int FRAME_DELAY = 16;
	private static final int DIVIDER_COLOR = 0xffc5c5c5;
	/** Rows away from the middle are drawn faded. */
	private static final int OUTER_ALPHA = 0x70;

	private WheelViewAdapter viewAdapter;
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** Scroll position in px: the middle row shows item offset / itemHeight. */
	private float offset = 0;
	private int itemHeight = 0;
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean scrolling = false;
	private boolean dragging = false;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
		dividerPaint.setColor(DIVIDER_COLOR);
		dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * Shows this adapter's items, starting on the first one.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		offset = 0;
		requestLayout();
		invalidate();
		stopScrolling();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * The item on the middle row, or 0 without items.
	 */
	public int getCurrentItem() {
		int height = getItemHeight();
		if (height == 0) {
			return 0;
		}
		return clamp(Math.round(offset / height));
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes the item at index current; an index outside the list is taken to its nearest end.
	 * Animated, it scrolls there and the scrolling listeners hear of it; otherwise it jumps.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int height = getItemHeight();
		if (height == 0) {
			return;
		}
		index = clamp(index);
		if (animated) {
			scrollTo(index);
		} else {
			offset = index * height;
			invalidate();
			stopScrolling();
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(getItemsCount() - 1, index));
	}

	private View getItemView(int index) {
		View cached = itemViews.get(index);
		View view = viewAdapter.getItem(index, cached, null);
		if (view != null) {
			// Item views are measured here without a parent, which needs layout params.
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			itemViews.put(index, view);
		}
		return view;
	}

	/**
	 * Height of one row: the first item's view measured at its own height. 0 without items.
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(0);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			View view = getItemView(i);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
			}
		}
		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getItemHeight();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (height == 0 || contentWidth <= 0) {
			return;
		}
		float centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2f;
		int centerRow = (int) Math.floor(offset / height);
		float shift = offset - centerRow * height;
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int i = -rows; i <= rows + 1; i++) {
			int index = centerRow + i;
			if (index < 0 || index >= getItemsCount()) {
				continue;
			}
			View view = getItemView(index);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, contentWidth, height);
			float top = centerTop + i * height - shift;
			boolean inCenter = Math.abs(top - centerTop) < height / 2f;
			int saveCount = canvas.save();
			canvas.translate(getPaddingLeft(), top);
			if (!inCenter) {
				canvas.saveLayerAlpha(0, 0, contentWidth, height, OUTER_ALPHA);
			}
			view.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, dividerPaint);
		canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, dividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemHeight() == 0) {
			return super.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && (dragging || scrolling)) {
			dragging = false;
			// A fling started in onFling keeps running and snaps when it ends.
			if (scroller.isFinished()) {
				scrollTo(Math.round(offset / itemHeight));
			}
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			handler.removeCallbacks(step);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!dragging) {
				dragging = true;
				notifyScrollingStarted();
			}
			offset = limit(offset + distanceY);
			invalidate();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!dragging) {
				dragging = true;
				notifyScrollingStarted();
			}
			scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0, 0, (getItemsCount() - 1) * itemHeight);
			handler.removeCallbacks(step);
			handler.post(step);
			return true;
		}
	}

	private float limit(float value) {
		return Math.max(0, Math.min((getItemsCount() - 1) * itemHeight, value));
	}

	private void scrollTo(int index) {
		scroller.forceFinished(true);
		int from = (int) offset;
		int to = index * itemHeight;
		notifyScrollingStarted();
		scroller.startScroll(0, from, 0, to - from, SNAP_DURATION);
		handler.removeCallbacks(step);
		handler.post(step);
	}

	/**
	 * Ends any scroll where the wheel stands; listeners of a running scroll hear that it finished.
	 */
	private void stopScrolling() {
		scroller.forceFinished(true);
		handler.removeCallbacks(step);
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void notifyScrollingStarted() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				offset = limit(scroller.getCurrY());
				invalidate();
				handler.postDelayed(this, FRAME_DELAY);
				return;
			}
			offset = limit(scroller.getCurrY());
			int index = Math.round(offset / itemHeight);
			if (Math.abs(index * itemHeight - offset) >= 1) {
				// A fling ends anywhere; the wheel then snaps to the nearest item.
				scrollTo(index);
				return;
			}
			offset = index * itemHeight;
			invalidate();
			// Cleared before the listeners run, so one of them may start a new scroll.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		}
	};
}
