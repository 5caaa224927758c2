/*
 * Feeds a sticky-header grid from a flat list. getHeaderId groups cells by their type,
 * getHeaderView shows that group's title, and getView binds each cell's name. The context must be
 * the RebateCateActivity, whose current and original tab and cell positions decide which cell is
 * drawn as already chosen; a tap ends that activity with the chosen cell.
 */
package com.melnelor.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.activity.RebateCateActivity;
import com.melnelor.client.model.RebateBuyCate0;
import com.melnelor.client.view.stickyGridview.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * The category picker's cells (RebateCateActivity), grouped by type under their title. The cell
 * that the caller passed in as ppos/cpos is marked; a tapped cell is the picker's result: "id",
 * "name", "ppos" (the tab) and "cpos" (the cell), with a result code other than RESULT_OK.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private RebateCateActivity activity;
	private List<RebateBuyCate0> list;
	private LayoutInflater mInflater;
	private int headerLayout;
	private int itemLayout;

	public StickyGridAdapter(Context context, List<RebateBuyCate0> list, int headerLayout, int itemLayout) {
		// Throws ClassCastException if the adapter is built with any other context.
		this.activity = (RebateCateActivity) context;
		this.list = list;
		this.headerLayout = headerLayout;
		this.itemLayout = itemLayout;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		// Cells whose types are equal get the same header id and share one header.
		return list.get(position).getType();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A reused header keeps its old title, which the next line always overwrites.
		if (convertView == null) {
			convertView = mInflater.inflate(headerLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.cate_title)).setText(list.get(position).getTitle());
		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(itemLayout, parent, false);
		}
		final RebateBuyCate0 cate = list.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.cate_text);
		text.setText(cate.getGname());
		// Marked only when the shown tab is the one the picker opened on and the cell matches;
		// e.g. original tab 2, cell 5: in tab 2 cell 5 is marked, in tab 3 nothing is.
		if (activity.getCurrPPos() == activity.getOriPPos() && position == activity.getOriCPos()) {
			text.setBackgroundResource(R.drawable.shape_cate_text_clicked);
		} else {
			// Reset every time, because a recycled view may still carry the marked background.
			text.setBackgroundResource(R.drawable.selector_row);
		}
		// A new listener per bind captures this position's cate, so a recycled view reports its
		// current cell.
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("id", cate.getGid());
				data.putExtra("name", cate.getGname());
				data.putExtra("ppos", activity.getCurrPPos());
				data.putExtra("cpos", position);
				// The result code is RESULT_FIRST_USER, so a caller checking for RESULT_OK would
				// miss it.
				activity.setResult(Activity.RESULT_FIRST_USER, data);
				activity.finish();
				// Must follow finish to replace the default exit animation.
				activity.overridePendingTransition(R.anim.noanim, R.anim.out_toptobottom);
			}
		});
		return convertView;
	}
}
