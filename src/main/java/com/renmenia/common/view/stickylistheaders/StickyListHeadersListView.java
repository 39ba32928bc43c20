package com.renmenia.common.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows are grouped under headers. The adapter's header view is shown above the
 * first row of each header id, and the header of the topmost row stays pinned at the top of the
 * list until the next group's header pushes it away.
 * <p>
 * Each list row is the adapter's row with its header (if any) above it, so list positions are
 * the adapter's positions: item clicks report the adapter position.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter mAdapter;
	/** The pinned header, drawn over the top of the list. */
	private View mStickyHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		mStickyHeader = null;
		super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		if (mAdapter == null || getChildCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mStickyHeader = mAdapter.getHeaderView(first, mStickyHeader, this);
		if (mStickyHeader == null || width <= 0) {
			return;
		}
		// The pinned header has no parent, and measuring needs layout params.
		if (mStickyHeader.getLayoutParams() == null) {
			mStickyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, headerHeight);
		int top = getPaddingTop();
		// The next group's row, with its own header on top, pushes the pinned one up.
		if (getChildCount() > 1 && first + 1 < mAdapter.getCount()
				&& mAdapter.getHeaderId(first + 1) != mAdapter.getHeaderId(first)) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < top + headerHeight) {
				top = nextTop - headerHeight;
			}
		}
		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * One list row: the header (gone unless the row starts a group) above the adapter's row.
	 */
	private static class WrapperView extends LinearLayout {
		View header;
		View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	/**
	 * Hands the adapter's rows to the list, each wrapped with its header. Counts, ids, view types
	 * and observers go straight to the adapter.
	 */
	private static class AdapterWrapper implements ListAdapter {
		private final StickyListHeadersAdapter delegate;

		AdapterWrapper(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(parent.getContext());
			View item = delegate.getView(position, row.item, row);
			if (item != row.item) {
				if (row.item != null) {
					row.removeView(row.item);
				}
				row.item = item;
				row.addView(item);
			}
			boolean startsGroup = position == 0
					|| delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
			if (startsGroup) {
				View header = delegate.getHeaderView(position, row.header, row);
				if (header != row.header) {
					if (row.header != null) {
						row.removeView(row.header);
					}
					row.header = header;
					row.addView(header, 0);
				}
				header.setVisibility(View.VISIBLE);
			} else if (row.header != null) {
				row.header.setVisibility(View.GONE);
			}
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			delegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return delegate.isEmpty();
		}
	}
}
