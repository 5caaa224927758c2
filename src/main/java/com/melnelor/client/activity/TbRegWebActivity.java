/*
 * Hosts a WebView that opens a shopping page from the intent's url, or, when started from the
 * footprint list, a link resolved from item_id through UserHelp.getTBKUrl. The WebViewClient
 * classifies each navigated URL with TBKURLUtil; detail pages record a footprint via
 * UserHelp.AddTrace, reveal the open-in-client entry of the overflow popup and, once per install,
 * show a tip screen over a dimmed window. onAddTraceBack receives the trace result and lights the
 * new-footprint dot. The back key walks WebView history but stops at firstUrl, the rebate detail
 * page first reached.
 */
package com.melnelor.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.util.UserHelp;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class TbRegWebActivity extends BaseActivity implements View.OnClickListener,
		UserHelp.AddTraceListener {
	private ProgressBar bar;
	private int loadState;
	private static final int STATE_LOADING = 0;
	private static final int STATE_FINISH = 1;

	private String url, from, item_id, defaultUrl, currUrl;
	/**
	 * Set on the first page start and not read elsewhere in this class.
	 */
	private boolean startFlag;
	/**
	 * Set only when leaving through the back key, so a detail page reached during that exit does
	 * not open the tip screen.
	 */
	private boolean gotoFlag;
	/**
	 * Becomes true once a rebate final detail URL has loaded; from then on any later detail URL
	 * triggers footprint recording.
	 */
	private boolean firstCurrUrl;

	private int backstep;
	protected WebView mWebView;
	private Context mContext;
	private LinearLayout no_net, tb_client;
	private PopupWindow popWind;
	private View popView;
	private Animation anim;
	/**
	 * Back navigation stops at this URL; it is overwritten by each rebate final detail URL seen.
	 */
	private String firstUrl;
	private ImageView dot, more, iv_left, iv_right;
	private final int COUNT = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.globlewebview_activity);
		from = getIntent().getStringExtra("from");
		url = getIntent().getStringExtra("url");
		defaultUrl = "http://www.shop-app.example";
		loadState = STATE_LOADING;
		this.initPopWind();
		this.initView();
	}

	private void initPopWind() {
		popView = LayoutInflater.from(context).inflate(R.layout.pop_taobao,
				null);
		tb_client = (LinearLayout) popView.findViewById(R.id.ng_tb);
		tb_client.setOnClickListener(this);
		tb_client.setVisibility(View.GONE);
		popView.findViewById(R.id.ng_like).setVisibility(View.GONE);
		popView.findViewById(R.id.ng_share).setVisibility(View.GONE);
		popView.findViewById(R.id.ng_refresh).setOnClickListener(this);
		// The view has not been laid out yet, so these initial sizes are replaced by WRAP_CONTENT
		// just below.
		popWind = new PopupWindow(popView, popView.getWidth(),
				popView.getHeight());
		popWind.setFocusable(true);
		// A background drawable is needed for the focusable popup to close on outside touches and
		// the back key.
		popWind.setBackgroundDrawable(new BitmapDrawable());
		popWind.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWind.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full window opacity whenever the popup closes.
				setWindows();
			}
		});
	}

	// 初始化
	private void initView() {
		findViewById(R.id.ll_left).setOnClickListener(this);
		no_net = (LinearLayout) findViewById(R.id.no_net);
		no_net.setOnClickListener(this);
			
		currUrl = url;
		more = (ImageView) findViewById(R.id.iv_right_0);
		more.setOnClickListener(this);
		more.setImageResource(R.drawable.selector_btn_more_hei);
		
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);

		findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		((TextView) findViewById(R.id.tv_loading_tips)).setText("");
		
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		dot = (ImageView) findViewById(R.id.iv_dot);
		// Onresume repeats this check but also requires a login.
		if (MyApplication.sp.getHasNewTrace()) {
			dot.setVisibility(View.VISIBLE);
		} else {
			dot.setVisibility(View.INVISIBLE);
		}
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_cha_hei);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.selector_btn_zuji_hei);
		iv_right.setOnClickListener(this);
		if (from != null) {
			((TextView) findViewById(R.id.tv_left)).setText(from);
		} else {
			((TextView) findViewById(R.id.tv_left)).setText("保鲜期");
		}
		
		bar = (ProgressBar) findViewById(R.id.bar);
		bar.setMax(100);
		
		mWebView = (WebView) findViewById(R.id.mwebview);
		mWebView.setVisibility(View.VISIBLE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
	
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
				if (newProgress == 100)
					bar.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The open-in-client entry is hidden on every navigation and shown again only by
				// onReachTBDetail.
				tb_client.setVisibility(View.GONE);
				if (MyApplication.netState == -1) {
					no_net.setVisibility(View.VISIBLE);
					// Every path returns false, so the WebView always loads the URL itself; this
					// method only observes navigations.
					return false;
				} else {
					int type = TBKURLUtil.getType(url);
					currUrl = url;
					if (firstCurrUrl && (type == TBKURLUtil.TB_ORI_DETAIL_URL || type == TBKURLUtil.TM_ORI_DETAIL_URL
							|| type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL
							|| type == TBKURLUtil.JUHUASUAN_DETAIL_URL)) {
						Pattern p = Pattern.compile("(\\w+)=([^&]+)");
						Matcher m = p.matcher(url);
						while (m.find()) {
							if (m.group(1).equals("id")) {
								if (type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TB_ORI_DETAIL_URL) {
									UserHelp.AddTrace(TbRegWebActivity.this.context, "0_" + m.group(2), (TbRegWebActivity) TbRegWebActivity.this.context);
								} else {
									UserHelp.AddTrace(TbRegWebActivity.this.context, "999_" + m.group(2), (TbRegWebActivity) TbRegWebActivity.this.context);
								}
								onReachTBDetail();
								return false;
							}
						}
					}
					// Reached only when the footprint branch above did not return early.
					if (type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL) {
						findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
						loadState = STATE_FINISH;
						firstUrl = url;
						if (!firstCurrUrl) {
							firstUrl = url;
							firstCurrUrl = true;
						}
						
						onReachTBDetail();
					} 
				}
				return false;
			}

			// Shows the client entry only if TBKURLUtil detects the Taobao app. The tip screen
			// appears once: the stored first-detail flag is cleared right after it is launched.
			public void onReachTBDetail() {
				if (TBKURLUtil.detecTBClient(TbRegWebActivity.this.context))
					tb_client.setVisibility(View.VISIBLE);
				if (!gotoFlag && MyApplication.sp.getIsFirstDetail()) {
					// Dims this window so it shows behind the tip activity; onResume undoes it on
					// return.
					setMyWindows();
					startActivity(new Intent(context,DetailTipActivity.class));
					overridePendingTransition(R.anim.in_bottomtotop, R.anim.noanim);
					MyApplication.sp.setIsFirstDetail(false);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (MyApplication.netState == -1) {
					no_net.setVisibility(View.VISIBLE);
				}
				if (!startFlag) {
					startFlag = true;
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			}
		});
		// Footprint entries carry an item id instead of a URL, so the page loads only after
		// getTBKUrl returns a click URL, which also becomes currUrl for retries and the client
		// hand-off.
		if ("zuji".equals(from)) {
			((TextView) findViewById(R.id.tv_left)).setText("购物");
			item_id = getIntent().getStringExtra("item_id");
			UserHelp.getTBKUrl(context, item_id, new UserHelp.getTBKUrlSuccess() {

				@Override
				public void onGetTBKUrlSuccess(String click_url) {
					Log.i("zujijuyouhui", click_url);
					currUrl = click_url;
					mWebView.loadUrl(click_url);
				}
			});
		} else {
			mWebView.loadUrl(url);
		}
	}

	public void setMyWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Lowers window opacity to 0.6 and enables blur behind; setWindows sets alpha and dim back
		// to 1.
		lp.alpha = 0.6f;
		lp.dimAmount = 0.5f;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setAttributes(lp);
	}

	public void setWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1.0f;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onResume() {
		setWindows();
		super.onResume();
		if (MyApplication.sp.getHasNewTrace() && MyApplication.sp.getIsLogin()) {
			dot.setVisibility(View.VISIBLE);
		} else {
			dot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// History is unwound one step at a time until the WebView reaches firstUrl; from there
			// back closes the activity.
			if (mWebView.canGoBack() && !mWebView.getUrl().equals(firstUrl)) {
				mWebView.goBackOrForward(-1);
			} else {
				gotoFlag = true;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		// The footprint list needs a login; otherwise the login screen opens with
		// TO_RECENTLYVIEWED as its return target.
		case R.id.iv_right:
			Intent intent = new Intent();
			if (MyApplication.sp.getIsLogin()) {
				intent.setClass(context, ZuJi_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			} else {
				intent.setClass(context,Login_Activity.class);
				intent.putExtra("rt", Login_Activity.TO_RECENTLYVIEWED);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}
			break;
		case R.id.iv_right_0:
			// Anchors the popup below the title bar, shifted right by the screen width minus the
			// popup's width.
			popWind.showAsDropDown(findViewById(R.id.title),
					MyApplication.screenWidth - popWind.getWidth(), 0);
			break;
			
		case R.id.no_net:
			// Retries currUrl, the last navigated or resolved URL, rather than the intent's url.
			mWebView.loadUrl(currUrl);
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			no_net.setVisibility(View.INVISIBLE);
			break;
		case R.id.ng_tb:
			popWind.dismiss();
			String clientUrl = currUrl.replaceFirst("^https?", "taobao");
			Intent clientIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse(clientUrl));
			startActivity(clientIntent);
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ng_refresh:
			mWebView.reload();
			popWind.dismiss();
			break;
		}
	}

	/**
	 * Sends a blocking HEAD request and returns its status code, or -1 if the request throws
	 * IOException.
	 */
	private int getRespStatus(String url) {
		int status = -1;
		try {
			HttpHead request = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			status = response.getStatusLine().getStatusCode();
		} catch (IOException e) {

		}
		return status;
	}

	@Override
	public void onAddTraceBack(boolean status) {
		// Only a successful trace for a logged-in user sets the stored new-footprint flag and
		// shows the dot.
		if (status && MyApplication.sp.getIsLogin()) {
			MyApplication.sp.setHasNewTrace(true);
			dot.setVisibility(View.VISIBLE);
		}
	}
}
