/*
 * Shows the orders in two swipeable tabs, one fragment per tab, with tab titles from the items
 * array. The tab indicator follows the pager and takes its titles from the adapter.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

/**
 * My orders: the Taobao orders (TaobaoOrder_Fragment) and the mall orders (MallOrder_Fragment)
 * in two tabs.
 */
public class MyOrdersActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TabPageIndicator orders_indicator;
	private ViewPager orders_viewpager;
	/**
	 * Its length sets the number of pages and its entries the tab titles.
	 */
	private String[] items={"淘宝订单","商城订单"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorders_activity);
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_left).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((TextView)findViewById(R.id.tv_left)).setText("我的订单");
		orders_indicator = (TabPageIndicator) findViewById(R.id.orders_indicator);
		orders_viewpager = (ViewPager) findViewById(R.id.orders_viewpager);
		orders_viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// TabPageIndicator needs a pager that already has an adapter, so this must come after
		// setAdapter.
		orders_indicator.setViewPager(orders_viewpager);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the Taobao orders; every other position gives the mall orders. The
			// fragment manager keeps the pages it has created, so getItem only runs for a page it
			// does not hold yet.
			return position == 0 ? new TaobaoOrder_Fragment() : new MallOrder_Fragment();
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items[position];
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent needs the onResume and onPause pair to measure time on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
