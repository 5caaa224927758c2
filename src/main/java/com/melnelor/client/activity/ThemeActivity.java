/*
 * Shows a pull-to-refresh grid of goods for the category id and title passed in the launching
 * intent. onCreate fills the header, builds the views, then initData requests the first page. A
 * pull down reloads page 1 in mode 1, and a pull up requests the next page in mode 2. Each
 * response is parsed into the shared goodsList field and then posted to the handler on the main
 * thread. The handler replaces or extends the adapter's items, hides the loading layout and ends
 * the refresh animation.
 */
package com.melnelor.client.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

import org.json.JSONObject;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_left;

	private PullToRefreshGridView mPullToRefreshGridView;
	private HeaderGridView mGridView;
	private RebateBuyGoodsAdapter mAdapter;

	private ArrayList<GoodsFLG> goodsList; 

	private String gid;// 分类id
	private String title;// 标题

	/**
	 * Page size, sent as "perpage" with every request.
	 */
	private final String PERPAGE = "36";
	private final int FIRSTPAGE = 1;

	/**
	 * 0 for the initial load, 1 for pull-down refresh, 2 for pull-up paging; the handler reads
	 * this field when the message arrives, not the mode passed to load.
	 */
	private int currMode;
	private int currPage;

	BitmapLoadConfig config;
	private Bitmap defaultBitmap;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_buy_first_activity);

		gid = getIntent().getStringExtra("gid");
		title = getIntent().getStringExtra("title");

		initHead();
		initView();
		// initData needs initView to have run first, since the handler it triggers uses mAdapter
		// and mPullToRefreshGridView.
		initData();
	}

	private void initView() {

		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(load);
		load.start();

		config = new BitmapLoadConfig(false, false);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nothing_icon);

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = (HeaderGridView) mPullToRefreshGridView.getRefreshableView();
		// BOTH turns on the pull-down and the pull-up gestures, which map to the two listener
		// methods below.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 下拉刷新
						currMode = 1;
						currPage = FIRSTPAGE;
						load(currPage, currMode);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 上拉加载数据
						currMode = 2;
						// Pre-increment moves currPage before the request, so after page 1 the
						// first pull-up asks for page 2, the next for page 3.
						load(++currPage, currMode);
					}
				});

		mAdapter = new RebateBuyGoodsAdapter(context);
		mGridView.setAdapter(mAdapter);

	}
	private void initData() {
		// goodsList is a per-response buffer: each successful response clears it and refills it
		// with that page only, and the handler copies it into the adapter.
		this.goodsList = new ArrayList<GoodsFLG>();
		this.currMode = 0;
		this.currPage = FIRSTPAGE;
		load(this.currPage, this.currMode);
		
	}

	private void initHead() {
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((TextView) findViewById(R.id.title_text)).setText(title);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_left.setOnClickListener(this);
		findViewById(R.id.iv_left).setOnClickListener(this);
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
		default:
			break;
		}
	}

	/**
	 * Message codes: 1 is a parsed page, 0 is a status other than "1", and -1 is a parse or
	 * network failure. Every code hides the loading layout and completes the refresh.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only a pull-down replaces the shown items; the initial load and pull-up paging
				// append to them.
				if (currMode == 1) {
					mAdapter.clear();
				}
				mAdapter.appendToList(goodsList);
				break;
			case 0:
				break;
			case -1:
				break;

			default:
				break;
			}
			findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			mPullToRefreshGridView.onRefreshComplete();
		}
	};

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

	/**
	 * 查询活动商品列表
	 * 
	 * @param page
	 *            页码
	 * @param mode
	 *            0是直接加载，1是刷新，2是加载更多
	 */
	public void load(int page, final int mode) {
		
		Map<String, String> map = new HashMap<String, String>();

		// Logged-out users are sent uid "0".
		map.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid(): "0");
		 map.put("gid", gid);
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");
		Log.i("Volley", "" + Volley.NETSTATE);
		FRequestUtil.post("", "http://www.rebateshop.example/MobileApi/getActiveGoods", map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jb = new JSONObject(response);
							// status is compared as the string "1"; any other value reports code 0
							// with no items added.
							if (jb.getString("status").equals("1")) {
								// The "data" array is turned back into text and re-parsed with
								// Gson so each element can be mapped onto GoodsFLG.
								String data = jb.getJSONArray("data").toString();								
								JsonParser jsonParser = new JsonParser();
								JsonElement jsonElement = jsonParser.parse(data);
								JsonArray jsonArray = jsonElement.getAsJsonArray();
								Iterator<JsonElement> it = jsonArray.iterator();
								Gson gs = new Gson();
								goodsList.clear();
								while (it.hasNext()) {
									JsonElement jsonElement1 = it
											.next();
									String json = jsonElement1.toString();
									GoodsFLG goods = gs.fromJson(json, GoodsFLG.class);
									// Every item from this endpoint gets ishuodong set to true
									// before it is listed.
									goods.ishuodong = true;
									goodsList.add(goods);
								}
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception, such as a missing key or malformed JSON, is reported
							// as code -1.
							handler.sendEmptyMessage(-1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-1);
						Log.i("Volley", "" + Volley.NETSTATE + "error");
					}
				}, 1);
	}
}
