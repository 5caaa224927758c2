/*
 * Shows a web page in a WebView under a title bar with a back label and a refresh image. The page
 * comes from the "url" intent extra or a built-in default address. The WebViewClient callbacks
 * record the current address and flip loadState between loading and finished. That state decides
 * whether the refresh image reacts to presses and clicks, and whether its loading animation runs.
 * When MyApplication.netState is -1 a no-network panel is shown, and tapping it retries currUrl.
 * The back key walks the WebView history before it closes the activity.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;

//全局可用的web浏览窗口
public class GloableWebActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The "url" extra, loaded first; without one defaultUrl is loaded. currUrl follows the pages.
	 */
	private String url=null;
	/**
	 * Text for the left title label from the "from" extra; when it is null a fixed default label
	 * is used instead.
	 */
	private String from=null;
	protected WebView mWebView;
	private String defaultUrl;
	private boolean isFirst;
	private Dialog loadDialog;
	private ProgressBar bar;
	private TextView title;
	private LinearLayout no_net;
	/**
	 * Starts as url and is overwritten by shouldOverrideUrlLoading and onPageStarted, so the
	 * no-network retry reloads the page the user last reached.
	 */
	private String currUrl;
	private ImageView iv_right;
	/**
	 * Played on the refresh image while a page loads and cleared in onPageFinished.
	 */
	private Animation anim;
	private static final int STATE_LOADING=0;
	private static final int STATE_FINISH=1;
	/**
	 * STATE_LOADING is set in onCreate and onPageStarted, and STATE_FINISH only in onPageFinished;
	 * refresh presses and clicks have an effect only in STATE_FINISH.
	 */
	private int loadState;//状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.globlewebview_activity);
		from=getIntent().getStringExtra("from");
		url=getIntent().getStringExtra("url");
		defaultUrl="http://www.app-home.example";
		// Starting in the loading state makes refresh ignore taps until the first page has
		// finished.
		loadState=STATE_LOADING;
		// Must run after the extras are read, because initView copies url into currUrl and picks
		// the first address to load from it.
		initView();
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
	private void initView() {
		currUrl=url;
		no_net=(LinearLayout) findViewById(R.id.no_net);
		no_net.setOnClickListener(this);
		// A linear interpolator keeps the full-screen loading indicator turning at a constant
		// speed; loading_layout is hidden in onPageFinished.
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		((TextView)findViewById(R.id.tv_loading_tips)).setText("");
		findViewById(R.id.ll_left).setOnClickListener(this);
		anim=AnimationUtils.loadAnimation(this, R.anim.loading_dialog);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.GONE);
		findViewById(R.id.iv_dot).setVisibility(View.GONE);
		iv_right.setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		iv_right.setImageResource(R.drawable.refresh);
		// Swaps the back image for pressed feedback and returns false, so the touch is not
		// consumed and normal click handling still happens.
		findViewById(R.id.iv_left).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back_clicked);
					break;
				case MotionEvent.ACTION_UP:
					((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
					break;
				}
				return false;
			}
		});
		iv_right.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pressed image is shown only after loading finishes, so the rotating icon
					// is left alone during a load; ACTION_UP always restores the normal image.
					if(loadState==STATE_FINISH){
						iv_right.setImageResource(R.drawable.refresh_clicked);
					}
					break;
				case MotionEvent.ACTION_UP:
					iv_right.setImageResource(R.drawable.refresh);
					break;
				}
				return false;
			}
		});
		
		if(from!=null){
			((TextView)findViewById(R.id.tv_left)).setText(from);
		}else{
			((TextView)findViewById(R.id.tv_left)).setText("保鲜期");
		}
		mWebView = (WebView)findViewById(R.id.mwebview);
		// JavaScript, DOM storage, database and geolocation are turned on for the pages, and
		// LOAD_NO_CACHE makes each load go to the network instead of the cache.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        bar = (ProgressBar)findViewById(R.id.bar);
		bar.setMax(100);
        // Shows the bar on every progress update and hides it at 100; onPageFinished also hides it
        // in case 100 is never reported.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	bar.setVisibility(View.VISIBLE);
            	bar.setProgress(newProgress);
            	if(newProgress==100){
            		bar.setVisibility(View.GONE);
            	}
                super.onProgressChanged(view, newProgress);
            }
        });       	
        mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("url", url);
				currUrl=url;
				if(MyApplication.netState==-1){
					no_net.setVisibility(View.VISIBLE);
				}
				return false;
			}
			@Override
			public void onPageStarted(final WebView view, final String url,
					Bitmap favicon) {
				// currUrl is also set here because a load started by loadUrl does not pass through
				// shouldOverrideUrlLoading.
				super.onPageStarted(view, url, favicon);
				currUrl=url;
				if(MyApplication.netState==-1){
					no_net.setVisibility(View.VISIBLE);
				}
				loadState=STATE_LOADING;
				// Clearing first makes the animation restart from the beginning when a new page
				// starts during a load; clicks are disabled until the page finishes.
				iv_right.clearAnimation();
				iv_right.startAnimation(anim);
				iv_right.setClickable(false);
			}
       
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                bar.setVisibility(View.GONE);
                loadState=STATE_FINISH;
                iv_right.clearAnimation();
                // Re-enables refresh and hides loading_layout, which the no-network retry makes
                // visible again.
                iv_right.setClickable(true);
                findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
            }
        });
		if(url!=null){
			mWebView.loadUrl(url);
		}else{
			mWebView.loadUrl(defaultUrl);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it goes back one page in history, or finishes when
		// there is no history; other keys go to the superclass.
		boolean flag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				GloableWebActivity.this.finish();
			}
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ll_left:
				GloableWebActivity.this.finish();
			break;
			case R.id.iv_right:
				// Taps during a load are ignored here as well as by setClickable(false).
				if(loadState==STATE_FINISH){
					mWebView.reload();
				}
			break;
			case R.id.no_net:
				// Retries the last known address, shows the loading overlay until onPageFinished,
				// and hides the panel.
				mWebView.loadUrl(currUrl);
				findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
				no_net.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
