/*
 * Shows a web page inside a fragment under a title bar with a back icon and a refresh icon.
 * onCreate fixes the title and start address, then onCreateView inflates the layout and initView
 * loads the page, so onCreate must run first. The web client gets this fragment as its listener,
 * and the page-start and page-finish hooks below switch loadState and start or stop the spinning
 * animation on the refresh icon. Refresh presses and the pressed-state image only take effect once
 * loadState is STATE_FINISH.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.util.TbRegWebViewClient;

public class Main_TB_Fragment extends BaseFragment implements View.OnClickListener,
		TbRegWebViewClient.TbRegWebClientListener {
	private ImageView iv_right;
	private TextView title;
	private Dialog loadDialog;
	private View mMainView;
	protected WebView mWebView;
	private Animation anim;
	/**
	 * loadState holds only STATE_LOADING or STATE_FINISH, and refresh is honoured only in
	 * STATE_FINISH.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_FINISH = 1;
	private int loadState;

	private String from;
	private String defaultUrl;
	private String url;
	private boolean isFirst;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = "淘宝返利";
		url = "http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=";
		defaultUrl = "http://www.fresh-deals.example";
		// Starting in STATE_LOADING means refresh taps are ignored until the first onPageFinished
		// arrives.
		loadState = Main_TB_Fragment.STATE_LOADING;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Existing children of the container are dropped without a layout pass, and inflate uses
		// attachToRoot false so the fragment manager attaches the returned view itself.
		if (container != null) {
			container.removeAllViewsInLayout();
		}
		mMainView = inflater.inflate(R.layout.main_tb_fragment, container, false);
		initView();
		return mMainView;
	}

	private void initView() {
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_dialog);
		(mMainView.findViewById(R.id.iv_left)).setOnClickListener(this);
		iv_right = (ImageView) mMainView.findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		((ImageView) mMainView.findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		iv_right.setImageResource(R.drawable.refresh);
		(mMainView.findViewById(R.id.iv_left)).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageView) mMainView.findViewById(R.id.iv_left)).setImageResource(R.drawable.back_clicked);
							break;
						case MotionEvent.ACTION_UP:
							((ImageView) mMainView.findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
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
					// The pressed image appears only after a page has finished, so a press during
					// loading leaves the spinning icon unchanged.
					if (loadState == STATE_FINISH) {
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

		// from is assigned in onCreate, so the fallback title shows only when it is null.
		if (from != null) {
			((TextView) mMainView.findViewById(R.id.title_text)).setText(from);
		} else {
			((TextView) mMainView.findViewById(R.id.title_text)).setText("保鲜期");
		}
		mWebView = (WebView) mMainView.findViewById(R.id.tb_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// The listener methods below are the hooks through which this client reports page events
		// and redirects back to the fragment.
		mWebView.setWebViewClient(new TbRegWebViewClient(context, this));
		if (url != null) {
			mWebView.loadUrl(url);
		} else {
			mWebView.loadUrl(defaultUrl);
		}
	}

	
	/**
	 * This is not a fragment override, so the hosting activity has to forward key events to it.
	 * Back steps through the web history first and finishes the activity only when there is no
	 * earlier page.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			getActivity().finish();
			break;
		case R.id.iv_right:
			// Ignoring taps while loading keeps a reload from restarting a page that is still
			// loading.
			if (loadState == STATE_FINISH) {
				mWebView.reload();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageStarted(View view, String url, Bitmap favicon) {
		// clearAnimation before startAnimation restarts the spin from the beginning, and making
		// the icon unclickable blocks refresh until onPageFinished re-enables it.
		loadState = STATE_LOADING;
		iv_right.clearAnimation();
		iv_right.startAnimation(anim);
		iv_right.setClickable(false);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loadState = STATE_FINISH;
		iv_right.clearAnimation();
		iv_right.setClickable(true);
	}

	@Override
	public void onReachTBDetail(String id) {
		
	}

	/**
	 * Lets the web client send a new address into this same web view instead of opening it
	 * elsewhere.
	 */
	@Override
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	@Override
	public void onDetectedTBDetail() {
		
	}
}
