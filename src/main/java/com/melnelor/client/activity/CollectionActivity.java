/*
 * Shows the signed-in user's saved goods in a pull-to-refresh grid and lets the user page through
 * them, select and delete entries, and open an entry's details. load posts the credentials and
 * page number to a remote API, parses the JSON array into goodsList and posts a message to
 * handler. On the main thread, handler clears or appends to the adapter and sets which pull
 * directions stay enabled. A tap either fetches a detail record through UserHelp and loads its
 * rebate link into an off-screen WebView, whose client hands matching product URLs to an external
 * app through message 200, or it opens an in-app detail screen. currMode and isOpen are the state
 * shared between the refresh callbacks, handler and the selection/delete flow.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.CollectionListAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.model.GoodsFLGDetail;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.model.GoodsJYHDetail;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.AESEncript;
import com.melnelor.client.util.DeviceInfoUtil;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.LoadDialog;
import com.melnelor.client.view.PullToRefreshGridView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements UserHelp's callbacks so delete results and fetched detail records come back here,
 * alongside its own grid click, long-click and popup-dismiss listeners.
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener,
		UserHelp.AddRemoveCollectionSuccess,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		UserHelp.GetJuyouhuiDetail, PopupWindow.OnDismissListener,
		UserHelp.GetGoodsDetail {
	private GridView mGridView;
	/**
	 * The handler compares the page size against the literal 36, so PERPAGE and that check must be
	 * kept in step.
	 */
	private final int FIRSTPAGE = 1;
	private final String PERPAGE = "36";
	private int currPage = 1;
	private PullToRefreshGridView mPullToRefreshGridView;
	/**
	 * True while selection mode is on; the back key then leaves selection mode instead of closing
	 * the screen.
	 */
	private boolean isOpen;
	private CollectionListAdapter mAdapter;
	private List<GoodsFLG> goodsList;
	/**
	 * Static, so every instance shares it: 0 is the first load, 1 a pull-down refresh, 2 a pull-up
	 * next page; handler reads it to choose between clearing and appending.
	 */
	private static int currMode;
	private WebView mWebView;
	private Dialog loadingDialog;
	private GoodsFLGDetail goodsFLG;
	private GoodsJYHDetail goods;
	/**
	 * Written by the WebView client just before message 200, then rewritten and launched by
	 * handler.
	 */
	private String gotoTBClientUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectionactivity);
		initHead();
		initOther();
		initWebView();
		initData();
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

	@Override
	protected void onDestroy() {
		// The WebView is built in code and attached to no layout here, so it is torn down
		// explicitly before the activity is destroyed.
		mWebView.destroy();
		super.onDestroy();
	}

	// 不显示的WebView，用于加载返利链接并在有淘宝客户端时跳转
	private void initWebView() {
		mWebView = new WebView(context);
		mWebView.setFocusable(true);
		WebSettings settings = mWebView.getSettings();
		// JavaScript is on so that script-driven redirects in the rebate link can run; network
		// images are blocked because only the URLs it reaches matter.
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setAppCacheEnabled(true);
		settings.setBlockNetworkImage(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A netState of -1 is treated as offline; message 100 dismisses the loading dialog
				// and shows a toast.
				if (MyApplication.netState == -1)
					handler.sendEmptyMessage(100);
				else {
					int type = TBKURLUtil.getType(url);
					if (type == TBKURLUtil.TM_REBATE_FINAL_DETAIL_URL
							|| type == TBKURLUtil.TB_REBATE_FINAL_DETAIL_URL
							|| type == TBKURLUtil.JUHUASUAN_DETAIL_URL
							|| type == TBKURLUtil.JUHUASUAN_MAIN_URL
							|| type == TBKURLUtil.TM_ORI_DETAIL_URL
                            || type == TBKURLUtil.TB_ORI_DETAIL_URL) {
						onReachTBDetail(url);
					}
				}
				// Returning false lets the WebView keep loading the URL itself, so the redirect
				// chain goes on even after a product URL is seen.
				return false;
			}

			public void onReachTBDetail(String url) {
				// Only with the client detected does the URL get handed on; otherwise nothing is
				// posted from here.
				if (TBKURLUtil.detecTBClient(context)) {
					gotoTBClientUrl = url;
					handler.sendEmptyMessage(200);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Image blocking is set again at each page start so every page in the redirect
				// chain loads without images.
				mWebView.getSettings().setBlockNetworkImage(true);
				if (MyApplication.netState == -1)
					handler.sendEmptyMessage(100);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	private void initOther() {
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		// A linear interpolator keeps the loading spinner turning at a constant speed.
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(load);
		load.start();

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		mGridView.setSelector(R.color.transparent);

		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);

		mAdapter = new CollectionListAdapter(context);
		mAdapter.notifyDataSetChanged();

		// BOTH enables pull-down refresh and pull-up paging; later steps narrow or disable it.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down restarts from page 1 in mode 1, so handler replaces the grid
						// contents.
						currMode = 1;
						currPage = FIRSTPAGE;
						load(FIRSTPAGE, currMode);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// currPage is incremented before the request, e.g. after the first page it
						// goes from 1 to 2 and page 2 is asked for.
						currMode = 2;
						load(++currPage, currMode);
					}
				});
		mGridView.setAdapter(mAdapter);
	}

	private void initData() {
		goodsList = new ArrayList<GoodsFLG>();
		// Mode 0 makes handler clear the adapter and show the empty layout if nothing comes back.
		currMode = 0;
		load(FIRSTPAGE, currMode);
	}

	private void initHead() {
		Random random = new Random();
		((TextView) findViewById(R.id.tv_loading_tips))
				.setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.iv_right).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_left))
				.setImageResource(R.drawable.selector_btn_back);
		// The trash button stays hidden until selection mode is entered through onDeleTeState.
		findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
		isOpen = false;
		((ImageView) findViewById(R.id.iv_right))
				.setImageResource(R.drawable.selector_trash_close);
		((TextView) findViewById(R.id.tv_left)).setText("收藏");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			isOpen = false;
			findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			mAdapter.onClear();
			finish();
			break;
		case R.id.iv_right:
			// The trash button is disabled to block repeated deletes; onAddRemoveCollectionSuccess
			// enables it again on both success and failure.
			findViewById(R.id.iv_right).setClickable(false);
			// With no keys selected, no request is sent and the success path runs directly, which
			// leaves selection mode.
			if (mAdapter.onGetGoodsKey().toString().length() > 0)
				UserHelp.DelCollection(context, mAdapter.onGetGoodsKey()
						.toString(), this);
			else
				this.onAddRemoveCollectionSuccess(true);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void load(int page, int mode) {
		// A mode of 1 resets the paging state even when load is called directly.
		if (mode == 1) {
			currPage = FIRSTPAGE;
			currMode = 1;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", MyApplication.sp.getEmail());
		// Third-party logins send the encrypted third-party id as hex in place of a password; if
		// encryption throws, the password entry is left out and the request is still sent.
		if (MyApplication.sp.getIsThird()) {
			try {
				map.put("password", AESEncript
						.bytesToHex(MyApplication.aesEncript
								.encrypt(MyApplication.sp.getThirdId())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			map.put("password", MyApplication.sp.getPwd());
		}
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");
		FRequestUtil.post("", "https://api.example/MobileApi/getUserFavorite", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("collection", response);
						try {
							JSONObject jb = new JSONObject(response);
							// Only a status of "1" counts as success; any other status shows the
							// server's info text as a toast.
							if (jb.getString("status").equals("1")) {
								try {
									String data = jb.getJSONArray("data")
											.toString();
									JsonParser jsonParser = new JsonParser();
									JsonElement jsonElement = jsonParser
											.parse(data);
									JsonArray jsonArray = jsonElement
											.getAsJsonArray();
									Iterator<JsonElement> it = jsonArray
											.iterator();
									GoodsFLG goods;
									Gson gs = new Gson();
									JsonElement jsonElement1;
									String json;
									// goodsList is cleared before each parse so it holds only the
									// latest page, which handler then appends to the adapter.
									goodsList.clear();
									while (it.hasNext()) {
										jsonElement1 = it.next();
										json = jsonElement1.toString();
										// Each array element is turned back into a JSON string and
										// mapped by Gson into a GoodsFLG.
										goods = gs.fromJson(json,
												GoodsFLG.class);
										goodsList.add(goods);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(0);
								}
								// Any message other than 100 or 200 runs handler's default branch,
								// so 0 and 1 both end the loading state.
								handler.sendEmptyMessage(1);
							} else {
								Toast.makeText(context, jb.getString("info"),
										Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(0);
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, 4);
	}

	/**
	 * Runs on the main thread: 200 opens the external app, 100 reports being offline, and anything
	 * else applies the loaded page to the grid.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				gotoTBClientUrl = gotoTBClientUrl.replaceFirst("^https?", "taobao");
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(gotoTBClientUrl));
				// Restricting the intent to one package keeps the link from opening in a browser.
				intent.setPackage("com.taobao.taobao");
				loadingDialog.dismiss();
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft,
						R.anim.out_righttoleft);
				break;
			case 100:
				loadingDialog.dismiss();
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				findViewById(R.id.layout_nothing).setVisibility(View.INVISIBLE);
				// Modes 0 and 1 replace the grid contents; mode 2 keeps them and appends.
				if (currMode == 1 || currMode == 0) {
					mAdapter.clear();
				}
				// An empty first page or refresh shows the nothing layout, hides the grid and
				// disables pulling.
				if ((currMode == 0 || currMode == 1)
						&& goodsList.size() == 0) {
					findViewById(R.id.layout_nothing).setVisibility(
							View.VISIBLE);
					mPullToRefreshGridView.setVisibility(View.INVISIBLE);
					mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				// A page of fewer than 36 items is taken as the last one, so only pull-down stays,
				// e.g. 20 items gives PULL_FROM_START.
				if (goodsList.size() < 36)
					mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// Hides the loading layout and ends the refresh spinner before the new items are
				// added.
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				mPullToRefreshGridView.onRefreshComplete();
				mAdapter.appendToList(goodsList);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves selection mode if it is on and closes the screen otherwise; super is not
		// called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOpen) {
				isOpen = false;
				findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
				mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
				mAdapter.onClear();
			} else {
				finish();
			}
		}
		return false;
	}

	public void onDeleTeState() {
		isOpen = true;
		findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
		// Pulling is disabled so the list cannot reload while items are being chosen.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onAddRemoveCollectionSuccess(boolean state) {
		// On success, selection mode ends, pulling comes back and the adapter drops the deleted
		// items; on failure only the button is enabled again.
		if (state) {
			Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
			findViewById(R.id.iv_right).setClickable(true);
			findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
			isOpen = false;
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			mAdapter.onDelete();
		} else {
			Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
			findViewById(R.id.iv_right).setClickable(true);
		}
	}

	public void openJYHUrl(int position) {
		// Keys with the "1000" prefix lose "1000_" to form the id, e.g. "1000_12345" gives
		// "12345", and open JuyouhuiDetailActivity; other keys are passed whole.
		if (mAdapter.getList().get(position).getGoodkey().startsWith("1000")) {
			GoodsFLG goodsFLG = mAdapter.getList().get(position);
			GoodsJYH goodsJYH = new GoodsJYH();
			goodsJYH.setId(goodsFLG.getGoodkey().replace("1000_", ""));
			goodsJYH.setPic_url(goodsFLG.getPic_url());
			goodsJYH.setPrice(goodsFLG.getPrice());
			goodsJYH.setPrice_old(goodsFLG.getPrice_old());
			context.startActivity(new Intent(context, JuyouhuiDetailActivity.class).putExtra("goods", goodsJYH));
		} else {
			context.startActivity(
					new Intent(context, RebateBuyDetailActivity1.class).putExtra("goodkey",
							mAdapter.getList().get(position).getGoodkey()));
		}
	}

	/**
	 * Same mapping as openJYHUrl's "1000" branch, but without checking the prefix.
	 */
	public void toTBWebviewActivity(int position) {
		GoodsFLG goodsFLG = mAdapter.getList().get(position);
		GoodsJYH goodsJYH = new GoodsJYH();
		goodsJYH.setId(goodsFLG.getGoodkey().replace("1000_", ""));
		goodsJYH.setPic_url(goodsFLG.getPic_url());
		goodsJYH.setPrice(goodsFLG.getPrice());
		goodsJYH.setPrice_old(goodsFLG.getPrice_old());
		context.startActivity(new Intent(context, JuyouhuiDetailActivity.class).putExtra("goods", goodsJYH));
	}

	public void toReBuyActivity(int position) {
		startActivity(new Intent(this, RebateBuyDetailActivity1.class)
				.putExtra("goodkey", mAdapter.getList().get(position).getGoodkey()));
	}

	public void createLoadDialog() {
		// The dialog is created once and reused; it must exist before messages 100 or 200 arrive,
		// since handler dismisses it.
		if (loadingDialog == null) {
			loadingDialog = LoadDialog
					.createLoadingDialogWithTips(context, "前往淘宝APP中...");
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}

			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In selection mode a tap toggles the item; the first selection also switches on the
		// delete state once.
		if (mAdapter.getSmode()) {
			mAdapter.onChoice(position);
			if (mAdapter.getFirst()) {
				mAdapter.setFirst(false);
				mAdapter.setSmode(true);
				onDeleTeState();
			}
		} else {
			// The "1000" prefix with the client detected and the setting on fetches a detail
			// record; the prefix alone opens the in-app detail; other keys use the client path
			// when possible or open the rebate-buy screen.
			if (mAdapter.getList().get(position).getGoodkey().startsWith("1000")
					&& TBKURLUtil.detecTBClient(context)
					&& MyApplication.sp.getisOpenTB()) {
				createLoadDialog();
				loadingDialog.show();
				UserHelp.GetJuyouhuiDetail(context, mAdapter.getList().get(position)
						.getGoodkey().replace("1000_", ""), this);
			} else if (mAdapter.getList().get(position).getGoodkey().startsWith("1000")) {
				toTBWebviewActivity(position);
			} else if (TBKURLUtil.detecTBClient(context)
					&& MyApplication.sp.getisOpenTB()) {
				// 如果有淘宝app则获得地址打开detail界面
				UserHelp.GetGoodsDetail(context, mAdapter.getList().get(position)
						.getGoodkey(), this);
				createLoadDialog();
				loadingDialog.show();
			} else {
				toReBuyActivity(position);
			}
		}
	}

	@Override
	public void onDismiss() {
		DeviceInfoUtil.setWindows(this);
	}

	@Override
	public void onGetJuyouhuiSuccess(GoodsJYHDetail goodsJYHDetail) {
		goods = goodsJYHDetail;
		// Loading the rebate link lets the WebView client catch the product URL it redirects to.
		mWebView.loadUrl(goods.getFanli_url());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so the same touch does not also fire
		// onItemClick.
		mAdapter.onChoice(position);
		if (mAdapter.getFirst()) {
			mAdapter.setFirst(false);
			mAdapter.setSmode(true);
			onDeleTeState();
		}
		return true;
	}

	@Override
	public void onGetGoodsDetailSuccess(GoodsFLGDetail goodsFLGDetail) {
		this.goodsFLG = goodsFLGDetail;
		Log.i("wsd", "fanurl:" + goodsFLGDetail.getFan_url());
		// Like onGetJuyouhuiSuccess, the link is loaded only so its redirects can be caught.
		mWebView.loadUrl(this.goodsFLG.getFan_url());
	}

}
