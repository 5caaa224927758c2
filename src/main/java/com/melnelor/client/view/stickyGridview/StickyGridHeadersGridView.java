package com.melnelor.client.view.stickyGridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.melnelor.client.view.HeaderGridView;

import java.util.ArrayList;

/**
 * A GridView whose items are grouped under headers (a StickyGridHeadersSimpleAdapter): each group
 * starts a new row with its header across the whole width, and the header of the group at the top
 * stays drawn at the top while the group scrolls under it.
 */
public class StickyGridHeadersGridView extends HeaderGridView {

	private GroupAdapter groups;
	private View stickyHeader;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		groups = adapter instanceof StickyGridHeadersSimpleAdapter ? new GroupAdapter((StickyGridHeadersSimpleAdapter) adapter) : null;
		stickyHeader = null;
		super.setAdapter(groups != null ? groups : adapter);
	}

	private int innerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (groups == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		View top = getChildAt(0);
		if (groups.header[first] >= 0 && top.getTop() >= getPaddingTop()) {
			// the group's own header row is in full view
			return;
		}
		int item = groups.group[first];
		stickyHeader = groups.adapter.getHeaderView(item, stickyHeader, this);
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(innerWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
		int y = getPaddingTop();
		// the next group's header pushes this one up
		for (int i = 0; i < getChildCount(); i++) {
			int pos = first + i;
			if (groups.header[pos] >= 0 && groups.group[pos] != item) {
				y = Math.min(y, getChildAt(i).getTop() - stickyHeader.getMeasuredHeight());
				break;
			}
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
		canvas.translate(getPaddingLeft(), y);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * The grid's cells: per group a header row (the header in its first cell, empty cells after
	 * it), then the group's items, then empty cells up to the end of the row.
	 */
	private class GroupAdapter extends BaseAdapter {

		final StickyGridHeadersSimpleAdapter adapter;
		/** By cell: the adapter position of the item, else -1. */
		int[] item;
		/** By cell: the adapter position of the group's first item if the cell holds its header, else -1. */
		int[] header;
		/** By cell: the adapter position of the first item of the group that the cell belongs to. */
		int[] group;

		GroupAdapter(StickyGridHeadersSimpleAdapter adapter) {
			this.adapter = adapter;
			count();
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					count();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					count();
					notifyDataSetInvalidated();
				}
			});
		}

		private void count() {
			ArrayList<int[]> cells = new ArrayList<int[]>();
			int first = -1;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
					while (cells.size() % columns != 0) {
						cells.add(new int[] { -1, -1, first });
					}
					first = i;
					cells.add(new int[] { -1, i, i });
					while (cells.size() % columns != 0) {
						cells.add(new int[] { -1, -1, i });
					}
				}
				cells.add(new int[] { i, -1, first });
			}
			while (cells.size() % columns != 0) {
				cells.add(new int[] { -1, -1, first });
			}
			item = new int[cells.size()];
			header = new int[cells.size()];
			group = new int[cells.size()];
			for (int c = 0; c < cells.size(); c++) {
				item[c] = cells.get(c)[0];
				header[c] = cells.get(c)[1];
				group[c] = cells.get(c)[2];
			}
		}

		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public Object getItem(int position) {
			return item[position] < 0 ? null : adapter.getItem(item[position]);
		}

		@Override
		public long getItemId(int position) {
			return item[position] < 0 ? -1 : adapter.getItemId(item[position]);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return item[position] >= 0 && adapter.isEnabled(item[position]);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// header and empty cells are never recycled into item cells
			return item[position] < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(item[position]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (item[position] >= 0) {
				return adapter.getView(item[position], convertView, parent);
			}
			if (header[position] < 0) {
				return emptyCell(getContext());
			}
			FrameLayout row = new FrameLayout(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// the header's cell is one column; the header takes the whole row
					super.onMeasure(MeasureSpec.makeMeasureSpec(innerWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
				}
			};
			row.addView(adapter.getHeaderView(header[position], null, row));
			return row;
		}
	}
}
