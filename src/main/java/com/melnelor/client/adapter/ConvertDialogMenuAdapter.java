/*
 * Builds the category menu rows for a conversion category dialog, one text item per ExchangeMenu
 * name. Names that are empty strings get the plain menu background. The row at the host activity's
 * current category position gets the clicked background and white text. The adapter depends on its
 * context being a ConvertCategoryActivity.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.activity.ConvertCategoryActivity;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.ExchangeMenu;

public class ConvertDialogMenuAdapter extends BaseAdapterEx<ExchangeMenu> {

	private Context context;

	private LayoutInflater mInflater;

	public ConvertDialogMenuAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every call, so the highlight applied to the current category
		// never carries over to another row.
		View vi = mInflater.inflate(R.layout.item_menu_rebatebuy, null);
		((TextView) vi.findViewById(R.id.item_text)).setText(mList
				.get(position).getName());
		if (mList.get(position).getName().equals("")) {
			((TextView) vi.findViewById(R.id.item_text))
					.setBackgroundResource(R.drawable.shape_menu);
			
		}

		// The context is cast to ConvertCategoryActivity here. Built with any other Context, this
		// line throws ClassCastException.
		if (position == ((ConvertCategoryActivity) context).getCurrCatePos()) {
			((TextView) vi.findViewById(R.id.item_text))
					.setBackground(context.getResources().getDrawable(R.drawable.shape_menu_clicked));
			((TextView) vi.findViewById(R.id.item_text)).setTextColor(context
					.getResources().getColor(R.color.white));
		}
		return vi;
	}
}
