/*
 * Paging runs on a Handler message loop. startAutoScroll posts one delayed SCROLL_WHAT message,
 * and each handled message turns one page and posts the next. The loop keeps going until the view
 * is detached.
 */
package com.melnelor.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：startAutoScroll 之后每隔 interval 毫秒翻到下一页
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page back to the first, e.g. with 3 pages, index 2
				// goes to 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// The next message is posted even with fewer than two pages, so the loop keeps
			// checking until the adapter has more.
			sendEmptyMessageDelayed(SCROLL_WHAT, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Clearing pending messages first keeps repeated calls from running two loops at double
		// speed.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 页面关闭后不再轮播
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}
}
