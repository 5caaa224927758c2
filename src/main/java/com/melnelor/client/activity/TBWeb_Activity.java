/*
 * Opens the address passed as the Intent's data in a JavaScript-enabled WebView, with a back icon
 * and a refresh icon. A WebViewClient keeps followed links inside the same WebView and tracks the
 * load state. When a page starts, the refresh icon spins and is disabled; when it finishes, the
 * icon stops and is enabled again. Refresh reloads only after a page has finished, and back closes
 * the activity.
 */
package com.melnelor.client.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;

/**
 * 在 WebView 中加载 Intent 传入的地址
 */
public class TBWeb_Activity extends Activity implements OnClickListener {

	private ImageView iv_left;
	private TextView title_text;
	private ImageView iv_right;
	private WebView web;
	private Uri uri;
	
	
	private final static int  STATE_LOADING = 0;
	private final static int  STATE_FINISH  = 1;

	/**
	 * Starts at 0, which equals STATE_LOADING, so refresh does nothing before the first page
	 * finishes.
	 */
	private int loadState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbweb_activity);
		// The Intent must carry data, since initView calls toString on it to load the page.
		uri = getIntent().getData();
		initView();
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadState = STATE_LOADING;
				// Clearing first restarts the spin from the beginning when a new load starts
				// mid-animation.
				iv_right.clearAnimation();
				iv_right.startAnimation(anim);
				iv_right.setClickable(false);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadState = STATE_FINISH;
				iv_right.clearAnimation();
				iv_right.setClickable(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	private Animation anim;
	/**
	 * 初始化界面
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// Loaded before any page callback can start it on the refresh icon.
		anim = AnimationUtils.loadAnimation(this, R.anim.loading_dialog);
		web = (WebView) findViewById(R.id.web);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_back);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.refresh);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("淘宝登录");
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		web.loadUrl(uri.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_right:
			// Taps during a load are ignored, which also covers the time before the first page has
			// finished.
			if(loadState == STATE_FINISH){
				web.reload();
			}
			break;
		}
	}
}
