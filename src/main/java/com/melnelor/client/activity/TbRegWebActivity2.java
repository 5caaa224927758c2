/*
 * Hosts an in-app web view for store search results and item pages, with a side panel where the
 * user types queries, sees live suggestions and taps saved past searches. Typing calls
 * execuSerarch, and its asynchronous reply fills search_listview. Submitting from the keyboard,
 * the search icon or a list row builds a search URL, loads it in mWebView, hides the forview panel
 * and saves the query to the local SearchCollection table if it is new. The WebViewClient checks
 * each navigation; on an item detail URL it stores currUrl, may show the open-in-app entry and a
 * first-time tip, and reports the item id through UserHelp.AddTrace, whose callback lights the
 * new-trace dot. forViewFlag, together with web history, decides what the back key does, and
 * setWindows undoes the dimming from setMyWindows.
 */
package com.melnelor.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.MySearchAdapter;
import com.melnelor.client.adapter.MysearchcollAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.SearchCollection;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.RedirectTipsDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title, popup and no-network views, as the text watcher of
 * edit_search and as the receiver of trace-add results.
 */
public class TbRegWebActivity2 extends BaseActivity implements View.OnClickListener,UserHelp.AddTraceListener,TextWatcher{

	private ImageView iv_right;
	private ImageView more;
	private LinearLayout ll_left;
	protected WebView mWebView ;
	private Animation anim;
	private RedirectTipsDialog rt_dialog ;
	private ProgressBar bar;
	private ImageView img_search;
	private ListView search_listview;
	private ListView collection_listview;
	private MySearchAdapter adapter;
	private String currUrl;
	private LinearLayout tb_client;
	private List<HashMap<String, String>> data;
	private EditText edit_search;
	private TextView tips;
	private TextView tips0;
	/**
	 * True while the search panel (forview) is showing, false once a search has been loaded into
	 * the web view; onKeyDown reads it to choose between finishing and returning to the panel.
	 */
	private boolean forViewFlag;
	private String from,url;
	private String defaultUrl;
	private LinearLayout no_net;
	/**
	 * The last search URL that was loaded; the no-network retry prefers it over currUrl.
	 */
	private String flagurl;
	private String urlString;
	private String titleString;
	private static final int STATE_LOADING = 0;
	private static final int STATE_FINISH = 1;
	private int loadState;
	private View popView;
	private PopupWindow popWind;
	private ImageView dot;
	/**
	 * Set by the back key; once true it is never cleared, and onReachTBDetail stops opening the
	 * first-detail tip.
	 */
	private boolean gotoFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.globlewebview_activity2);
		from = getIntent().getStringExtra("from");
		url = getIntent().getStringExtra("url");
		// currUrl starts as the intent URL, so the retry and open-in-app actions have a target
		// before any detail page is reached.
		currUrl = url;
		defaultUrl="http://www.shop.example";
		loadState = STATE_LOADING;
		// initPopWind runs first so tb_client exists before any WebView callback or back-key press
		// touches it.
		initPopWind();
		initView();
		initSearch();
	}
	/**
	 * 初始化弹出popwind
	 */
	private void initPopWind() {
		//参加弹窗view
		popView = LayoutInflater.from(context).inflate(R.layout.pop_taobao, null);
		popView.findViewById(R.id.ng_refresh).setOnClickListener(this);
		tb_client = (LinearLayout) popView.findViewById(R.id.ng_tb);
		tb_client.setOnClickListener(this);
		// The open-in-app entry stays hidden until onReachTBDetail finds the client installed, and
		// going back in web history hides it again.
		tb_client.setVisibility(View.GONE);
		popView.findViewById(R.id.ng_like).setVisibility(View.GONE);
		popView.findViewById(R.id.ng_share).setVisibility(View.GONE);
		// The view is not measured yet, so the width and height passed here are zero; the
		// WRAP_CONTENT sizes set below replace them.
		popWind = new PopupWindow(popView,popView.getWidth(),popView.getHeight());
		popWind.setFocusable(true);
		// A background drawable lets the focusable popup be dismissed by touching outside it.
		popWind.setBackgroundDrawable(new BitmapDrawable());
		popWind.setHeight(LayoutParams.WRAP_CONTENT);
		popWind.setWidth(LayoutParams.WRAP_CONTENT);
		popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the window alpha and dim that setMyWindows applied when the menu
				// opened.
				setWindows();
			}
		});
	}
	
	/**
	 * 初始化侧滑搜索
	 */
	private void initSearch() {
		forViewFlag = true;
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);
		search_listview = (ListView) findViewById(R.id.search_listview);
		search_listview.setVerticalScrollBarEnabled(false);//没有滚动条
		collection_listview = (ListView) findViewById(R.id.collection_listview);
		collection_listview.setVerticalScrollBarEnabled(false);
		img_search.setOnClickListener(this);
		tips = (TextView) findViewById(R.id.tips);
		tips0 = (TextView) findViewById(R.id.tips0);
		
		// Only the keyboard's search action is consumed; other actions return false so default
		// handling still runs.
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	search();
			    	InputMethodManager imm = (InputMethodManager) edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            	if (imm.isActive()) {
	            		imm.hideSoftInputFromWindow(edit_search.getApplicationWindowToken(), 0);
	            	}
			        handled = true;
			    }
			    return handled;
			}
		});
		// Saved searches are read once here, and the list is shown only when there is at least
		// one; saves made later in this activity do not refresh it.
		List<SearchCollection> list = MyApplication.db.findAll(SearchCollection.class);
		if(list.size() == 0){
			collection_listview.setVisibility(View.INVISIBLE);
		}else{
			collection_listview.setVisibility(View.VISIBLE);
			MysearchcollAdapter adapter = new MysearchcollAdapter(this, R.layout.search_list_item1, list, 2);
			collection_listview.setAdapter(adapter);
			collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					more.setVisibility(View.VISIBLE);
					String uid = MyApplication.sp.getUid();
					String q = null;
					try {
						// The saved text is URL-encoded as UTF-8, so "red shoes" becomes
						// "red+shoes" in the query.
						q = URLEncoder.encode(list.get(position).getContent(),"utf8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = "http://ai.m.taobao.com/search.html?q="+q+"&pid=YOUR_TAOBAO_PID&unid="+uid;
					findViewById(R.id.forview).setVisibility(View.INVISIBLE);
					mWebView.loadUrl(url);
					// Recording the URL in flagurl lets the no-network retry reload this search.
					flagurl = url;
					forViewFlag = false;
				}
			});
		}
		
		// Row positions index into data, the list built by the latest accepted suggestion reply;
		// the adapter is rebuilt from that same list, so the positions match.
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				more.setVisibility(View.VISIBLE);
				String uid = MyApplication.sp.getUid();
				String q = null;
				try {
					q = URLEncoder.encode(data.get(position).get("tv_content"),"utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = "http://ai.m.taobao.com/search.html?q="+q+"&pid=YOUR_TAOBAO_PID&unid="+uid;
				findViewById(R.id.forview).setVisibility(View.INVISIBLE);
				mWebView.loadUrl(url);
				flagurl = url;
				forViewFlag = false;
				
				String content = data.get(position).get("tv_content");
				SearchCollection collection = new SearchCollection();
				collection.setContent(content);
				// Duplicates are found by exact string match on content, so "Shoes" and "shoes"
				// are saved as two entries.
				Set<String> set = new HashSet<String>();
				List<SearchCollection> list = MyApplication.db.findAll(SearchCollection.class);
				for(int i = 0;i < list.size() ;i++){
					set.add(list.get(i).getContent());
				}
				if(!set.contains(content)){
					MyApplication.db.save(collection);
				}
			}
		});
	}
	
	/**
	 * Hides the saved-searches list; the method is public, so other code can call it.
	 */
	public void  showView(){
		collection_listview.setVisibility(View.INVISIBLE);
	} 
	
	
	/**
	 * 搜索
	 */
	public void search(){
		// An empty box does nothing: no page load and no save.
		if(!TextUtils.isEmpty(edit_search.getText())){
			String uid = MyApplication.sp.getUid();
			String text = null;
			try {
				text = URLEncoder.encode(edit_search.getText().toString(),"utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://ai.m.taobao.com/search.html?q="+text+"&pid=YOUR_TAOBAO_PID&unid="+uid;
			findViewById(R.id.forview).setVisibility(View.INVISIBLE);
			more.setVisibility(View.VISIBLE);
			Log.i("more", "more");
			mWebView.loadUrl(url);
			flagurl = url;
			forViewFlag = false;
			// The raw, unencoded text is what gets stored; the encoded form is used only in the
			// URL.
			String content = edit_search.getText().toString();
			SearchCollection collection = new SearchCollection();
			collection.setContent(content);
			List<SearchCollection> list = MyApplication.db.findAll(SearchCollection.class);
			Set<String> set = new HashSet<String>();
			for(int i = 0;i < list.size() ;i++){
				set.add(list.get(i).getContent());
			}
			if(!set.contains(content)){
				MyApplication.db.save(collection);
			}		
		}	
		
	}
	
	/**
	 * 网络请求
	 */
	public void execuSerarch(){
		String text = null;
		try {
			text = URLEncoder.encode(edit_search.getText().toString(),"utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Captures the text at request time so onSuccess can drop a reply that arrives after
		// further typing.
		final String typed = edit_search.getText().toString();
		// When netState is -1 no request is sent and both lists stay as they are.
		if(MyApplication.netState != -1){
			// GONE removes the saved-searches list from layout so the suggestions take its place.
			collection_listview.setVisibility(View.GONE);
			FinalHttp fh = new FinalHttp();
			fh.get("http://suggest.taobao.com/sug?code=utf-8&callback=&q="+text, new AjaxCallBack<Object>(){
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// A reply for text that has changed since is stale.
					if(!typed.equals(edit_search.getText().toString())){
						return;
					}
					try {
						//可以进第一次在加个非空判断
						String json = t.toString();
						if(!TextUtils.isEmpty(json)){
							// The reply is expected to be an object whose "result" array holds
							// [text, count] pairs; {"result":[["shoes","1200"]]} yields one row
							// with tv_content "shoes" and tv_count "1200".
							JSONArray result = new JSONObject(t.toString()).getJSONArray("result");
							// A fresh list is built for each accepted reply and bound to a new
							// adapter below.
							data = new ArrayList<HashMap<String, String>>();
							data.clear();
							for(int i = 0;i < result.length();i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JSONArray entry = result.getJSONArray(i);
								String tv_content = entry.get(0).toString();
								String tv_count = entry.get(1).toString();
								map.put("tv_content", tv_content);
								map.put("tv_count", tv_count);
								data.add(map);
								
							}
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A reply with no rows hides the list instead of showing it empty.
					if(data == null || data.size() == 0){
						search_listview.setVisibility(View.INVISIBLE);
					}else{
						search_listview.setVisibility(View.VISIBLE);
						adapter = new MySearchAdapter(getApplicationContext(), data, R.layout.search_list_item, new String[]{"tv_content","tv_count"}, new int[]{R.id.tv_search,R.id.tv_count});
						search_listview.setAdapter(adapter);
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// On failure only a toast appears; the current suggestions stay on screen.
					Toast.makeText(getApplicationContext(), "获取数据失失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		data = null;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	
	/**
	 * Every edit fires a request. Replies are asynchronous; only the one for the current text is
	 * shown.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		// Fires on every change, including deletions, so clearing the box sends a request with an
		// empty query.
		execuSerarch();
	}
	
	private void initView() {
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_left.setOnClickListener(this);
		
		no_net = (LinearLayout) findViewById(R.id.no_net);
		no_net.setOnClickListener(this);
		
		dot = (ImageView) findViewById(R.id.iv_dot);
		// The linear interpolator keeps the loading spinner turning at a steady speed.
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir); 
		findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		((TextView)findViewById(R.id.tv_loading_tips)).setText("");
		anim = AnimationUtils.loadAnimation(this, R.anim.loading_dialog);
		
		findViewById(R.id.ll_left).setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.selector_btn_zuji);
		
		more = (ImageView)findViewById(R.id.iv_right_0);
		more.setOnClickListener(this);
		more.setVisibility(View.GONE);
		more.setImageResource(R.drawable.selector_btn_more);
		findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
		// The dot mirrors the stored new-trace flag; the same check runs again on navigation, back
		// and resume.
		if(MyApplication.sp.getHasNewTrace()){
			dot.setVisibility(View.VISIBLE);
		}else{
			dot.setVisibility(View.INVISIBLE);
		}
		
		iv_right.setOnClickListener(this);
		
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back_home);
		if(from != null){
			((TextView)findViewById(R.id.tv_left)).setText(from);
		}
		else
			((TextView)findViewById(R.id.tv_left)).setText("保鲜期");
		
		bar = (ProgressBar) findViewById(R.id.bar);
		bar.setMax(100);
		mWebView = (WebView) findViewById(R.id.mwebview);
		mWebView.setVisibility(View.VISIBLE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Overview mode with a wide viewport fits the page width to the screen.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAppCacheEnabled(true);
		
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
				// The bar hides at 100, and the next progress event shows it again.
				if(newProgress == 100){
					bar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}});
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("reg2url", url);
				// When offline the overlay is shown, but false is still returned, so the WebView
				// goes on with the load.
				if (MyApplication.netState == -1) {
					no_net.setVisibility(View.VISIBLE);
				} else {
					if(MyApplication.sp.getHasNewTrace()){
						dot.setVisibility(View.VISIBLE);
					}else{
						dot.setVisibility(View.INVISIBLE);
					}
					// TBKURLUtil.getType classifies the URL; only the five detail kinds below lead
					// to tracing.
					int type = TBKURLUtil.getType(url);
					if (type == TBKURLUtil.TB_ORI_DETAIL_URL || type == TBKURLUtil.TM_ORI_DETAIL_URL
							|| type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL
							|| type == TBKURLUtil.JUHUASUAN_DETAIL_URL) {
						currUrl = url;
						onReachTBDetail();
						// The pattern scans key=value pairs, and the first key that is exactly
						// "id" is used: for "...item.htm?id=123&spm=x" group(2) is "123", and a
						// TB_ORI_DETAIL_URL page records "0_123".
						Pattern p = Pattern.compile("(\\w+)=([^&]+)");
						Matcher m = p.matcher(url);
							while (m.find()) {
								if (m.group(1).equals("id")) {
									// The two plain detail kinds get the prefix "0_" and the other
									// three "999_"; every branch returns false, so the WebView
									// loads the page itself.
									switch (type) {
									case TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL:
										UserHelp.AddTrace(context, "0_" + m.group(2), TbRegWebActivity2.this);
										return false;
									case TBKURLUtil.TB_ORI_DETAIL_URL:
										UserHelp.AddTrace(context, "0_" + m.group(2), TbRegWebActivity2.this);
										return false;
									default:
										UserHelp.AddTrace(context, "999_" + m.group(2), TbRegWebActivity2.this);
										return false;
									}
								}
							}
					} 
				}
				return false;
			}
			
			// The tip activity opens on a detail page only while the stored first-detail flag is
			// set and gotoFlag is false; the flag is then cleared.
			public void onReachTBDetail() {
				if(TBKURLUtil.detecTBClient(context))
					tb_client.setVisibility(View.VISIBLE);
				if (MyApplication.sp.getIsFirstDetail() && !gotoFlag){
					// The window is dimmed behind the tip, and onResume restores it when the user
					// returns.
					setMyWindows();
					startActivity(new Intent(context,DetailTipActivity.class));
					overridePendingTransition(R.anim.in_bottomtotop, R.anim.noanim);
					MyApplication.sp.setIsFirstDetail(false);
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadState = STATE_LOADING;
				if(MyApplication.netState == -1)
					no_net.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the loading overlay that the no-network retry shows.
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				loadState = STATE_FINISH;
				bar.setVisibility(View.GONE);
			}
		});
		
	}
	
	public void setMyWindows(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// alpha 0.6 makes the whole window translucent; setWindows later sets alpha and dimAmount
		// back to 1.
		lp.alpha = 0.6f;
		lp.dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setAttributes(lp);
	}
	
	public void setWindows(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    lp.alpha = 1f;  
	    lp.dimAmount=1f;  
	    getWindow().setAttributes(lp);  
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back first steps through web history; with no history it returns from results to the
		// search panel, or finishes when the panel is already showing. The back key is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				tb_client.setVisibility(View.GONE);
				if(MyApplication.sp.getHasNewTrace()){
					dot.setVisibility(View.VISIBLE);
				}else{
					dot.setVisibility(View.INVISIBLE);
				}
				// -1 moves exactly one entry back in the WebView history.
				mWebView.goBackOrForward(-1);
			}else{
				if(forViewFlag == true){
					gotoFlag = true;
					finish();
				}else{
					gotoFlag = true;
					findViewById(R.id.forview).setVisibility(View.VISIBLE);
					forViewFlag = true;
					more.setVisibility(View.GONE);
				}
			}
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.iv_right_0:	
			setMyWindows();
			// The menu drops below the title bar, shifted right by the screen width minus the
			// popup's width.
			popWind.showAsDropDown(findViewById(R.id.title), MyApplication.screenWidth - popWind.getWidth(), 0);
			break;
		case R.id.iv_right: {
			Intent intent = new Intent();
			// The footprint screen requires login; otherwise Login_Activity opens with
			// TO_RECENTLYVIEWED so it can route there afterwards.
			if (MyApplication.sp.getIsLogin()) {
				intent.setClass(context, ZuJi_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			} else {
				intent.setClass(context, Login_Activity.class);
				intent.putExtra("rt", Login_Activity.TO_RECENTLYVIEWED);
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			}
			break;
		}
		case R.id.img_search:
			search();
			break;
		case R.id.ng_tb:
			// The leading http or https scheme is replaced so that the installed client app, not
			// the browser, handles the detail URL.
			String clientUrl = currUrl.replaceFirst("^https?", "taobao");
			Intent clientIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clientUrl));
			startActivity(clientIntent);
			overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			popWind.dismiss();
			break;
		case R.id.ng_refresh:
			mWebView.reload();
			popWind.dismiss();
			break;
		case R.id.no_net:
			// the last search, else the intent URL
			mWebView.loadUrl(flagurl != null ? flagurl : currUrl);
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			no_net.setVisibility(View.INVISIBLE);
		default:
			break;
		}
	}

	

	/**
	 * Sends a blocking HEAD request and returns its status code, or -1 on an IO failure, so it
	 * must not be called on the main thread.
	 */
	private int getRespStatus(String url) {
		int result = -1;
		try {
			HttpHead request = new HttpHead(url);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			response = client.execute(request);

			result = response.getStatusLine().getStatusCode();
		} catch (IOException e1) {
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores full brightness after coming back from the tip or another screen that left the
		// window dimmed.
		setWindows();
		if(MyApplication.sp.getHasNewTrace()){
			dot.setVisibility(View.VISIBLE);
		}else{
			dot.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onAddTraceBack(boolean status) {
		// Only a successful add sets the stored flag and shows the dot; a failure leaves both
		// unchanged.
		if(status){
			MyApplication.sp.setHasNewTrace(true);
			dot.setVisibility(View.VISIBLE);
		}
	}
	
}
