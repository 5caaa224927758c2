/*
 * Gives one page per category, with the page position passed to JuyouhuiFragment.newInstance to
 * choose the category.
 */
package com.melnelor.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnelor.client.AppConfig;
import com.melnelor.client.activity.JuyouhuiFragment;

/**
 * One JuyouhuiFragment per Juyouhui category: the pages follow AppConfig.JYHCID and their tab
 * titles AppConfig.JYHCNA.
 */
public class JuyouhuiFragmentAdapter extends FragmentPagerAdapter {

	public JuyouhuiFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return JuyouhuiFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		// The count comes from JYHCID, so JYHCNA must cover each of its positions.
		return AppConfig.JYHCID.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return AppConfig.JYHCNA[position];
	}
}
