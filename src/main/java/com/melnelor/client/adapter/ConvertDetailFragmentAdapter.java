/*
 * Pager adapter for a conversion detail screen. It shows a details page at position 0 and a rules
 * page at position 1, each built by ConvertDetailFragment.newInstance from the arrays given to the
 * constructor. When created with a count of 1, only the rules page is shown, and its title comes
 * from index 1 of AppConfig.ConvertDetailCate.
 */
package com.melnelor.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnelor.client.AppConfig;
import com.melnelor.client.activity.ConvertDetailFragment;

public class ConvertDetailFragmentAdapter extends FragmentPagerAdapter {

	private ConvertDetailFragment f0, f1;

	private int mCount;

	private String[] rules, details;

	public ConvertDetailFragmentAdapter(FragmentManager fm, int count,
			String[] rule, String[] detail) {
		super(fm);
		mCount = count;
		rules = rule;
		details = detail;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;

		switch (position) {
		case 0:
			// with a single page only the rules page is shown
			if (mCount == 1) {
				// The recursive call takes the position-1 branch, so with mCount 1 the only page
				// is the rules fragment, and f1 is updated on the way.
				fragment = getItem(1);
				break;
			}

			f0 = ConvertDetailFragment.newInstance(0, details);
			fragment = f0;
			break;
		case 1:
			f1 = ConvertDetailFragment.newInstance(1, rules);
			fragment = f1;
			break;
		default:
			// Any position above 1 also gets a rules page. Unlike position 1, this fragment is not
			// stored in f1.
			fragment = ConvertDetailFragment.newInstance(1, rules);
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
		// With one page the title is always entry 1, matching the rules page that getItem returns
		// for position 0.
		return mCount == 1 ? AppConfig.ConvertDetailCate[1] : AppConfig.ConvertDetailCate[position];

	}

}
