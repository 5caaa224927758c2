/*
 * Shows the member-center screen. It fills in cached and freshly fetched account data, places an
 * experience arrow and label along the progress bar, shows the sign-in and new-message/new-order
 * badges, and routes taps to other screens. For a logged-in user, onCreate first renders the first
 * stored UserInfo row, if there is one, and then asks UserHelp for fresh data, which comes back
 * through onUseInfoSucess; guests get onNoLogin instead, and most of their taps lead to
 * Login_Activity. onResume and onRestart repeat the refreshes. State is shared through
 * MyApplication's preference store (sp) and database (db), and onUseInfoSucess overwrites both
 * with each result.
 */
package com.melnelor.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.ConsigneeInfo;
import com.melnelor.client.model.UserInfo;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.RedirectTipsDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心
 */
public class MemberCenter_Activity extends BaseActivity implements View.OnClickListener, UserHelp.UserInfoSucess {

	/**
	 * Tag handed to FRequestUtil.post together with the sign-status request.
	 */
	public static final String TAG = MemberCenter_Activity.class.getSimpleName();
	private ImageView img_return, img_user_icon;
	private TextView exp_text, collection_count, crash_count, jifenbao_count,
			canuse_count, total_count, user_name, message_count;
	private ImageView user_rank, message_point, order_point,arraw_img;
	/**
	 * Read once in onCreate from the stored login flag; onClick, onRestart and onResume all branch
	 * on this copy, so a login change is only seen after the activity is recreated.
	 */
	private boolean isLogin;
	private ProgressBar progressBar;
	private LinearLayout ll_left;
	private DisplayImageOptions imageOptions;
	/**
	 * Kept as a field rather than a local because the dialog's own button handlers dismiss it
	 * through this reference.
	 */
	Dialog_Logout logout;
	private RedirectTipsDialog dialog_phone;
	private ImageView iv_left, iv_right;
	private TextView title_text;
	private boolean isSignToday;
	/**
	 * Pixel widths measured by the pre-draw listeners in initView; addView uses them to clamp the
	 * arrow and label at the screen edges.
	 */
	private int exp_text_width,arraw_img_width;
	/**
	 * Readiness flags: exp_status and arraw_status turn true once those views are measured, and
	 * root_status once user data arrives. Whichever event sets the last of the three calls addView
	 * and clears all of them.
	 */
	private boolean root_status,exp_status,arraw_status;
	private String phone, consignee, qq, location, zip_code;
	/**
	 * Latest result from onUseInfoSucess and null before it. The income, jifenbao and integral
	 * rows read it on click, which is why those rows stay unclickable until it is set.
	 */
	private UserInfo mUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membercenter_activity);

		isLogin = MyApplication.sp.getIsLogin();
		initView();
		exp_status = false;
		arraw_status = false;
		root_status = false;

		// Avatar options: the default user icon shows while loading, and results are cached in
		// memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.home_user_icon)
				.build();

		if (isLogin) {
			// 新功能提示
			if(MyApplication.sp.getwyTip()){
				// The new-feature entry is shown only while its tip flag is set; chechWyHongbao
				// hides it again on resume once the flag is cleared.
				findViewById(R.id.layout_wy).setVisibility(View.VISIBLE);
				findViewById(R.id.wuyuan_line).setVisibility(View.VISIBLE);
			}
			setUserInformation();

			// 先显示本地缓存的用户信息，再从网络刷新
			if (MyApplication.db.findAll(UserInfo.class) != null && MyApplication.db.findAll(UserInfo.class).size() > 0) {
				// Showing the cached row gives the screen content at once. The third argument to
				// getUserInfo differs between the two paths: false when cached data was already
				// shown, true when none was.
				onUseInfoSucess(MyApplication.db.findAll(UserInfo.class).get(0));
				UserHelp.getUserInfo(context, this, false);
			} else {
				UserHelp.getUserInfo(context, this, true);
			}

			// The callback re-renders the avatar and name only when it reports a change.
			UserHelp.getUserAvatar(this, new UserHelp.UserAvatarSuccess() {
				@Override
				public void onUserAvatarSuccess(boolean changed) {
					if (changed)
						setUserInformation();
				}
			});

			updateUserMessage();
		} else {
			onNoLogin();
		}
	}

	/**
	 * Guest layout. Making the three amount rows clickable lets guest taps reach onClick's default
	 * branch, which opens Login_Activity. It also hides the new-feature entry, arrow, experience
	 * label and logout row, and puts a login prompt in the name field.
	 */
	private void onNoLogin() {
		findViewById(R.id.layout_income).setClickable(true);
		findViewById(R.id.layout_taobao).setClickable(true);
		findViewById(R.id.layout_integral).setClickable(true);
		findViewById(R.id.layout_wy).setVisibility(View.GONE);
		findViewById(R.id.wuyuan_line).setVisibility(View.GONE);

		arraw_img.setVisibility(View.INVISIBLE);
		exp_text.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.username)).setText("请登录");
		findViewById(R.id.layout_logout).setVisibility(View.GONE);
	}

	/**
	 * Refreshes the sign-in icon and copies the bound payee details from UserHelp (alipay, bank
	 * number, city, bank name, holder) into the preference store; no views change here apart from
	 * the sign icon.
	 */
	private void updateUserMessage() {
		// 签到
		initSignStatus();
		// 获取绑定支付宝
		UserHelp.getUserBankInfo(context, new UserHelp.UserBankInfoSucess() {
			@Override
			public void onUseBankInfoSucess(String bank_user, String bankname, String bank_city,
					String bank_num, String alipay_num) {
				MyApplication.sp.setAlipay(alipay_num);
				MyApplication.sp.setBankNum(bank_num);
				MyApplication.sp.setBankCity(bank_city);
				MyApplication.sp.setBankName(bankname);
				MyApplication.sp.setBankUser(bank_user);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	// 按经验进度定位箭头和经验文字
	private void addView(){
		// Runs only after all three readiness flags are set, so mUserInfo and both widths are
		// present. Integer.parseInt throws if either experience string is not an integer.
		float exp = Integer.parseInt(mUserInfo.getExp());
		float exp_next = Integer.parseInt(mUserInfo.getExp_next());
		LinearLayout.LayoutParams arrowParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The arrow sits at x = screenWidth*exp/exp_next, clamped to the screen. Example: screen
		// 1080, exp 300, exp_next 1000, arrow 40 px. Then x = 324, which is neither below 40 nor
		// above 1040, so the margin is 324 - 20 = 304.
		if((exp/exp_next)*MyApplication.screenWidth<arraw_img_width){
			arrowParams.setMargins(0, 0, 0, 0);
		}else if((exp/exp_next)*MyApplication.screenWidth>(MyApplication.screenWidth-arraw_img_width)) {
			arrowParams.setMargins(MyApplication.screenWidth-arraw_img_width, 0, 0, 0);
		}else{
			arrowParams.setMargins((int)(MyApplication.screenWidth*exp/exp_next)-arraw_img_width/2, 0, 0, 0);
		}
		arraw_img.setLayoutParams(arrowParams);
		LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The label centres on the same x, but its lower threshold is half its width. With the
		// numbers above and a 100 px label, 324 lies between 50 and 1030, so the margin is 274. An
		// x beyond 1030 pins the label at 980.
		if((MyApplication.screenWidth*exp/exp_next)<(exp_text_width/2)){
			textParams.setMargins(0, 0, 0, 0);
		}else if((MyApplication.screenWidth*exp/exp_next)>(MyApplication.screenWidth-exp_text_width/2)) {
			textParams.setMargins(MyApplication.screenWidth-exp_text_width, 0, 0, 0);
		}else{
			textParams.setMargins((int)(MyApplication.screenWidth*exp/exp_next)-exp_text_width/2, 0, 0, 0);
		}
		exp_text.setLayoutParams(textParams);
	}

	/**
	 * Posts the uid and version to the sign endpoint and reads the boolean "data" field. The
	 * result is cached in the preference store, the matching sign icon is chosen, and the icon is
	 * made clickable. initView leaves the icon unclickable, so on a network or JSON error it keeps
	 * its earlier image and clickability.
	 */
	private void initSignStatus() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MyApplication.sp.getUid());
		params.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE + "");
		FRequestUtil.post(TAG, "http://www.shop-app.example/MobileApi/todaySign", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response.toString());
					boolean isSign = json.getBoolean("data");
					isSignToday = isSign;
					MyApplication.sp.setIsSignToday(isSign);
					if (isSign) {
						iv_right.setImageDrawable(getResources().getDrawable(R.drawable.selector_sign2));
					} else {
						iv_right.setImageDrawable(getResources().getDrawable(R.drawable.selector_sign1));
					}
					iv_right.setClickable(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Volley", Volley.NETSTATE + "error");
			}
		}, -1);
	}

	/**
	 * Binds the views and wires click handling. The pre-draw listeners run before every draw and
	 * return true so drawing goes on. They are never removed, so each draw re-measures and sets
	 * its flag again, while addView runs again only after a new onUseInfoSucess sets root_status.
	 */
	private void initView() {
		exp_text= (TextView) findViewById(R.id.exp_text);
		arraw_img= (ImageView) findViewById(R.id.arrow_img);
		exp_text.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				exp_text_width = exp_text.getWidth();
				exp_status = true;
				if(arraw_status&&root_status) {
					addView();
					arraw_status = false;
					root_status = false;
					exp_status = false;
				}
				return true;
			}
		});
		arraw_img.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						arraw_img_width = arraw_img.getWidth();
						arraw_status = true;
						if(exp_status&&root_status){
							addView();
							arraw_status = false;
							root_status = false;
							exp_status = false;
						}
						return true;
					}
				});
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_left.setOnClickListener(this);
		img_user_icon = (ImageView) findViewById(R.id.img_user_icon);
		user_name = (TextView) findViewById(R.id.username);
		user_name.setText(MyApplication.sp.getName());
		img_user_icon.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		collection_count = (TextView) findViewById(R.id.collection_count);
		crash_count = (TextView) findViewById(R.id.crash_count);
		jifenbao_count = (TextView) findViewById(R.id.jifenbao_count);
		canuse_count = (TextView) findViewById(R.id.canuse_count);
		total_count = (TextView) findViewById(R.id.total_count);
		user_rank = (ImageView) findViewById(R.id.user_rank);
		message_count = (TextView) findViewById(R.id.message_count);
		message_point = (ImageView) findViewById(R.id.message_point);
		order_point = (ImageView) findViewById(R.id.order_point);
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.layout_collcetion).setOnClickListener(this);
		findViewById(R.id.layout_count).setOnClickListener(this);
		findViewById(R.id.layout_income).setOnClickListener(this);
		findViewById(R.id.layout_taobao).setOnClickListener(this);
		findViewById(R.id.layout_integral).setOnClickListener(this);
		findViewById(R.id.layout_order).setOnClickListener(this);
		findViewById(R.id.layout_account_payee).setOnClickListener(this);
		findViewById(R.id.layout_logout).setOnClickListener(this);
		findViewById(R.id.img_return).setOnClickListener(this);
		findViewById(R.id.layout_account).setOnClickListener(this);
		findViewById(R.id.layout_address).setOnClickListener(this);
		// setOnClickListener makes a view clickable, so these setClickable(false) calls must come
		// after it. They keep the three amount rows disabled until onUseInfoSucess (logged in) or
		// onNoLogin (guest) enables them.
		findViewById(R.id.layout_income).setClickable(false);
		findViewById(R.id.layout_taobao).setClickable(false);
		findViewById(R.id.layout_integral).setClickable(false);
		findViewById(R.id.layout_more).setOnClickListener(this);
		findViewById(R.id.layout_invite).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_wy).setOnClickListener(this);

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_back);
		title_text = (TextView) findViewById(R.id.tv_left);
		title_text.setText("会员中心");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// This local shadows the field. The icon starts from the cached sign flag and stays
		// unclickable until initSignStatus gets a response.
		boolean isSignToday = MyApplication.sp.getIsSignToday();
		if (isSignToday) {
			iv_right.setImageDrawable(getResources().getDrawable(R.drawable.selector_sign2));
		} else {
			iv_right.setImageDrawable(getResources().getDrawable(R.drawable.selector_sign1));
		}
		iv_right.setOnClickListener(this);
		iv_right.setClickable(false);
	}

	/**
	 * Reads the avatar URL and name from the preference store, so callers run it again after those
	 * stored values change.
	 */
	public void setUserInformation() {
		BitmapLoadConfig configture = new BitmapLoadConfig(false, true);
		MyApplication.imageLoader.displayImage(MyApplication.sp.getAvatar(), img_user_icon, imageOptions);
		user_name.setText(MyApplication.sp.getName());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isLogin) {
			setUserInformation();
			initSignStatus();
			updateUserMessage();

			// 获取用户信息
			UserHelp.getUserInfo(context, this, false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		checkHasNewMessage();
		checkHasNewOrder();
		chechWyHongbao();

		MobclickAgent.onResume(this);

		if (isLogin) {
			updateUserMessage();

			UserHelp.getUserAvatar(this, new UserHelp.UserAvatarSuccess() {
				@Override
				public void onUserAvatarSuccess(boolean changed) {
					if (changed)
						setUserInformation();
				}
			});
		}
	}

	/**
	 * Only hides the entry; showing it is left to onCreate.
	 */
	private void chechWyHongbao(){
		if(!MyApplication.sp.getwyTip()){
			findViewById(R.id.layout_wy).setVisibility(View.GONE);
			findViewById(R.id.wuyuan_line).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (isLogin) {
			switch (v.getId()) {
			case R.id.ll_left:
				finish();
				break;
			case R.id.iv_right:
				intent.setClass(this, Sign_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			case R.id.layout_address:
				intent.setClass(this, Address_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;

			// 个人信息
			case R.id.img_user_icon:
				intent.setClass(this, PersonalMessage_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 退出登录
			case R.id.layout_logout:
				logout = new Dialog_Logout(this, R.style.dialog_style);
				logout.show();
				break;
			// 收藏
			case R.id.layout_collcetion:
				intent.setClass(this, CollectionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 信息
			case R.id.layout_count:
				intent.setClass(this, Message_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 现金收入
			case R.id.layout_income:
				// mUserInfo is set here, because for logged-in users this row becomes clickable
				// only in onUseInfoSucess.
				intent.setClass(this, CashIncome_Activity.class);
				intent.putExtra("cash", mUserInfo.getCash());
				intent.putExtra("cash_to", mUserInfo.getCash_to());
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 淘宝集分宝
			case R.id.layout_taobao:
				intent.setClass(this, TaoBaoJFB_Activity.class);
				intent.putExtra("jifen", mUserInfo.getPoint_tb());
				intent.putExtra("jifen_to", mUserInfo.getPoint_tb_to());
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 可用积分
			case R.id.layout_integral:
				intent.setClass(this, AvailablePoints_Activity.class);
				intent.putExtra("point", mUserInfo.getPoint_site());
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 我的订单
			case R.id.layout_order:
				intent.setClass(this, MyOrdersActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			case R.id.layout_account:
				intent.setClass(this, AccountDetails_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 帐户（真实姓名，开户银行，银行卡号）
			case R.id.layout_account_payee:
				intent.setClass(this, AccountNumber_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			// 邀请墙
			case R.id.layout_invite:
				intent.setClass(this, Invitation_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			case R.id.layout_wy:
				startActivity(new Intent(context, WyhbActivity.class));
				break;
			case R.id.layout_phone:
				// The top-up page is opened in a web activity, with the user's uid added as a
				// query parameter.
				intent.setClass(context, TbRegWebActivity1.class);
				intent.putExtra("from", "充值中心");
				intent.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid="+MyApplication.sp.getUid());
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			case R.id.layout_more:
				intent.setClass(this, More_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			case R.id.img_return:
				intent.setClass(this, HelpDetail_Activity.class);
				intent.putExtra("id", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.ll_left:
				finish();
				break;
			case R.id.layout_phone:
				// A guest tapping top-up gets a choice dialog. State 0 opens the page in a general
				// web activity without logging in; state 1 goes to login with TO_CHONGZHI plus the
				// same page title and address, so login can lead on to it. Any other state only
				// closes the dialog.
				dialog_phone = new RedirectTipsDialog(this, new RedirectTipsDialog.RedirectTipsDialogListener() {
					
					@Override
					public void onClick(int state) {
						Intent intent=new Intent();
						switch (state) {
						case 0:
							intent.setClass(context, GloableWebActivity.class);
							intent.putExtra("from", "充值中心");
							intent.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid="+MyApplication.sp.getUid());
							startActivity(intent);
							overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
							break;
						case 1:
							intent.setClass(context, Login_Activity.class);
							intent.putExtra("rt", Login_Activity.TO_CHONGZHI);
							intent.putExtra("from", "充值中心");
							intent.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid="+MyApplication.sp.getUid());
							startActivity(intent);
							break;
						default:
							break;
						}
						dialog_phone.dismiss();
					}
				});
				dialog_phone.show();
				break;
			case R.id.layout_more:
				intent.setClass(this, More_Activity.class);
				startActivity(intent);
				break;
			case R.id.img_return:
				intent.setClass(this, HelpDetail_Activity.class);
				intent.putExtra("id", "1");
				startActivity(intent);
				break;
			default:
				// Every other tap from a guest asks them to log in first.
				intent.setClass(context, Login_Activity.class);
				intent.putExtra("rt", Login_Activity.TO_MEMBER);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case 0: {
			ConsigneeInfo info = (ConsigneeInfo) data.getSerializableExtra("data");
		}
			break;
		}
	}

	@Override
	public void onUseInfoSucess(UserInfo info) {
		MyApplication.db.deleteAll(UserInfo.class);
		MyApplication.db.save(info);
		mUserInfo=info;
		MyApplication.sp.setConsignee(info.getConsignee());
		MyApplication.sp.setLocation(info.getLocation());
		MyApplication.sp.setZipCode(info.getZip_code());
		MyApplication.sp.setQq(info.getQq());
		MyApplication.sp.setPhone(info.getPhone());
		progressBar.setMax(Integer.parseInt(info.getExp_next()));
		progressBar.setProgress(Integer.parseInt(info.getExp()));
		collection_count.setText(info.getCollection_count());
		crash_count.setText(info.getCash() + "元");
		crash_count.setTextSize(16F);
		jifenbao_count.setText(info.getPoint_tb() + "个");
		jifenbao_count.setTextSize(16F);
		canuse_count.setText(info.getPoint_site() + "分");
		MyApplication.sp.setJiFen((int) Double.parseDouble(info.getPoint_site()));
		MyApplication.sp.setJFB((int) Double.parseDouble(info.getPoint_tb()));
		MyApplication.sp.setMoney((int)Double.parseDouble(info.getCash()));
		total_count.setText(info.getCash_all());
		//等级
		String level = info.getLevel();
		// A level outside 1 to 4 leaves the previous rank image in place.
		if ("1".equals(level)) {
			user_rank.setImageResource(R.drawable.vip_1);
		} else if ("2".equals(level)) {
			user_rank.setImageResource(R.drawable.vip_2);
		} else if ("3".equals(level)) {
			user_rank.setImageResource(R.drawable.vip_3);
		} else if ("4".equals(level)) {
			user_rank.setImageResource(R.drawable.vip_4);
		}

		message_count.setText(info.getMessage_count());
		// Marks messages as new when the server count is above the stored one. Example: stored
		// "3", server "5" sets the flag, and the stored count then becomes "5", so a later result
		// of 5 does not raise it again.
		if (Integer.parseInt(info.getMessage_count()) > Integer.parseInt(MyApplication.sp.getMessageCount())) {
			MyApplication.sp.setIsMessageNew(true);
		}

		if (Integer.parseInt(info.getOrder_count()) > Integer.parseInt(MyApplication.sp.getOrderCount())) {
			MyApplication.sp.setIsOrderNew(true);
		}

		MyApplication.sp.setOrderCount(info.getOrder_count());
		MyApplication.sp.setMessageCount(info.getMessage_count());

		checkHasNewMessage();
		checkHasNewOrder();

		findViewById(R.id.layout_income).setClickable(true);
		findViewById(R.id.layout_taobao).setClickable(true);
		findViewById(R.id.layout_integral).setClickable(true);
		float exp = Integer.parseInt(mUserInfo.getExp());
		float exp_next = Integer.parseInt(mUserInfo.getExp_next());
		exp_text.setText(String.valueOf((int)exp) + "/" + String.valueOf((int)exp_next));
		exp_text.setTextColor(Color.WHITE);
		exp_text.setTextSize(11F);
		// Data half of the readiness check; if both widths were already measured, the arrow is
		// placed right away.
		root_status = true;
		if(arraw_status&&exp_status) {
			addView();
			arraw_status = false;
			root_status = false;
			exp_status = false;
		}
	}

	/**
	 * Makes the window 80% opaque with a dim amount of 0.3; setWindows sets both back to 1.
	 */
	public void setMyWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
	}

	public void setWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * The badge is visible only when the new flag is set, the stored count is not "0" and the user
	 * is logged in. A count of "0" clears the flag but leaves the badge's visibility unchanged
	 * during that call.
	 */
	public void checkHasNewMessage() {
		Log.i("message", "message::" + MyApplication.sp.getMessageCount());
		Log.i("message", "message::" + MyApplication.sp.getIsMessageNew());

		if (MyApplication.sp.getIsMessageNew()) {
			if (MyApplication.sp.getMessageCount().equals("0")) {
				MyApplication.sp.setIsMessageNew(false);
			} else if (MyApplication.sp.getIsLogin()) {
				message_point.setVisibility(View.VISIBLE);
			} else {
				message_point.setVisibility(View.INVISIBLE);
			}
		} else {
			message_point.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same rules as checkHasNewMessage, applied to the stored order count and order badge.
	 */
	public void checkHasNewOrder() {
		Log.i("message", "order::" + MyApplication.sp.getOrderCount());
		Log.i("message", "order::" + MyApplication.sp.getIsOrderNew());

		if (MyApplication.sp.getIsOrderNew()) {
			if (MyApplication.sp.getOrderCount().equals("0")) {
				MyApplication.sp.setIsOrderNew(false);
			} else if (MyApplication.sp.getIsLogin()) {
				order_point.setVisibility(View.VISIBLE);
			} else {
				order_point.setVisibility(View.INVISIBLE);
			}
		} else {
			order_point.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Logout confirmation dialog. Cancel only dismisses it. Confirm calls UserHelp.logout, sets
	 * result code 2 for the caller and finishes the activity. Casting mContext to this activity
	 * requires the dialog to be built with it, as onClick does.
	 */
	private class Dialog_Logout extends AlertDialog {

		private Context mContext;

		protected Dialog_Logout(Context context, int theme) {
			super(context, theme);
			this.mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_logout);

			findViewById(R.id.layout_cancel).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (logout.isShowing()) {
						logout.dismiss();
					}
				}
			});

			findViewById(R.id.layout_logout).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserHelp.logout(mContext);

					((MemberCenter_Activity) mContext).setResult(2);
					logout.dismiss();
					((MemberCenter_Activity) mContext).finish();
				}
			});
		}
	}

}
