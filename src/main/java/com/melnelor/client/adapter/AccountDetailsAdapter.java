/*
 * Binds a list of AccountDetail records to rows showing each record's date, content and status
 * text. It reuses recycled rows through a ViewHolder stored in the row's tag. getItem returns null
 * and getItemId returns 0 for every position, so callers must read records from the adapter's
 * list, not through those methods.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.AccountDetail;

public class AccountDetailsAdapter extends BaseAdapterEx<AccountDetail> {

	private LayoutInflater mInflater;
	private Context context;
	private int type;

	public AccountDetailsAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// mList is read with no null check, so it must be set before the list asks for a count.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled convertView must carry the ViewHolder set by setTag below. The holder's three
	 * text views are overwritten on every call, so no text from a previous row survives.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoder = new ViewHolder();
		if (convertView != null) {
			viewHoder = (ViewHolder) convertView.getTag();
		} else {
			viewHoder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.accountdetails_fragment_item, null);
			viewHoder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHoder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHoder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			convertView.setTag(viewHoder);
		}
		viewHoder.tv_date.setText(mList.get(position).getDate());
		viewHoder.tv_content.setText(mList.get(position).getContent());
		viewHoder.tv_status.setText(mList.get(position).getStatus());

		return convertView;
	}

	private class ViewHolder {
		TextView tv_date;
		TextView tv_content;
		TextView tv_status;
	}

}
