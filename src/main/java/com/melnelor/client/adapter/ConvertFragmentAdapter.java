/*
 * Pager adapter with one page per entry in AppConfig.ConvertCate, titled from the same array. Page
 * 0 is a ConvertFragment built with argument 1, and every other page uses argument 0. The first
 * two pages are kept in f0 and f1 so that setCID can pass a new category id to both.
 */
package com.melnelor.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnelor.client.AppConfig;
import com.melnelor.client.activity.ConvertFragment;

public class ConvertFragmentAdapter extends FragmentPagerAdapter {

	private ConvertFragment f0, f1;

	private int mCount = AppConfig.ConvertCate.length;

	public ConvertFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			f0 = ConvertFragment.newInstance(1);
			fragment = f0;
			break;
		case 1:
			f1 = ConvertFragment.newInstance(0);
			fragment = f1;
			break;
		default:
			fragment = ConvertFragment.newInstance(0);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return AppConfig.ConvertCate[position];
	}

	/**
	 * f0 and f1 are set only inside getItem for positions 0 and 1. Both pages must have been
	 * created before this call, or it throws NullPointerException.
	 */
	public void setCID(String cid) {
		f0.ChangeCate(cid);
		f1.ChangeCate(cid);
	}
}
