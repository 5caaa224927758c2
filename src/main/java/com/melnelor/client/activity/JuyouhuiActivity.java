/*
 * Shows a set of swipeable fragment pages from JuyouhuiFragmentAdapter under a TabPageIndicator
 * tab strip, plus a drop-down popup of ten menu items that jump straight to a page. onCreate takes
 * an optional "gid" extra, matches it against AppConfig.JYHCID to pick the starting page, then
 * copies the pager's current page into selectPos so refreshBackaground can highlight the matching
 * menu item. A menu tap moves selectPos into selectLastPos, changes page, closes the popup and
 * restyles just the old and new items. Opening the popup dims the window, and onDismiss undoes
 * that. Page visits are reported to MobclickAgent from onResume and onPause.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelor.client.AppConfig;
import com.melnelor.client.R;
import com.melnelor.client.adapter.JuyouhuiFragmentAdapter;
import com.melnelor.client.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class JuyouhuiActivity extends BaseFragmentActivity implements
		View.OnClickListener, PopupWindow.OnDismissListener {

	public final String TAG = "JuyouhuiActivity";

	/**
	 * Built once in initPopWindow and then shared by onClick, onRestart and onDismiss, so it must
	 * exist before any of those run.
	 */
	private PopupWindow popWind;

	/**
	 * Menu item views, where item n stands for pager page n and for the value n held in selectPos
	 * or selectLastPos.
	 */
	private TextView most_menu_item0;
	private TextView most_menu_item1;
	private TextView most_menu_item2;
	private TextView most_menu_item3;
	private TextView most_menu_item4;
	private TextView most_menu_item5;
	private TextView most_menu_item6;
	private TextView most_menu_item7;
	private TextView most_menu_item8;
	private TextView most_menu_item9;
	/**
	 * selectPos is the index of the highlighted menu item; selectLastPos is the item highlighted
	 * before it, with -1 meaning none, which the first switch in refreshBackaground skips.
	 */
	private int selectPos;
	private int selectLastPos;

	private ViewPager mPager;
	private TabPageIndicator indicator;
	/**
	 * Starts as the first configured id and is replaced in onCreate when the launching intent
	 * carries a "gid" extra.
	 */
	private String gid = AppConfig.JYHCID[0];// 默认第一个
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juyouhui_activity);

		String extraGid = getIntent().getStringExtra("gid"); // 获取GID
		// Without a "gid" extra the default first id stays in place.
		if (extraGid != null) {
			gid = extraGid;
		}

		// Order matters: initMainView must create mPager before initFirst uses it, and
		// initPopWindow must assign the menu TextViews before refreshBackaground styles them.
		initTitleView();
		initMainView();
		initPopWindow();
		initFirst();

		// Read after initFirst so that it reflects the chosen page; for example, gid equal to
		// JYHCID[3] puts the pager on page 3, which highlights item 3, and selectLastPos of -1
		// resets nothing.
		selectPos = mPager.getCurrentItem();
		selectLastPos = -1;
		refreshBackaground();
	}

	/**
	 * 初始化弹框
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.menu_mostrebate, null);
		// The inflated view has not been laid out yet, so the sizes passed here are only
		// provisional; the real width and height are set further down.
		popWind = new PopupWindow(view, view.getWidth(), view.getHeight());
		popWind.setOnDismissListener(this);
		// 设置菜单可以获得焦点
		popWind.setFocusable(true);
		// 设置动画
		popWind.setAnimationStyle(R.style.PopupAnimation);
		// 设置背景
		popWind.setBackgroundDrawable(new BitmapDrawable());

		// The popup spans the full screen width and is only as tall as its content.
		popWind.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWind.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		most_menu_item0 = (TextView) view.findViewById(R.id.most_menu_item0);
		most_menu_item1 = (TextView) view.findViewById(R.id.most_menu_item1);
		most_menu_item2 = (TextView) view.findViewById(R.id.most_menu_item2);
		most_menu_item3 = (TextView) view.findViewById(R.id.most_menu_item3);
		most_menu_item4 = (TextView) view.findViewById(R.id.most_menu_item4);
		most_menu_item5 = (TextView) view.findViewById(R.id.most_menu_item5);
		most_menu_item6 = (TextView) view.findViewById(R.id.most_menu_item6);
		most_menu_item7 = (TextView) view.findViewById(R.id.most_menu_item7);
		most_menu_item8 = (TextView) view.findViewById(R.id.most_menu_item8);
		most_menu_item9 = (TextView) view.findViewById(R.id.most_menu_item9);

		// Each item sends its clicks to onClick, which tells them apart by view id.
		view.findViewById(R.id.most_menu_item0).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item1).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item2).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item3).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item4).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item5).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item6).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item7).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item8).setOnClickListener(this);
		view.findViewById(R.id.most_menu_item9).setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Closes a popup left open when the activity comes back to the foreground; dismiss also
		// fires onDismiss, which restores the window's normal look.
		if (popWind.isShowing()) {
			popWind.dismiss();
		}
	}

	/**
	 * 设置阴影效果
	 */
	public void setMyWindows() {
		// Lowers the alpha of the whole activity window to 0.6 and the dim amount to 0.5, and adds
		// the blur-behind flag while the popup is open.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.6f; // 透明度
		lp.dimAmount = 0.5f; // 黑暗度
		this.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		this.getWindow().setAttributes(lp);
	}

	/**
	 * 普通状态
	 */
	public void setWindows() {
		// Puts alpha and dim back to 1.0; the blur flag added by setMyWindows is not cleared here.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 1.0f;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * 初始化默认显示项
	 */
	private void initFirst() {
		// Checks every entry without stopping early, so if several entries equal gid the last one
		// wins; if none match, the pager stays on its first page.
		for (int i = 0; i < AppConfig.JYHCID.length; i++) {
			if (gid.equals(AppConfig.JYHCID[i])) {
				mPager.setCurrentItem(i);
			}
		}
	}

	/**
	 * 初始化主界面的分页
	 */
	private void initMainView() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(new JuyouhuiFragmentAdapter(getSupportFragmentManager()));
		// Keeps two pages on each side of the current one alive, so nearby pages are not rebuilt
		// during swipes.
		mPager.setOffscreenPageLimit(2);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		// The "more" icon opens and closes the page menu popup.
		findViewById(R.id.iv_more).setOnClickListener(this);
	}

	/**
	 * 初始化标题
	 */
	private void initTitleView() {
		((TextView) this.findViewById(R.id.tv_left)).setText("特价专享");
		// The right title button is hidden here, so its click case, which opens
		// JuyouhuiTomorrowActivity, can only fire if the view is made visible again.
		findViewById(R.id.ll_right).setVisibility(View.GONE);
		findViewById(R.id.ll_right).setOnClickListener(this);
		((ImageView) this.findViewById(R.id.iv_right))
				.setImageResource(R.drawable.selector_btn_ju_yu);
		findViewById(R.id.ll_left).setOnClickListener(this);
		((ImageView) this.findViewById(R.id.iv_left))
				.setImageResource(R.drawable.selector_btn_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left: {
			finish();
			break;
		}
		case R.id.ll_right: {
			startActivity(new Intent(context, JuyouhuiTomorrowActivity.class));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		}
		case R.id.iv_more: {
			// Works as a toggle: a second tap closes the popup, and dismiss also triggers
			// onDismiss, which restores the window a second time.
			if (popWind.isShowing()) {
				popWind.dismiss();
				setWindows();
			} else {
				// Drops the popup directly under the tab strip with no offset.
				popWind.showAsDropDown(findViewById(R.id.indicator), 0, 0);
				setMyWindows();
			}
			break;
		}
		// Each menu case follows the same order: save the old index, set the new one, move the
		// pager, close the popup, then restyle. For example, with selectPos 2, tapping item 5
		// gives selectLastPos 2 and selectPos 5, and item 2 is reset while item 5 is highlighted.
		case R.id.most_menu_item0: {
			selectLastPos = selectPos;
			selectPos = 0;
			mPager.setCurrentItem(0);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item1: {
			selectLastPos = selectPos;
			selectPos = 1;
			mPager.setCurrentItem(1);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item2: {
			selectLastPos = selectPos;
			selectPos = 2;
			mPager.setCurrentItem(2);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item3: {
			selectLastPos = selectPos;
			selectPos = 3;
			mPager.setCurrentItem(3);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item4: {
			selectLastPos = selectPos;
			selectPos = 4;
			mPager.setCurrentItem(4);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item5: {
			selectLastPos = selectPos;
			selectPos = 5;
			mPager.setCurrentItem(5);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item6: {
			selectLastPos = selectPos;
			selectPos = 6;
			mPager.setCurrentItem(6);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item7: {
			selectLastPos = selectPos;
			selectPos = 7;
			mPager.setCurrentItem(7);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item8: {
			selectLastPos = selectPos;
			selectPos = 8;
			mPager.setCurrentItem(8);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		case R.id.most_menu_item9: {
			selectLastPos = selectPos;
			selectPos = 9;
			mPager.setCurrentItem(9);
			popWind.dismiss();
			refreshBackaground();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 刷新背景和字体颜色
	 */
	private void refreshBackaground() {
		// Resets the previous item to the normal selector background and menu text color; -1 or
		// any value outside 0 to 9 matches no case.
		switch (selectLastPos) {
		case 0:
			most_menu_item0.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			most_menu_item0.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			break;
		case 1:
			most_menu_item1.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 2:
			most_menu_item2.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 3:
			most_menu_item3.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 4:
			most_menu_item4.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 5:
			most_menu_item5.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item5.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 6:
			most_menu_item6.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item6.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 7:
			most_menu_item7.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item7.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 8:
			most_menu_item8.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item8.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		case 9:
			most_menu_item9.setTextColor(getResources().getColor(
					R.color.common_menu_text));
			most_menu_item9.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_more_menu));
			break;
		default:
			break;
		}
		// Highlights the current item with white text and the clicked shape. This runs after the
		// reset, so tapping the item that is already selected (last and current both 3) resets it
		// and then highlights it again, and it stays highlighted.
		switch (selectPos) {
		case 0:
			most_menu_item0
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item0.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 1:
			most_menu_item1
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 2:
			most_menu_item2
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 3:
			most_menu_item3
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 4:
			most_menu_item4
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 5:
			most_menu_item5
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item5.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 6:
			most_menu_item6
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item6.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 7:
			most_menu_item7
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item7.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 8:
			most_menu_item8
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item8.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		case 9:
			most_menu_item9
					.setTextColor(getResources().getColor(R.color.white));
			most_menu_item9.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_menu_clicked));
			break;
		default:
			break;
		}
	}

	//PV
	@Override
	protected void onResume() {
		super.onResume();
		// Reports page visits to the analytics agent; each onResume call here is paired with
		// onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDismiss() {
		// Runs however the popup closes, whether by menu tap, outside touch, the back key or
		// onRestart, so the window is never left dimmed.
		setWindows();
	}

}
