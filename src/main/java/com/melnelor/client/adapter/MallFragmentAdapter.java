/*
 * Gives three pages with fixed tab titles, mapping positions 0, 1 and 2 to the three mall
 * fragments.
 */
package com.melnelor.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnelor.client.activity.Mall_All_Fragment;
import com.melnelor.client.activity.Mall_Hot_Fragment;
import com.melnelor.client.activity.Mall_TB_Fragment;

/**
 * The three pages of the mall screen: hot malls, all malls A-Z and the Taobao shortcuts.
 */
public class MallFragmentAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = { "热门商城", "全部商城", "淘宝频道" };

	public MallFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return Mall_Hot_Fragment.newInstance();
		case 1:
			return new Mall_All_Fragment();
		// Any position past 1 gives the Taobao page; getCount keeps the positions within 0 to 2.
		default:
			return new Mall_TB_Fragment();
		}
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
