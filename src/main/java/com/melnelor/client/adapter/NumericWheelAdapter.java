package com.melnelor.client.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The numbers from minValue to maxValue as wheel items, written with the format if one is given
 * ("%02d": 05); the wheel's current item is red, the others grey.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private static final ColorStateList COLORS = new ColorStateList(
			new int[][] { { android.R.attr.state_selected }, {} }, new int[] { 0xFFE8383D, 0xFF888888 });

	private final Context context;
	private final int minValue, maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		int value = minValue + index;
		TextView item = getEmptyItem(convertView, parent);
		item.setText(format != null ? String.format(format, value) : Integer.toString(value));
		return item;
	}

	@Override
	public TextView getEmptyItem(View convertView, ViewGroup parent) {
		TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		item.setText("");
		item.setGravity(Gravity.CENTER);
		item.setTextColor(COLORS);
		item.setTextSize(18);
		return item;
	}

	/**
	 * The numbers never change, so there is nothing to tell an observer.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
