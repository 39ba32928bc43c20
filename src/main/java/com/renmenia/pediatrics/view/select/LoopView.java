package com.renmenia.pediatrics.view.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel of text items. The item on the middle row is the selected one. It
 * scrolls by drag and fling and always comes to rest on an item. By default the list wraps around
 * (after the last item comes the first again); setNotLoop stops it at both ends.
 * <p>
 * The listener is told the selected index each time a scroll comes to rest, whether the user
 * moved the wheel or restore did. setItems and setInitPosition only place the wheel and tell
 * nobody, so callers keep their own initial value until the first scroll.
 */
public class LoopView extends View {

	/** Rows shown at once; the middle one is the selection. */
	private static final int VISIBLE_ITEMS = 5;
	/** An item's row is this many times as high as its text. */
	private static final float LINE_SPACING = 2.0f;
	private static final int TEXT_COLOR_CENTER = 0xff313131;
	private static final int TEXT_COLOR_OUTER = 0xffafafaf;
	private static final int DIVIDER_COLOR = 0xffc5c5c5;
	private static final int SNAP_DURATION = 250;
	private static final int FRAME_DELAY = 16;

	private List<String> items = new ArrayList<String>();
	private int initPosition = 0;
	private boolean isLoop = true;
	private OnItemSelectedListener listener;

	/**
	 * Scroll position in px: the middle row shows item offset / itemHeight. While looping it can
	 * run past both ends and is folded back into the list by indexAt.
	 */
	private float offset = 0;
	private float itemHeight;
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean dragging = false;
	private boolean animating = false;

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
		centerPaint.setColor(TEXT_COLOR_CENTER);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint.setColor(TEXT_COLOR_OUTER);
		outerPaint.setTextAlign(Paint.Align.CENTER);
		dividerPaint.setColor(DIVIDER_COLOR);
		dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		setTextSize(16);
	}

	/**
	 * The list is kept by reference. The wheel shows the position last given to setInitPosition
	 * (0 if none).
	 */
	public void setItems(List<String> items) {
		this.items = items;
		scroller.forceFinished(true);
		animating = false;
		offset = clampPosition(initPosition) * itemHeight;
		requestLayout();
		invalidate();
	}

	/**
	 * Places the wheel on this index at once, before or after setItems. No listener call.
	 */
	public void setInitPosition(int initPosition) {
		this.initPosition = initPosition;
		scroller.forceFinished(true);
		animating = false;
		offset = clampPosition(initPosition) * itemHeight;
		invalidate();
	}

	/**
	 * Text size in sp; rows grow with it.
	 */
	public void setTextSize(int size) {
		int selected = getSelectedItem();
		float px = size * getResources().getDisplayMetrics().scaledDensity;
		centerPaint.setTextSize(px);
		outerPaint.setTextSize(px);
		Paint.FontMetrics fm = centerPaint.getFontMetrics();
		// The text size stands in where the font reports no metrics.
		itemHeight = Math.max(fm.descent - fm.ascent, px) * LINE_SPACING;
		scroller.forceFinished(true);
		animating = false;
		offset = selected * itemHeight;
		requestLayout();
		invalidate();
	}

	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * The wheel stops at the first and the last item instead of wrapping around.
	 */
	public void setNotLoop() {
		isLoop = false;
		offset = clampPosition(getSelectedItem()) * itemHeight;
		invalidate();
	}

	/**
	 * The index the wheel rests on, or, while it is moving on its own, the index it will come to
	 * rest on. 0 for an empty list.
	 */
	public int getSelectedItem() {
		if (animating && !scroller.isFinished()) {
			return indexAt(Math.round(scroller.getFinalY() / itemHeight));
		}
		return indexAt(Math.round(offset / itemHeight));
	}

	/**
	 * Scrolls the wheel back by n items (towards the start of the list; a negative n goes
	 * forward) and reports the new selection to the listener when it comes to rest. Without
	 * looping it stops at the first item.
	 */
	public void restore(int n) {
		if (items.isEmpty()) {
			return;
		}
		int from = animating && !scroller.isFinished()
				? Math.round(scroller.getFinalY() / itemHeight) : Math.round(offset / itemHeight);
		int target = from - n;
		if (!isLoop) {
			target = clampPosition(target);
		}
		scrollTo(target);
	}

	private int clampPosition(int position) {
		if (items.isEmpty()) {
			return 0;
		}
		if (isLoop) {
			return indexAt(position);
		}
		return Math.max(0, Math.min(items.size() - 1, position));
	}

	/**
	 * Folds a row position into the list: with looping, -1 is the last item; without, the ends
	 * hold.
	 */
	private int indexAt(int position) {
		int size = items.size();
		if (size == 0) {
			return 0;
		}
		if (isLoop) {
			return ((position % size) + size) % size;
		}
		return Math.max(0, Math.min(size - 1, position));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (String item : items) {
			maxWidth = Math.max(maxWidth, centerPaint.measureText(item == null ? "" : item));
		}
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		int width = (int) maxWidth + 2 * padding + getPaddingLeft() + getPaddingRight();
		int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float half = itemHeight / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, dividerPaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, dividerPaint);
		if (items.isEmpty() || itemHeight <= 0) {
			return;
		}
		int centerRow = (int) Math.floor(offset / itemHeight);
		float shift = offset - centerRow * itemHeight;
		int rows = VISIBLE_ITEMS / 2 + 1;
		Paint.FontMetrics fm = centerPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		for (int i = -rows; i <= rows + 1; i++) {
			int row = centerRow + i;
			if (!isLoop && (row < 0 || row >= items.size())) {
				continue;
			}
			float y = centerY + i * itemHeight - shift;
			String text = items.get(indexAt(row));
			boolean inCenter = Math.abs(y - centerY) < half;
			canvas.drawText(text == null ? "" : text, centerX, y + baseline, inCenter ? centerPaint : outerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.isEmpty()) {
			return super.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
			dragging = false;
			// A fling started in onFling keeps running and snaps when it ends.
			if (!animating) {
				scrollTo(Math.round(offset / itemHeight));
			}
		}
		if (action == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			// A stopped animation still has to snap when the finger lifts.
			dragging = animating;
			animating = false;
			handler.removeCallbacks(step);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			dragging = true;
			offset = limit(offset + distanceY);
			invalidate();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			dragging = true;
			int min = isLoop ? Integer.MIN_VALUE / 2 : 0;
			int max = isLoop ? Integer.MAX_VALUE / 2 : (int) ((items.size() - 1) * itemHeight);
			scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0, min, max);
			startAnimation();
			return true;
		}
	}

	private float limit(float value) {
		if (isLoop) {
			return value;
		}
		return Math.max(0, Math.min((items.size() - 1) * itemHeight, value));
	}

	/**
	 * Moves smoothly to the given row position; the listener hears of it when it comes to rest.
	 */
	private void scrollTo(int position) {
		scroller.forceFinished(true);
		int from = (int) offset;
		int to = (int) (position * itemHeight);
		scroller.startScroll(0, from, 0, to - from, SNAP_DURATION);
		startAnimation();
	}

	private void startAnimation() {
		animating = true;
		handler.removeCallbacks(step);
		handler.post(step);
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
			int position = Math.round(offset / itemHeight);
			if (Math.abs(position * itemHeight - offset) >= 1) {
				// A fling ends anywhere; the wheel then snaps to the nearest item.
				scrollTo(position);
				return;
			}
			animating = false;
			// The position is folded back into the list so a looping wheel's offset stays small.
			int index = indexAt(position);
			offset = index * itemHeight;
			invalidate();
			if (listener != null) {
				listener.onItemSelected(index);
			}
		}
	};
}
