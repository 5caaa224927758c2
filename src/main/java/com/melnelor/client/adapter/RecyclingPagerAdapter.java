/*
 * Recycles pager pages: destroyItem detaches a page and stacks it as scrap, and the next
 * instantiateItem hands the most recently scrapped view to getView as convertView, so a subclass
 * rebinds instead of inflating. Each page view is its own key object.
 */
package com.melnelor.client.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 像 BaseAdapter 一样复用页面的 PagerAdapter：移出的页面留作下一页的 convertView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * Scrap pages are detached and waiting for reuse; each view is either in the container or
	 * here, never both.
	 */
	private final ArrayList<View> scrapViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Taking from the end makes removal cheap; null on the first pages, so getView must
		// inflate when handed null.
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	public abstract View getView(int position, View convertView, ViewGroup container);
}
