/*
 * Runs the home screen. On creation it starts the NetWorkHelp service, turns push on or off from a
 * saved setting, and builds an auto-scrolling ad carousel: two fixed entries first, then ads
 * fetched through UserHelp. It also wires the tile grid, the title buttons and a drop-down menu to
 * open other screens. Targets that need a login open Login_Activity instead when the saved login
 * flag is false, passing an "rt" extra that names the screen to reach after login. The dot row in
 * pointGroup mirrors adsList and lastpointPosition, so updatePoint must run again each time the
 * list changes.
 */
package com.melnelor.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.AppConfig;
import com.melnelor.client.AppManager;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.ImagePagerAdapter;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.model.Ad;
import com.melnelor.client.server.AppUpgradeServer;
import com.melnelor.client.server.NetWorkHelp;
import com.melnelor.client.util.Hmac;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.AutoScrollViewPager;
import com.melnelor.client.view.ElasticScrollView;
import com.melnelor.client.view.RedirectTipsDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class MenuActivity extends BaseFragmentActivity implements
		View.OnClickListener, UserHelp.GetIndexAdSuccess,
		PopupWindow.OnDismissListener {

	private LinearLayout fuck1;

	private TextView tv_left;

	private ImageView iv_left;

	private ImageView iv_right;

	private ElasticScrollView ela_scrollview;

	private PopupWindow popWind;

	private AutoScrollViewPager autoPager;

	private LinearLayout main_layout1;

	/**
	 * This is the raw pager position, not reduced by list size. Wherever it picks a dot, it is
	 * reduced modulo adsList.size(). It starts at 0, so the first dot is selected at first.
	 */
	private LinearLayout pointGroup;
	/**
	 * 记录前一个点的位置
	 */
	private int lastpointPosition;
	private ImagePagerAdapter imagePagerAdapter;
	/**
	 * Carousel entries. Its size sets both the number of dots and the modulus used to map pager
	 * positions to dots.
	 */
	private ArrayList<Ad> adsList;

	private ImageView title_image;

	private PushAgent mPushAgent;

	private RedirectTipsDialog dialog;

	private Bitmap defaultBitmap;

	public static final String TAG = MenuActivity.class.getSimpleName();

	private ImageView dot;

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		// The service started here is stopped only by the exiting second back press in
		// onBackPressed.
		Intent i = new Intent(this, NetWorkHelp.class);
		startService(i);
		setContentView(R.layout.activity_main);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.home_user_icon);
		mPushAgent = MyApplication.getUmengPushAgent();
		mPushAgent.onAppStart();
		// Push delivery follows the saved message setting each time this screen is created.
		if (MyApplication.sp.getIsMessageOn()) {
			mPushAgent.enable();
		} else {
			mPushAgent.disable();
		}
		String.format(
				"enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		if (inState != null) {
			// The tab index saved under "current" is restored into shared application state.
			MyApplication.currentTab = inState.getInt("current");
		}

		// Order matters: initView assigns autoPager and pointGroup, which the carousel code below
		// uses. initPopupWindow must run before the title's left button can be clicked.
		initView();
		initPopupWindow();
		initHomeMenu();
		// The list is built anew here, replacing the one initView made. The two placeholder ads of
		// types 100 and 101 always lead it, so the carousel has pages before any fetch returns.
		adsList = new ArrayList<Ad>();
		Ad ad1 = new Ad();
		Ad ad2 = new Ad();
		ad1.setType(100);
		ad2.setType(101);
		adsList.add(ad1);
		adsList.add(ad2);
		imagePagerAdapter = new ImagePagerAdapter(context, adsList);
		imagePagerAdapter.setInfiniteLoop(true);
		autoPager.setInterval(5000);
		autoPager.startAutoScroll();
		// Returning true consumes every touch on the title layout, so those events stop there.
		findViewById(R.id.head_layout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		// updatePoint needs the adapter's list in place. initIndexAd then starts the fetch whose
		// result arrives in onGetIndexAdSuccess.
		autoPager.setAdapter(imagePagerAdapter);
		updatePoint();
		initIndexAd();
		autoPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						pointGroup.getChildAt(
								position % adsList.size())
								.setEnabled(true);
						pointGroup.getChildAt(
								lastpointPosition % adsList.size()).setEnabled(
								false);
						lastpointPosition = position;
					}
				});
		AppUpgradeServer.checkUpdataShowDialog(context, false, false);
		Hmac.getSign(this);
		// The first-use tip screen opens once; clearing the flag right after keeps it from showing
		// again.
		if (MyApplication.sp.getIsFirstShoot()) {
			Intent intent = new Intent(this, MenuTipActivity.class);
			startActivity(intent);
			MyApplication.sp.setIsFirstShoot(false);
		}

	}

	/**
	 * Builds the drop-down menu. Setting it focusable with a background drawable lets an outside
	 * touch or back dismiss it, which calls onDismiss.
	 */
	private void initPopupWindow() {

		View view = LayoutInflater.from(this).inflate(R.layout.pop_home_menu,
				null);

		// These sizes are replaced by WRAP_CONTENT a few lines below.
		popWind = new PopupWindow(view, view.getWidth(), view.getHeight());
		popWind.setOnDismissListener(this);

		popWind.setFocusable(true);

		popWind.setBackgroundDrawable(new BitmapDrawable());

		popWind.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWind.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		// One Intent is shared by the three item listeners. Each click sets the target class on it
		// before starting, choosing the login screen when the user is logged out.
		final Intent intent = new Intent();
		view.findViewById(R.id.home_qiandao).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (MyApplication.sp.getIsLogin()) {
							intent.setClass(context, Sign_Activity.class);
						} else {
							intent.putExtra("rt", Login_Activity.TO_SIGN);
							intent.setClass(context, Login_Activity.class);
						}
						startActivity(intent);
					}

				});
		view.findViewById(R.id.home_dingdan).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
						if (MyApplication.sp.getIsLogin()) {
							intent.setClass(context, MyOrdersActivity.class);
						} else {
							intent.putExtra("rt", Login_Activity.TO_MYDINGDAN);
							intent.setClass(context, Login_Activity.class);
						}
						startActivity(intent);
					}

				});
		view.findViewById(R.id.home_haoyou).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (MyApplication.sp.getIsLogin()) {
							intent.setClass(context, Invitation_Activity.class);
						} else {
							intent.putExtra("rt", Login_Activity.TO_YAOQING);
							intent.setClass(context, Login_Activity.class);
						}
						startActivity(intent);
					}

				});
	}

	/**
	 * The result comes back through onGetIndexAdSuccess on this activity.
	 */
	private void initIndexAd() {
		UserHelp.GetIndexAd(context, this);
	}

	private void initHomeMenu() {
		findViewById(R.id.home_layout_fan).setOnClickListener(this);
		findViewById(R.id.home_layout_tao).setOnClickListener(this);
		findViewById(R.id.home_layout_fanligou).setOnClickListener(this);
		findViewById(R.id.home_layout_juyouhui).setOnClickListener(this);
		findViewById(R.id.home_layout_my).setOnClickListener(this);
		findViewById(R.id.home_layout_chongzhi).setOnClickListener(this);
		findViewById(R.id.home_layout_more).setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {

		pointGroup = (LinearLayout) findViewById(R.id.point_layout);
		autoPager = (AutoScrollViewPager) findViewById(R.id.scrollview);
		findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.GONE);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_title_left);
		title_image = (ImageView) findViewById(R.id.title_image);
		title_image.setImageResource(R.drawable.logo);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.selector_search_click);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		// This list is thrown away when onCreate assigns a new one right after initView returns.
		adsList = new ArrayList<Ad>();

		dot = (ImageView) findViewById(R.id.iv_home_dot);

	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_left:// 菜单
			// The left title button toggles the menu, dropping it 15 px right of and 10 px below
			// the title layout.
			if (popWind.isShowing()) {
				popWind.dismiss();
			} else {
				popWind.showAsDropDown(findViewById(R.id.head_layout), 15, 10);
			}
			break;
		case R.id.home_layout_tao:// 购物
			// A logged-in user opens the shopping web page directly, with the uid appended as
			// unid. Otherwise a dialog offers state 0, which opens the same page anyway, or state
			// 1, which opens login with TO_TAOBAO and the same url. The dialog is closed after
			// either choice.
			if (MyApplication.sp.getIsLogin()) {
				intent.setClass(context, TaoWebActivity.class);
				intent.putExtra("back_flag", true);
				intent.putExtra("from", "购物");
				intent.putExtra("url",
						"http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid="
								+ MyApplication.sp.getUid());
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
			} else {
				dialog = new RedirectTipsDialog(this,
						new RedirectTipsDialog.RedirectTipsDialogListener() {

							@Override
							public void onClick(int state) {
								Intent intent = new Intent();
								switch (state) {
								case 0:
									intent.setClass(context,
											TaoWebActivity.class);
									intent.putExtra("back_flag", true);
									intent.putExtra("from", "购物");
									intent.putExtra(
											"url",
											"http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid="
													+ MyApplication.sp.getUid());
									startActivity(intent);
									overridePendingTransition(
											R.anim.in_righttoleft,
											R.anim.out_righttoleft);
									break;
								case 1:
									intent.setClass(context,
											Login_Activity.class);
									intent.putExtra("rt", Login_Activity.TO_TAOBAO);
									intent.putExtra("from", "购物");
									intent.putExtra(
											"url",
											"http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid="
													+ MyApplication.sp.getUid());
									startActivity(intent);
									break;
								}
								dialog.dismiss();
							}
						});
				dialog.show();
			}
			break;
		case R.id.home_layout_fanligou:// 返利购
			intent.setClass(this, RebateBuyFirstActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;
		case R.id.home_layout_juyouhui:// 聚优惠
			intent.setClass(this, JuyouhuiActivity.class);
			intent.putExtra("isMR", false);
			// The deals screen opens on the first id of AppConfig.JYHCID, with isMR false.
			intent.putExtra("gid", AppConfig.JYHCID[0]);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;
		case R.id.home_layout_my:// 我的
			intent.setClass(context, MemberCenter_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;
		case R.id.home_layout_chongzhi:// 充值
			if (MyApplication.sp.getIsLogin()) {
				intent.setClass(context, ConvertCategoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
			} else {
				intent.setClass(context, Login_Activity.class);
				intent.putExtra("rt", Login_Activity.TO_CONVERT);
				startActivity(intent);
			}
			break;
		case R.id.home_layout_fan:// 商城app
			intent.setClass(this, MallCategoryActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;
		case R.id.home_layout_more: //足迹
			if (MyApplication.sp.getIsLogin()) {
				intent.setClass(context, ZuJi_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
			} else {
				intent.setClass(context, Login_Activity.class);
				intent.putExtra("rt", Login_Activity.TO_RECENTLYVIEWED);
				startActivity(intent);
			}
			break;
		case R.id.iv_right:// 搜索
			intent.setClass(context, SearchList_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,
					R.anim.out_righttoleft);
			break;

		}
	}

	/**
	 * 设置window属性
	 */
	public void setMyWindows() {
		// Makes the window 60% opaque, sets the dim behind it to 0.5 and turns on blur behind.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		lp.dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setAttributes(lp);
	}

	/**
	 * Puts opacity and dim back to 1.0. It runs from onResume and whenever the menu is dismissed.
	 */
	public void setWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 1.0f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 0 means no recent back press; 1 means one happened within the last two seconds.
	 */
	private int mBackKeyPressedTimes = 0;

	public void onBackPressed() {
		// The first press shows a toast and starts a thread that resets the counter after 2000 ms.
		// The finally block resets it even if the sleep is interrupted. A second press inside that
		// window stops the service, exits through AppManager and then runs the default back
		// handling.
		if (mBackKeyPressedTimes == 0) {
			Toast.makeText(this, "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
			mBackKeyPressedTimes = 1;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mBackKeyPressedTimes = 0;
					}
				}
			}.start();
		} else {
			Intent i = new Intent(this, NetWorkHelp.class);
			stopService(i);
			AppManager.getAppManager().AppExit(getApplicationContext());
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDot();
		setWindows();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Closes a menu that was left open when another screen was started from it.
		if (popWind.isShowing()) {
			popWind.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	Bitmap bitmap;

	@Override
	public void onGetIndexAdSuccess(ArrayList<Ad> adList) {
		// Fetched ads are appended after the two fixed entries, and then the dots are made anew,
		// one per list entry.
		adsList.addAll(adList);
		imagePagerAdapter.notifyDataSetChanged();
		updatePoint();

	}

	@Override
	public void onDismiss() {
		setWindows();
	}

	/**
	 * 初始化指示点
	 */
	public void updatePoint() {
		// If adsList is empty, the loop body never runs, so no modulo by zero takes place.
		pointGroup.removeAllViews();
		for (int i = 0; i < adsList.size(); i++) {
			// 生成一个指示点
			ImageView point = new ImageView(this);

			// 设置指示点宽高
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					28, 15);

			params.leftMargin = 12;
			params.rightMargin = 12;
			params.bottomMargin = 10;
			point.setLayoutParams(params);

			// 设置背景，根据点的被选中取消选中更改该点的背景
			point.setBackgroundResource(R.drawable.home_point_bg);

			// 初始时，将第一个点设置为被选中
			if (i == lastpointPosition % adsList.size()) {
				// The enabled state picks the selected look from home_point_bg. Only the dot of the
				// page shown starts selected (page 0 at first).
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}

			pointGroup.addView(point);
		}
	}

	public void refreshDot() {
		// The dot shows only when both a new trace and a login are recorded. INVISIBLE keeps its
		// layout space when hidden.
		if (MyApplication.sp.getHasNewTrace() && MyApplication.sp.getIsLogin()) {
			dot.setVisibility(View.VISIBLE);
		} else {
			dot.setVisibility(View.INVISIBLE);
		}
	}

}
