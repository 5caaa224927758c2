/*
 * Shows a web page in a WebView under a toolbar with a back button, a footprint button, a dot
 * marking new traces and a hidden button that reopens the current detail page in a client app.
 * Each navigation passes through the WebViewClient: for the detail URL types that TBKURLUtil
 * recognizes it stores the page in currUrl, may show the client button and a one-time tip screen,
 * and adds a trace keyed by the page's id parameter. The trace callback, onResume and back
 * navigation keep the dot in step with the stored new-trace flag. The load callbacks and
 * MyApplication.netState toggle a progress bar, a loading layout and a no-network panel.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

public class TbRegWebActivity1 extends BaseActivity implements
		View.OnClickListener, UserHelp.AddTraceListener {
	private ImageView dot, tb_client;
	/**
	 * Set to STATE_LOADING on create and on each page start, and to STATE_FINISH on each page
	 * finish; the shown code only writes it.
	 */
	private int loadState;
	protected WebView mWebView;
	private String url;
	/**
	 * The client button becomes visible only after currUrl has been set to a detail URL, so its
	 * click has a non-null string whenever it can be tapped.
	 */
	private String currUrl;
	private String defaultUrl;
	private String from; //显示内容from到达页面的哪个地方
	private LinearLayout no_net;
	private final static int STATE_LOADING = 0;
	private final static int STATE_FINISH = 1;
	private Animation anim;
	private ProgressBar bar;
	private ImageView iv_right;
	/**
	 * Set only when the back key finishes the activity; it stops the first-detail tip from opening
	 * after that point.
	 */
	private boolean gotoFlag;
	/**
	 * When true the left icon uses the back-home drawable instead of the plain back drawable.
	 */
	private boolean back_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.globlewebview_activity1);

		// May be null; the left label then falls back to the fixed home text.
		from = getIntent().getStringExtra("from");
		url = getIntent().getStringExtra("url");
		currUrl = url;
		back_flag = getIntent().getBooleanExtra("back_flag", false);
		defaultUrl = "http://www.webapp.example";
		loadState = STATE_LOADING;
		initView();
	}

	private void initView() {

		no_net = (LinearLayout) findViewById(R.id.no_net);
		no_net.setOnClickListener(this);

		dot = (ImageView) findViewById(R.id.iv_dot);
		
		// The linear interpolator runs the loading animation at an even rate, without easing at
		// its start or end.
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		((TextView) findViewById(R.id.tv_loading_tips)).setText("");
		anim = AnimationUtils.loadAnimation(this, R.anim.loading_dialog);

		findViewById(R.id.ll_left).setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.selector_btn_zuji);
		
		tb_client = (ImageView) findViewById(R.id.iv_right_0);
		tb_client.setOnClickListener(this);
		tb_client.setImageResource(R.drawable.selector_btn_tb_client);
		// Starts hidden; only onReachTBDetail shows it, and back navigation inside the WebView
		// hides it again.
		tb_client.setVisibility(View.INVISIBLE);
		
		if(MyApplication.sp.getHasNewTrace())
			dot.setVisibility(View.VISIBLE);
		else dot.setVisibility(View.INVISIBLE);
		
		iv_right.setOnClickListener(this);
		if (back_flag)
			((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back_home);
		else ((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		
		if (from != null)
			((TextView) findViewById(R.id.tv_left)).setText(from);
		else
		((TextView) findViewById(R.id.tv_left)).setText("首页");

		mWebView = (WebView) findViewById(R.id.mwebview);
		mWebView.setVisibility(View.VISIBLE);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setAppCacheEnabled(true);
		bar = (ProgressBar) findViewById(R.id.bar);
		bar.setMax(100);
		
		// Progress runs 0 to 100; an update of 37 shows the bar at 37 percent, and only an update
		// of 100 hides it.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A netState of -1 means no network: the panel is shown and detail handling is
				// skipped, yet the WebView still loads the URL because false is returned.
				if (MyApplication.netState == -1)
					no_net.setVisibility(View.VISIBLE);
					else {
						if (MyApplication.sp.getHasNewTrace())
							dot.setVisibility(View.VISIBLE);
						else dot.setVisibility(View.INVISIBLE);
						int type = TBKURLUtil.getType(url);
						if (type == TBKURLUtil.TB_ORI_DETAIL_URL || type == TBKURLUtil.TM_ORI_DETAIL_URL
								|| type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL
								|| type == TBKURLUtil.JUHUASUAN_DETAIL_URL) {
							// currUrl changes only here, for URL types 1 to 5, so the retry and
							// client buttons act on the last such page, or on the intent URL (the
							// retry on the default URL without one) before any.
							currUrl = url;
							onReachTBDetail();
							// record a trace for the first "id" query parameter
							Pattern p = Pattern.compile("(\\w+)=([^&]+)");
						       Matcher m = p.matcher(url);    
						       // For "a?spm=x&id=123&k=1" the matches are spm=x, then id=123, so
						       // the loop stops with the trace key "0_123" for the two TB types or
						       // "999_123" for the others; a name like "uid" does not count, since
						       // group 1 must equal "id" exactly.
						       while (m.find()) {
						           if (m.group(1).equals("id")) {
						        	   if (type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TB_ORI_DETAIL_URL)
										 UserHelp.AddTrace(context, "0_" + m.group(2), (TbRegWebActivity1) context);   
						        	   else
										 UserHelp.AddTrace(context, "999_" + m.group(2), (TbRegWebActivity1) context);
						        	   break;
						           }
						       }
						}
					}
					// False lets the WebView load the URL itself rather than handing it elsewhere.
					return false;
			}

			// The tip opens only while the stored first-detail flag is true and the activity is
			// not finishing by the back key; the flag is then cleared so it opens once.
			public void onReachTBDetail() {
				if (TBKURLUtil.detecTBClient(context))
					tb_client.setVisibility(View.VISIBLE);
				if (MyApplication.sp.getIsFirstDetail() && !gotoFlag) {
					// Dims and blurs this window behind the tip; onResume calls setWindows to
					// restore full opacity on return.
					setMyWindows();
					startActivity(new Intent(context, DetailTipActivity.class));
					overridePendingTransition(R.anim.in_bottomtotop, R.anim.noanim);
					MyApplication.sp.setIsFirstDetail(false);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadState = STATE_LOADING;
				if (MyApplication.netState == -1)
				no_net.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Also hides the loading layout; the no-network retry makes it visible again until
				// the next page finishes.
				bar.setVisibility(View.GONE);
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				loadState = STATE_FINISH;
			}
		});
		
		// A null intent URL falls back to the default page.
		if (url != null)
			mWebView.loadUrl(url);
		else mWebView.loadUrl(defaultUrl);
	}

	public void setMyWindows(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0.6 makes the window 60 percent opaque while the tip is in front.
		lp.alpha = 0.6f; // 0.0-1.0
		lp.dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setAttributes(lp);
	}

	public void setWindows(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 1 restores a fully opaque window.
		lp.alpha = 1f; // 0.0-1.0
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 返回键：网页可后退时后退，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Steps one page back inside the WebView; the client button is hidden because the
			// earlier page may not be a detail page, while currUrl keeps its value.
			if (mWebView.canGoBack()) {
				tb_client.setVisibility(View.INVISIBLE );
				if(MyApplication.sp.getHasNewTrace())
					dot.setVisibility(View.VISIBLE);
				else dot.setVisibility(View.INVISIBLE);
				mWebView.goBackOrForward(-1);
			} else {
				// Marks the activity as finishing so a detail URL reached afterwards does not open
				// the tip.
				gotoFlag = true;
				this.finish();
			}
			state = true;
		} else {
			// Keys other than back keep their default handling.
			state = super.onKeyDown(keyCode, event);
		}
		return state;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_net:
			// currUrl is null when the intent had no "url" extra and no detail page came yet; the
			// default URL is retried then.
			mWebView.loadUrl(currUrl != null ? currUrl : defaultUrl);
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			no_net.setVisibility(View.INVISIBLE);
			break;
		case R.id.iv_right_0:
			// Only a leading http or https is swapped for the client scheme, and the host, path
			// and query stay as they are.
			String clientUrl = currUrl.replaceFirst("^https?", "taobao");
			Intent clientIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clientUrl));
			startActivity(clientIntent);
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		
		case R.id.ll_left:
			finish();
			break;
		case R.id.iv_right:
			Intent intent = new Intent();
			// A logged-out user is sent to the login screen with the recently-viewed return code
			// rather than to the trace list.
			if (MyApplication.sp.getIsLogin()) {
				intent.setClass(context, ZuJi_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}else {
				intent.setClass(context, Login_Activity.class);
				intent.putExtra("rt", Login_Activity.TO_RECENTLYVIEWED);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}
			
			break;
		}
	}

	/**
	 * Sends a HEAD request and returns its status code, or -1 when the request throws an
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
	protected void onResume() {
		super.onResume();
		// Undoes the dimming that setMyWindows applied before the tip screen opened.
		setWindows();
		if (MyApplication.sp.getHasNewTrace())
			dot.setVisibility(View.VISIBLE);
		else dot.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAddTraceBack(boolean status) {
		// Only a true result changes the dot; false leaves it as it is.
		if (status == true)
			dot.setVisibility(View.VISIBLE);
	}

}
