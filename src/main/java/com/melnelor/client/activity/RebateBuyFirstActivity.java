/*
 * Shows the first rebate-buy screen: a pull-to-refresh grid of goods under a header of eight
 * category tiles, with a loading overlay and a no-network panel. load posts a paged request for
 * gid "0". Its Volley callbacks parse the reply into goodsList and post a status code to handler,
 * which updates the adapter, the page counter and the overlays. Pulling down restarts at page 1,
 * pulling up asks for the next page, and tapping a tile opens RebateBuySecondActivity0 with that
 * tile's gid. currPage, goodsList and noNetShown are shared by the refresh listener, the callbacks
 * and handler.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.RebateBuyGoodsAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.view.HeaderGridView;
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
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

import org.json.JSONObject;

public class RebateBuyFirstActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "RebateBuyFirstActivity";
	/**
	 * Page size sent with every request, kept as a string because the request map holds strings.
	 */
	private final String PERPAGE = "36";
	private final int FIRSTPAGE = 1;

	private LinearLayout ll_left;

	/**
	 * Holds only the most recently parsed page; the response callback clears and refills it, and
	 * handler appends it to mAdapter, which keeps the accumulated list.
	 */
	private ArrayList<GoodsFLG> goodsList;
	private RebateBuyGoodsAdapter mAdapter;
	private HeaderGridView mGridView;
	private PullToRefreshGridView mPullToRefreshGridView;
	/**
	 * Page last requested; it is raised before a pull-up request and lowered again by handler when
	 * that request yields no goods.
	 */
	private int currPage;
	private LinearLayout no_net;

	BitmapLoadConfig config;
	private Bitmap defaultBitmap;
	
	/**
	 * True while handler has put up the no-network panel, so a pull-down does not put it up again.
	 */
	private boolean noNetShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initHead and initView look views up in it; InitData runs
		// last because it starts load, whose reply needs mAdapter from initView.
		setContentView(R.layout.rebate_buy_first_activity);
		initHead();
		initView();
		InitData();
	}

	private void initView() {
		// Shows a randomly chosen tip from AppConfig.TipsString on the loading overlay;
		// nextInt(length) keeps the index within 0..length-1.
		Random random = new Random();
		((TextView) findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		
		no_net = (LinearLayout) findViewById(R.id.no_net);
		no_net.setOnClickListener(this);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);  
        //开始动画  
        LinearInterpolator lir = new LinearInterpolator();  
        load.setInterpolator(lir);  
        findViewById(R.id.loading_img).setAnimation(load);
		// Consuming every touch on the loading overlay keeps taps from reaching the grid
		// underneath while it is visible.
		findViewById(R.id.loading_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        load.start();
        
		config = new BitmapLoadConfig(false, false);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nothing_icon);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = (HeaderGridView) mPullToRefreshGridView.getRefreshableView();
		addHeaderView();
		// BOTH enables pull-down for page 1 and pull-up for the next page.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// With no network and no panel shown yet, this ends the refresh spinner and shows
				// the no-network panel, yet the page-1 request below is still sent.
				if(MyApplication.netState==-1&&!noNetShown){
					mPullToRefreshGridView.onRefreshComplete();
					no_net.setVisibility(View.VISIBLE);
				}
				currPage = FIRSTPAGE;
				load(currPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Raised before the request so handler can step it back on failure; e.g. 2 becomes
				// 3, and a failed reply returns it to 2.
				currPage++;
				load(currPage);
			}
		});
		mAdapter = new RebateBuyGoodsAdapter(context);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void finish() {
		// Cancelling the requests tagged TAG stops Volley from delivering their replies to this
		// screen's callbacks after it closes.
		MyApplication.requestQueue.cancelAll(TAG);
		super.finish();
	}
	private void addHeaderView() {
		View headerView = LayoutInflater.from(context).inflate(R.layout.rebatebuy_first_head, null);
		headerView.setPadding(-5, -5, 0, 0);
		headerView.findViewById(R.id.ll_re_cate_0).setOnClickListener(this);
		headerView.findViewById(R.id.ll_re_cate_1).setOnClickListener(this);
		headerView.findViewById(R.id.ll_re_cate_2).setOnClickListener(this);
		headerView.findViewById(R.id.ll_re_cate_3).setOnClickListener(this);
		headerView.findViewById(R.id.ll_re_cate_4).setOnClickListener(this);
		headerView.findViewById(R.id.ll_re_cate_5).setOnClickListener(this);
		headerView.findViewById(R.id.ll_re_cate_6).setOnClickListener(this);
		headerView.findViewById(R.id.ll_re_cate_7).setOnClickListener(this);
		mGridView.addHeaderView(headerView);
	}

	/**
	 * goodsList must exist before the first load, since the response callback clears and fills it.
	 */
	private void InitData() {
		goodsList = new ArrayList<GoodsFLG>();
		currPage = FIRSTPAGE;
		load(currPage);
	}

	private void initHead() {
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((TextView) findViewById(R.id.tv_left)).setText("返利购");

		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.iv_left:
			finish();
			break;
		// Puts the loading overlay back up, starts a refresh through the grid, then hides the
		// panel.
		case R.id.no_net:
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
			mPullToRefreshGridView.setRefreshing();
			no_net.setVisibility(View.INVISIBLE);
			break;
		// Each category tile opens RebateBuySecondActivity0 with a fixed gid string, which that
		// screen looks up in AppConfig.FLGCID to find its title.
		case R.id.ll_re_cate_0:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "0"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ll_re_cate_1:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "1"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ll_re_cate_2:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "8"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ll_re_cate_3:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "16"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ll_re_cate_4:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "22"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ll_re_cate_5:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "29"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ll_re_cate_6:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "36"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.ll_re_cate_7:
			startActivity(new Intent(context, RebateBuySecondActivity0.class).putExtra("gid", "43"));
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Message 1 means goodsList holds a fresh page; 0 (status not "1") and -1 (parse or network
	 * error) reset the loading UI and step a pulled-up page back, so the next pull-up asks for it
	 * again.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Page 1 replaces the grid content; later pages are appended after what is already
				// shown.
				if (currPage == FIRSTPAGE) {
					mAdapter.clear();
				}
				mAdapter.appendToList(goodsList);
				break;
			default:
				if (currPage > FIRSTPAGE) {
					currPage--;
				}
				break;
			}
			no_net.setVisibility(View.INVISIBLE);
			noNetShown = false;
			// The panel appears only when the first page left goodsList empty and netState is -1;
			// e.g. an offline launch ends with the overlay hidden and the panel shown.
			if(currPage == FIRSTPAGE && goodsList.size() == 0 && MyApplication.netState == -1){
				findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				no_net.setVisibility(View.VISIBLE);
				noNetShown = true;
			}
			// Runs for every message, so the overlay and the refresh spinner are cleared whatever
			// the result.
			findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			mPullToRefreshGridView.onRefreshComplete();
		};
	};

	/**
	 * Builds the form fields for one page: uid is the logged-in user's id or "0", gid is fixed at
	 * "0" on this screen, and page comes from the caller.
	 */
	public void load(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
		map.put("gid", "0");
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE + "");
		FRequestUtil.post(TAG, "http://api.rebate.example/MobileApi/getMongoGoods", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.i("Volley", Volley.NETSTATE + "success");
					Log.i(TAG, response);
					JSONObject jb = new JSONObject(response);
					// A status other than "1" sends 0; a missing key or malformed JSON throws into
					// the catch, which sends -1.
					if (jb.getString("status").equals("1")) {
						String data = jb.getJSONArray("data").toString();
						ArrayList<GoodsFLG> new_list = new ArrayList<GoodsFLG>();
						JsonParser jsonParser = new JsonParser();
						JsonElement jsonElement = jsonParser.parse(data);
						JsonArray jsonArray = jsonElement.getAsJsonArray();
						Iterator<JsonElement> it = jsonArray.iterator();
						
						Gson gs = new Gson();
						// Cleared only once the status is "1", so a failed request leaves the
						// previous page in goodsList.
						goodsList.clear();
						// Each array element is re-serialized and mapped to a GoodsFLG by Gson,
						// keeping the server's order.
						while (it.hasNext()) {
							jsonElement = it.next();
							String json = jsonElement.toString();
							GoodsFLG goods = gs.fromJson(json, GoodsFLG.class);
							goodsList.add(goods);
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors take the same -1 path as parse failures.
				handler.sendEmptyMessage(-1);
				Log.i("Volley", Volley.NETSTATE + "error");
			}
		}, 1);
	}

}
