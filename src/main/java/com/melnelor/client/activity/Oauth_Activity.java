/*
 * Hosts two tabs, one to bind an existing account and one to register a new account, in a
 * ViewPager driven by a TabPageIndicator. The items array gives both the tab count and the tab
 * titles, and MyPagerAdapter maps positions 0 and 1 to their fragments, so adding a tab means
 * changing both places. _setResult sets result code 1 and closes the screen, so a caller can tell
 * it apart from a back press, which leaves the default cancelled result.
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

public class Oauth_Activity extends FragmentActivity{

	private String[] items = { "绑定已有账号", "注册新账号" };
	private LinearLayout layout_back; //返回键
	private TabPageIndicator oauth_indicator;
	private ViewPager oauth_viewpager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_activity);
		initView();
	}
	
	private void initView() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		oauth_indicator = (TabPageIndicator) findViewById(R.id.oauth_indicator);
		oauth_viewpager = (ViewPager) findViewById(R.id.oauth_viewpager);
		
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		oauth_viewpager.setAdapter(adapter);
		// The indicator is attached only after the adapter is set, because it needs the pager's
		// adapter to build its tabs.
		oauth_indicator.setViewPager(oauth_viewpager);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 returns null, and getCount keeps the pager inside
			// that range.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new BindAccount_Fragment();
				break;
			case 1:
				fragment = new RegisterAccount_Fragment();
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
	
	public void _setResult(){
		setResult(1);
		finish();
	}
}
