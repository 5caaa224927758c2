/*
 * Hosts four account-record tabs in a ViewPager with a TabPageIndicator. Each page is an
 * AccountDetail_Fragment whose "id" argument is the page index from 0 to 3. The back layout closes
 * the activity.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.melnelor.client.R;
import com.viewpagerindicator.TabPageIndicator;

public class AccountDetails_Activity extends FragmentActivity implements View.OnClickListener {
	private TabPageIndicator account_indicator;
	private ViewPager account_viewpager;
	private LinearLayout layout_back;
	/**
	 * Tab titles; its length sets the page count, and each index maps to the fragment with that
	 * "id".
	 */
	private String[] items={"收入","提现","待返利","兑换"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountdetails_activity);
		initView();
	}

	private void initView() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		account_indicator = (TabPageIndicator) findViewById(R.id.account_indicator);
		account_viewpager = (ViewPager) findViewById(R.id.account_viewpager);
		// With a limit of 3 and four pages, every page is kept alive, so all four fragments are
		// created and send their first requests when the activity opens.
		account_viewpager.setOffscreenPageLimit(3);
		
		layout_back.setOnClickListener(this);
		MyPagerAdapter adapter=new MyPagerAdapter(getSupportFragmentManager());
		account_viewpager.setAdapter(adapter);
		account_indicator.setViewPager(account_viewpager);
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for any position outside 0 to 3; getCount keeps the pager within that
			// range.
			Fragment fragment = null;
			Bundle bundle;
			switch (position) {
			case 0:
				bundle=new Bundle();
				bundle.putString("id", "0");
				AccountDetail_Fragment fragment_shouru = new AccountDetail_Fragment();
				fragment_shouru.setArguments(bundle);
				fragment=fragment_shouru;
				break;
			case 1:
				bundle=new Bundle();
				bundle.putString("id", "1");
				AccountDetail_Fragment fragment_tixian = new AccountDetail_Fragment();
				fragment_tixian.setArguments(bundle);
				fragment=fragment_tixian;
				break;
			case 2:
				bundle=new Bundle();
				bundle.putString("id", "2");
				AccountDetail_Fragment fragment_fanli = new AccountDetail_Fragment();
				fragment_fanli.setArguments(bundle);
				fragment=fragment_fanli;
				break;
			case 3:
				bundle=new Bundle();
				bundle.putString("id", "3");
				AccountDetail_Fragment fragment_duihuan = new AccountDetail_Fragment();
				fragment_duihuan.setArguments(bundle);
				fragment=fragment_duihuan;
				break;
			}
			return fragment;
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
		case R.id.layout_back:
			finish();
			break;
		}
	}
}
