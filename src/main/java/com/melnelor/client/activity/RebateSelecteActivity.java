/*
 * Lets the user pick a rebate purchase category from a pager of RebateSelecteFragment pages and
 * hands the pick back to the calling screen as an activity result. The caller's "catelist" extra
 * is a list of two lists, parent categories first and child categories second, and it is rebuilt
 * into the first fragment's arguments. The fragment reports a tap through onSubmit: result code 2
 * with the category and its title for a parent, or code 1 with just the category for a child.
 * Tapping outside the panel or pressing Back cancels, and every exit plays the same slide-out
 * transition.
 */
package com.melnelor.client.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.model.RebateBuyCate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RebateSelecteActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private int offest;
	private int activePos;
	private float pre_position = 0;
	private RadioGroup radioGroup;
	private RadioButton btn01, btn02;
	private ViewPager viewPager;
	private float current_position = 0;
	private RebateSelecteFragment firstFragment, secondFragment;
	private ArrayList<RebateBuyCate> cateList, childCateList;
	private String gid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller must put two lists in the extra, with index 0 read as the parent categories
		// and index 1 as the children; a shorter list makes get throw here.
		cateList = (ArrayList<RebateBuyCate>) getIntent()
				.getParcelableArrayListExtra("catelist").get(0);
		childCateList = (ArrayList<RebateBuyCate>) getIntent().getParcelableArrayListExtra(
				"catelist").get(1);

		setContentView(R.layout.rebate_selecte_activity);

		initView();
	}

	private void initView() {

		// Both transparent areas around the panel dismiss the picker through onClick.
		findViewById(R.id.trans_block_left).setOnClickListener(this);
		findViewById(R.id.trans_block_top).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
		viewPager.setOnPageChangeListener(this);

		// parent and child category lists travel together in one list
		ArrayList temp = new ArrayList();
		// The fragment reads index 0 as parents and index 1 as children, so the order of these two
		// adds must match.
		temp.add(cateList);
		temp.add(childCateList);
		Bundle bundle1 = new Bundle();
		bundle1.putParcelableArrayList("catelist", temp);
		bundle1.putBoolean("status", true);
		firstFragment = new RebateSelecteFragment();
		secondFragment = new RebateSelecteFragment();
		firstFragment.setArguments(bundle1);

		Bundle bundle2 = new Bundle();
		bundle2.putBoolean("status", false);
		secondFragment.setArguments(bundle2);

		// Both fragment instances are built here and handed to the adapter, so getItem returns
		// these same objects instead of creating new ones.
		MyPagerAdapter adapter = new MyPagerAdapter(
				getSupportFragmentManager(), firstFragment, secondFragment);
		viewPager.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rb1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.trans_block_top:
			// Cancelling sends no data, and overridePendingTransition is called after finish so
			// the transition applies to this exit.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.in_rebate_alpha,
					R.anim.out_lefttoright_rebate_select);
			break;
		case R.id.trans_block_left:
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.in_rebate_alpha,
					R.anim.out_lefttoright_rebate_select);
			break;
		}
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		private RebateSelecteFragment first, second;

		public MyPagerAdapter(FragmentManager fm, RebateSelecteFragment first,
				RebateSelecteFragment second) {
			super(fm);
			this.first = first;
			this.second = second;
		}

		@Override
		public int getCount() {
			// The pager reports one page, so only position 0 is requested, which is the fragment
			// holding the category lists.
			return 1;
		}

		@Override
		public Fragment getItem(int pos) {
			// Any position other than 0 or 1 yields null.
			Fragment fragment = null;
			switch (pos) {
			case 0:
				fragment = first;
				break;
			case 1:
				fragment = second;
				break;
			}
			return fragment;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		switch (position) {
		case 0:
			btn01.setChecked(true);

			break;
		case 1:
			btn02.setChecked(true);

			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void animator_moveX(TextView view, float prePosition,
			float currPosition) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "x",
				pre_position, current_position);
		animator.setDuration(0);
		animator.start();
	}

	@Override
	public void onBackPressed() {

		// Back cancels exactly like tapping outside the panel.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.in_rebate_alpha,
				R.anim.out_lefttoright_rebate_select);

	}

	/**
	 * Called for a child-grid tap: it returns result code 1 with the category stored as a
	 * Parcelable under "currcate".
	 */
	public void onSubmit(RebateBuyCate currCate) {
		Intent intent = new Intent();
		intent.putExtra("currcate", (Parcelable) currCate);
		setResult(1, intent);
		finish();
		overridePendingTransition(R.anim.in_rebate_alpha,
				R.anim.out_lefttoright_rebate_select);
	}

	/**
	 * Called for a parent-grid tap: it returns result code 2 with the category and its title, so
	 * the caller can tell which grid the pick came from by the code alone.
	 */
	public void onSubmit(RebateBuyCate currCate, String title) {
		Intent intent = new Intent();
		intent.putExtra("currcate", (Parcelable) currCate);
		intent.putExtra("title", title);
		setResult(2, intent);
		finish();
		overridePendingTransition(R.anim.in_rebate_alpha,
				R.anim.out_lefttoright_rebate_select);
	}

}
