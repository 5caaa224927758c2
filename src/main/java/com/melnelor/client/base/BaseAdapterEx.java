package com.melnelor.client.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps its own list: appendToList copies the caller's items, so the caller may clear
 * or change its list afterwards.
 */
public abstract class BaseAdapterEx<T> extends BaseAdapter {
	protected List<T> mList = new ArrayList<T>();

	public void appendToList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void appendToList(T t) {
		mList.add(t);
		notifyDataSetChanged();
	}

	public void removeAt(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
