/*
 * Shows the user's browsing trace list fetched from the server, routes item taps to detail, web or
 * search screens, and lets a long press delete an entry or add it to collections. Data flows from
 * load, which posts the uid, through Gson into goodsList, and then through handler message 1 into
 * ZujiAdapter. For some keys, when the shopping client app is detected and the setting allows it,
 * a detail lookup yields a rebate URL for a WebView that is not added to any layout here. When
 * that WebView reaches a final detail URL, message 200 opens the app. The first such tap may show
 * ZujiTipActivity first, and onActivityResult then resumes with tempGoodsKey and goTipIntent.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.ZujiAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.GoodsFLGDetail;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.model.GoodsJYHDetail;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.Dialog_delete_zuji;
import com.melnelor.client.view.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing UserHelp.GetGoodsDetail lets this activity be passed as the callback, so lookups
 * land in onGetGoodsDetailSuccess.
 */
public class ZuJi_Activity extends BaseActivity implements View.OnClickListener ,UserHelp.GetGoodsDetail{
	private ImageView img_back;
	private WebView mWebView;
	private Dialog loadingDialog;
	/**
	 * Intent to start after the tip screen returns, when the flow ends without opening the client
	 * app.
	 */
	private Intent goTipIntent;
	/**
	 * tempGoodsKey is the key of the last tapped item, read again in onActivityResult;
	 * gotoTBClientUrl is the redirect URL that message 200 opens.
	 */
	private String tempGoodsKey, gotoTBClientUrl;

	/**
	 * Request code that tells onActivityResult the tip screen is the one returning.
	 */
	private final int GO_TIP = 123;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ZujiAdapter mAdapter;
	/**
	 * currMode is 0 on first load, 1 for pull-down and 2 for pull-up; handler case 1 reads it with
	 * currPage to decide whether to clear the adapter. currCache is passed as the last argument to
	 * FRequestUtil.post.
	 */
	private int currCache, currPage, currMode;
	
	private BroadcastReceiver receiver;
	/**
	 * Set by finish() so a late message 200 does not start the client app after the screen is
	 * closing.
	 */
	private boolean finishFlag;
	
	private TextView tv_title;
	/**
	 * Shared by the click listeners, load and delTrace; its indices must stay aligned with the
	 * adapter rows.
	 */
	private ArrayList<GoodsJYH> goodsList;

	/**
	 * Every UI change from network and WebView callbacks goes through these codes: -1 failure, 0
	 * non-success status, 1 data ready, 100 offline, 200 open the client app. Each message first
	 * hides the empty view.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			findViewById(R.id.layout_nothing).setVisibility(View.INVISIBLE);
			switch (msg.what) {
			// A failure clears all rows and shows the empty view instead.
			case -1:
				mAdapter.clear();
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				findViewById(R.id.layout_nothing).setVisibility(View.VISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				break;
			case 0:
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				break;
			case 1:
				// The adapter is cleared before appending, except on a pull-up past page 1. For
				// example, mode 2 with page 2 appends after the existing rows. An empty goodsList
				// skips the clear and shows the empty view.
				if ((currMode == 1 || currMode == 0 || currPage == 1)
						&& goodsList.size() > 0) {
					mAdapter.clear();
				}
				if(goodsList.size() == 0)
					findViewById(R.id.layout_nothing).setVisibility(View.VISIBLE);
				mAdapter.appendToList(goodsList);
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				break;
			case 100:
				loadingDialog.dismiss();
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// open the detail page in the Taobao client
				String clientUrl = gotoTBClientUrl.replaceFirst("^https?", "taobao");
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(clientUrl));
				loadingDialog.dismiss();
				if (!finishFlag) {
					startActivity(intent);
					ZuJi_Activity.this.overridePendingTransition(
							R.anim.in_righttoleft, R.anim.out_righttoleft);
				}
						
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuji_activity);
		
		// Opening this screen marks the trace as seen.
		MyApplication.sp.setHasNewTrace(false);
		
		// Must be set before initView, because initView calls load, which passes currCache.
		currCache = 5;
		initView();
		initWebView();
		
		finishFlag = false;
	}

	private void initWebView() {
		// Used to follow rebate redirects rather than to show a page; onDestroy releases it.
		mWebView = new WebView(context);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAppCacheEnabled(true);
		// Images are blocked because only the URLs the page passes through matter.
		webSettings.setBlockNetworkImage(true);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("reg2url", url);
				// Each redirect is checked; offline shows a toast, otherwise a final detail URL of
				// either type hands off to the client app.
				if (MyApplication.netState == -1)
					handler.sendEmptyMessage(100);
				else {
					int type = TBKURLUtil.getType(url);
					if (type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL || type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL)
						onReachTBDetail(url);
				}
				// Returning false lets the WebView keep loading the URL itself, so redirects
				// continue until the final detail URL is seen.
				return false;
			}

			public void onReachTBDetail(String url) {
				// The URL is stored before the message is sent because handler case 200 reads the
				// field, not the message.
				if (TBKURLUtil.detecTBClient(context)) {
					gotoTBClientUrl = url;
					handler.sendEmptyMessage(200);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Image blocking is applied again at every page start, keeping each hop in the
				// redirect chain light.
				mWebView.getSettings().setBlockNetworkImage(true);
				if (MyApplication.netState == -1)
					handler.sendEmptyMessage(100);
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
			}

		});
	}

	private void initView() {
		// Picks a random loading tip from AppConfig.TipsString.
		Random rand = new Random();
		((TextView) findViewById(R.id.tv_loading_tips))
				.setText(AppConfig.TipsString[rand
						.nextInt(AppConfig.TipsString.length)]);
		findViewById(R.id.ll_right).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_right))
				.setImageResource(R.drawable.selector_btn_refresh);

		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);

		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(anim);
		anim.start();

		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_left);
		tv_title.setText("足迹");
		tv_title.setTextSize(20);

		goodsList = new ArrayList<GoodsJYH>();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_message);
		// Overridden below by PULL_FROM_START, which is the mode that stays in effect.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView = mPullToRefreshListView.getRefreshableView();

		currMode = 0;
		currPage = 1;
		// The request completes asynchronously, so mAdapter, assigned below, exists before the
		// response callback uses it.
		load();
		mAdapter = new ZujiAdapter(this.context);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Item i sits at list position i + 1 because position 0 is not an item row. An
				// empty or null key makes the tap do nothing.
				if (goodsList.get(position - 1).getGoodkey() != null
						&& !goodsList.get(position - 1).getGoodkey().equals("")) {
					// A null, empty or "0" commission rate skips all detail pages and opens a web
					// search by the item title.
					if (goodsList.get(position - 1).getCommission_rate() != null&&
							!goodsList.get(position - 1).getCommission_rate().equals("0")&&
							!goodsList.get(position-1).getCommission_rate().equals("")) {
						// the goods key prefix decides which detail page is opened
						if (!goodsList.get(position - 1).getGoodkey()
								.contains("0_")
								&& !goodsList.get(position - 1).getGoodkey()
										.contains("1000_")
									&& !goodsList.get(position - 1).getGoodkey()
										.contains("999_")) {
							// The prefix check traces as follows. "12345" has none of the three
							// substrings and opens here. "1000_7" contains "0_" and goes to the
							// startsWith("1000") branch. "999_7" and "20_7" reach the last branch.
							Intent intent = new Intent(context,
									RebateBuyDetailActivity1.class);
							intent.putExtra("goodkey", goodsList
									.get(position - 1).getGoodkey());
							intent.putExtra("zuji", true);
							context.startActivity(intent);
							((BaseActivity) context).overridePendingTransition(
									R.anim.in_righttoleft,
									R.anim.out_righttoleft);
						}
						else if(goodsList.get(position - 1).getGoodkey().startsWith("1000"))
						{
							// Keys starting with "1000" open a web screen, with item_id being the
							// key minus "1000_".
							Intent itent = new Intent(context,
									TbRegWebActivity.class);
							itent.putExtra("from", "zuji");
							itent.putExtra("item_id", goodsList.get(position-1).getGoodkey().replace("1000_", ""));
							tempGoodsKey = goodsList.get(position - 1).getGoodkey();
							
							if (TBKURLUtil.detecTBClient(context)) {
								// The tip shows only once, since the flag is cleared at once; it
								// needs both the tip flag and the open-client-app setting.
								if (MyApplication.sp.getZujiTip() && MyApplication.sp.getisOpenTB()) {
									MyApplication.sp.setZujiTip(false);
									goTipIntent = itent;
									// Dims this window while the tip screen is on top; onResume
									// undoes it through setWindows.
									setMyWindows();
									startActivityForResult(new Intent(context,
											ZujiTipActivity.class), GO_TIP);
									ZuJi_Activity.this.overridePendingTransition(
											R.anim.in_bottomtotop, R.anim.noanim);
								} else {
									if (MyApplication.sp.getisOpenTB()) {
										// The dialog stays up until handler case 100 or 200
										// dismisses it.
										loadingDialog = LoadDialog
												.createLoadingDialogWithTips(
														context, "前往淘宝APP中...");
										loadingDialog
												.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface dialog) {
													}
												});
										loadingDialog.show();
										// substring(5) drops the five characters of "1000_". For
										// example, "1000_88" becomes "88". The returned fanli URL
										// goes to the WebView, whose redirect watch opens the
										// client app.
										UserHelp.GetJuyouhuiDetail(context, tempGoodsKey.substring(5),
												new UserHelp.GetJuyouhuiDetail() {

													@Override
													public void onGetJuyouhuiSuccess(
															GoodsJYHDetail goodsDetail) {
														if (TBKURLUtil
																.detecTBClient(context))
															mWebView.loadUrl(goodsDetail.getFanli_url());
													}

												});
									} else {
										context.startActivity(itent);
										((BaseActivity) context)
												.overridePendingTransition(
														R.anim.in_righttoleft,
														R.anim.out_righttoleft);
									}
								}
							} else {
								context.startActivity(itent);
								((BaseActivity) context)
										.overridePendingTransition(
												R.anim.in_righttoleft,
												R.anim.out_righttoleft);
							}
							
						} else {
							// Covers keys containing "0_" or "999_" that do not start with "1000";
							// the flow matches the branch above but looks up details by the full
							// key.
							Intent intent = new Intent(context,
									RebateBuyDetailActivity1.class);
							intent.putExtra("goodkey", goodsList
									.get(position - 1).getGoodkey());
							intent.putExtra("zuji", true);
							tempGoodsKey = goodsList.get(position - 1).getGoodkey();
							if (TBKURLUtil.detecTBClient(context)) {
								if (MyApplication.sp.getZujiTip() && MyApplication.sp.getisOpenTB()) {
									MyApplication.sp.setZujiTip(false);
									goTipIntent = intent;
									setMyWindows();
									startActivityForResult(new Intent(context,
											ZujiTipActivity.class), GO_TIP);
									ZuJi_Activity.this.overridePendingTransition(
											R.anim.in_bottomtotop, R.anim.noanim);
								} else {
									if (MyApplication.sp.getisOpenTB()) {
										loadingDialog = LoadDialog
												.createLoadingDialogWithTips(
														context, "前往淘宝APP中...");
										loadingDialog
												.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface dialog) {
														// Dismissing the dialog stops any redirect chain
														// still loading.
														mWebView.stopLoading();
													}
												});
										loadingDialog.show();
										// The result arrives in onGetGoodsDetailSuccess, which
										// loads the returned URL into the WebView.
										UserHelp.GetGoodsDetail(context,
												tempGoodsKey, (ZuJi_Activity) context);
									} else {
										context.startActivity(intent);
										((BaseActivity) context)
												.overridePendingTransition(
														R.anim.in_righttoleft,
														R.anim.out_righttoleft);
									}
								}
							} else {
								context.startActivity(intent);
								((BaseActivity) context)
										.overridePendingTransition(
												R.anim.in_righttoleft,
												R.anim.out_righttoleft);
							}
							
						}
					}
					else 
					{
						// The title is URI-encoded into the search query, and the uid is appended.
						Intent intent = new Intent(context,TbRegWebActivity1.class);
						intent.putExtra("from","淘宝");
						intent.putExtra("url",	"http://ai.m.taobao.com/search.html?q="+ Uri.encode(goodsList
										.get(position - 1).getTitle())+"&pid=YOUR_TAOBAO_PID&unid="+MyApplication.sp.getUid());
						context.startActivity(intent);
						((BaseActivity) context).overridePendingTransition(
								R.anim.in_righttoleft,
								R.anim.out_righttoleft);
						
					}
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Passes the item index, not the list position, so the delete and collection
				// callbacks index the lists directly.
				Dialog_delete_zuji dialog = new Dialog_delete_zuji(context,
						R.style.dialog_style, pos - 1,
						new Dialog_delete_zuji.MyOnDelMsgListener() {
							@Override
							public void onDelMessage(int flag) {
								// flag is used as the row index to delete.
								delTrace(flag);
							}

							@Override
							public void onAddCollection(int pos) {
								UserHelp.AddCollection(context, goodsList
										.get(pos).getGoodkey(),
										new UserHelp.AddRemoveCollectionSuccess() {

											@Override
											public void onAddRemoveCollectionSuccess(
													boolean isAdded) {
												Toast.makeText(
														context,
														isAdded ? "添加收藏成功"
																: "添加收藏失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							}
						});
				dialog.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}

		});
		// Only pull-down gestures are enabled, so load is reached from a pull-down or from the
		// refresh button.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currMode = 1;
						currPage = 1;
						// Re-fetches from the first page; handler case 1 then clears the adapter
						// because currMode is 1.
						load();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currMode = 2;
						currPage++;
						// Makes no request; it only runs handler case 1 again on the current
						// goodsList.
						handler.sendEmptyMessage(1);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			return;
		case R.id.ll_right:
			// Shows the refresh header and runs the pull-down path, the same as a manual pull.
			mPullToRefreshListView.setRefreshing();
			return;
		}
	}

	public void setMyWindows() {
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Alpha 0.6 and dim 0.5, with blur behind, while the tip activity covers this one.
		params.alpha = 0.6f;
		params.dimAmount = 0.5f;
		ZuJi_Activity.this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		ZuJi_Activity.this.getWindow().setAttributes(params);
	}

	public void setWindows() {
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.alpha = 1f;
		params.dimAmount = 1f;
		ZuJi_Activity.this.getWindow().setAttributes(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets alpha and dim to 1 each time the screen returns, including after the tip screen
		// closes.
		setWindows();
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// Set before super.finish() so pending handler messages see it.
		finishFlag = true;
		super.finish();
	}

	/**
	 * Fetches the whole trace list for the current uid.
	 */
	public void load() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE + "");
		FRequestUtil.post("", "http://www.rebate-shop.example/MobileApi/getTraceGoods",
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("cxs", "zujijson"+response);
						Log.v("Log.v", "zuji"+response);
						try {
							JSONObject jb = new JSONObject(response);
							JSONArray arr = jb.getJSONArray("data");
							
							// The list is hidden when "data" is empty, whatever the status; a
							// missing "data" array throws and leads to message -1.
							if(arr.length() == 0)
							{
								mPullToRefreshListView.setVisibility(View.INVISIBLE);
							}
							else
							{
								mPullToRefreshListView.setVisibility(View.VISIBLE);
							}
							
							// Only status "1" replaces the list; any other status sends 0, which
							// keeps the shown rows.
							if (jb.getString("status").equals("1")) {
								String data = jb.getJSONArray("data").toString();
								
								
								JsonParser jsonParser = new JsonParser();
								JsonElement jsonElement = jsonParser.parse(data);  
								
								  
								JsonArray jsonArray = jsonElement.getAsJsonArray();
								Iterator<JsonElement> it = jsonArray.iterator();  
								Gson gs = new Gson();
								// Both lists are emptied so goodsList and the adapter rows stay
								// aligned once handler case 1 appends the new items.
								goodsList.clear();
								mAdapter.clear();
								while(it.hasNext())  
								{  
								    JsonElement e = it.next();
								    String jsonInfo = e.toString();  
								    GoodsJYH goods = gs.fromJson(jsonInfo, GoodsJYH.class);
								    goodsList.add(goods);
								
								}  
								
								
								MyApplication.sp.setHasNewTrace(false);
								handler.sendEmptyMessage(1);
								// Restores the value 5 that delTrace sets to 0.
								currCache = 5;
								
								return;
							}
							handler.sendEmptyMessage(0);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached only when parsing throws, since both success paths return first.
						handler.sendEmptyMessage(-1);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-1);
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, currCache);
	}
	@Override
	protected void onDestroy() {
		if(receiver!=null)
			unregisterReceiver(receiver);
		// Releases the detached WebView, which would otherwise outlive the activity.
		mWebView.destroy();
		super.onDestroy();
	
		
	}
	


	/**
	 * pos indexes the adapter list, which must match goodsList; the loading dialog blocks input
	 * until the reply arrives.
	 */
	public void delTrace(final int pos) {
		final Dialog dialog = LoadDialog.createLoadingDialog(context);
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("goodkey", mAdapter.getList().get(pos).getGoodkey());
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE + "");
		FRequestUtil.post("", "http://www.rebate-shop.example/MobileApi/delTrace",
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						try {
							JSONObject jb = new JSONObject(response);
							// A non-"1" status shows the server's info text and changes nothing.
							if (!jb.getString("status").equals("1")) {
								Toast.makeText(context,
										jb.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								Log.i("ppppp",pos+"");
								Log.i("ppppp",((GoodsJYH) mAdapter.getItem(pos)).getTitle());
								// The row is removed from the adapter and from goodsList so later
								// taps index the same item in both.
								mAdapter.removeAt(pos);
								goodsList.remove(pos);
								// The next load passes 0 instead of 5 to FRequestUtil.post.
								currCache = 0;
								Log.i("ppppp",((GoodsJYH) mAdapter.getItem(pos)).getTitle());
							}
							return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Repeats the tap decision for tempGoodsKey whatever the result code, so closing the tip
		// screen still continues the flow.
		if (requestCode == GO_TIP)
			if (TBKURLUtil.detecTBClient(context)) {
				if (MyApplication.sp.getisOpenTB()) {
					loadingDialog = LoadDialog.createLoadingDialogWithTips(
							context, "前往淘宝APP中...");
					loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mWebView.stopLoading();
						}
					});
					loadingDialog.show();

					// "1000_" keys use the lookup by stripped id; all other keys use the full-key
					// lookup answered in onGetGoodsDetailSuccess.
					if (tempGoodsKey.startsWith("1000_")) {
						UserHelp.GetJuyouhuiDetail(context, tempGoodsKey.substring(5),
								new UserHelp.GetJuyouhuiDetail() {

									@Override
									public void onGetJuyouhuiSuccess(
											GoodsJYHDetail goodsDetail) {
										if (TBKURLUtil.detecTBClient(context))
											mWebView.loadUrl(goodsDetail.getFanli_url());
									}

								});
					} else {
						UserHelp.GetGoodsDetail(context, tempGoodsKey,
								(ZuJi_Activity) context);
					}
				} else {
					// Without the open-client-app setting, or without the client app, the saved
					// goTipIntent opens the in-app screen chosen at tap time.
					context.startActivity(goTipIntent);
					((BaseActivity) context).overridePendingTransition(
							R.anim.in_righttoleft, R.anim.out_righttoleft);
				}
			} else {
				context.startActivity(goTipIntent);
				((BaseActivity) context).overridePendingTransition(
						R.anim.in_righttoleft, R.anim.out_righttoleft);
			}
	}
	
	@Override
	public void onGetGoodsDetailSuccess(GoodsFLGDetail goodsDetail) {
		// The fan_url is loaded so the WebView client can follow its redirects to the final detail
		// URL and hand off through message 200.
		mWebView.loadUrl(goodsDetail.getFan_url());
	}
}
