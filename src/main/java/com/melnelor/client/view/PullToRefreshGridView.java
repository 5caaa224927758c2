package com.melnelor.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * The pull-to-refresh grid of the rebate lists: the library's pulling over a HeaderGridView, so
 * that getRefreshableView() can take header rows.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new HeaderGridView(context, attrs);
		// the grid takes the attributes of this view, but not its id
		gv.setId(com.handmark.pulltorefresh.library.R.id.gridview);
		return gv;
	}
}
