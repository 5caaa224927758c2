/*
 * Shows tomorrow's goods in a pull-to-refresh grid, fetching one page at a time from a server by
 * POST. onCreate sets the page counter and category "0", then initView wires up the grid, adapter
 * and refresh listener and starts the first load. Each reply is parsed into the shared goodsList,
 * and a message is posted to handler, which updates the adapter according to currMode. The refresh
 * listeners set currPage and currMode before calling load, and handler reads them when the reply
 * arrives, so each reply is handled under the mode of the most recent pull.
 */
package com.melnelor.client.activity;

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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.JuyouhuiGridViewAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.net.FRequestUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class JuyouhuiTomorrowActivity extends BaseActivity implements
		View.OnClickListener {
	
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private JuyouhuiGridViewAdapter mAdapter;
	
	/**
	 * Page size sent with every request, so each reply holds at most 36 items.
	 */
	private final String PERPAGE = "36";
	private final int FIRSTPAGE = 1;
	// 当前显示的页
	private int currPage;
	// 当前页获取的模式，0 表示初始化    1表示刷新    2表示加载更多
	private int currMode;
	/**
	 * Holds only the most recently parsed page: it is refilled by each successful reply and then
	 * handed to the adapter by handler.
	 */
	private List<GoodsJYH> goodsList;
	public String currCategory;
	public int position;
	/**
	 * Message codes: 1 means a page was parsed into goodsList, 0 means the status was not "1" or
	 * the data was null, and -1 means a network error or a reply that did not parse. Every code
	 * hides the loading view and ends the pull-to-refresh state; 0 and -1 step a load-more's page
	 * back, so the next pull-up asks for it again.
	 */
	public android.os.Handler handler = new android.os.Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			findViewById(R.id.layout_nothing).setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 1:
				// A pull-down (mode 1) drops the old items so the grid restarts at page 1. Modes 0
				// and 2 append to what is already shown.
				if (currMode == 1) {
					mAdapter.clear();
				}
				mAdapter.appendToList(goodsList);
				break;
			default:
				// Never drops below FIRSTPAGE. For example, a failed pull-up from page 2 moves
				// back from 3 to 2, while a failed pull-down stays at 1.
				if (currPage > FIRSTPAGE) {
					currPage--;
				}
				break;
			}
			// Only the first load can show the empty view. If that load fails, goodsList is still
			// the empty list from onCreate, so the empty view appears then too.
			if (currMode == 0) {
				if (goodsList.size() == 0) {
					findViewById(R.id.layout_nothing).setVisibility(View.VISIBLE);
				}
			}
			findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			// Also runs after the first load, which was not started by a pull.
			mPullToRefreshGridView.onRefreshComplete();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juyouhui_tomorrow_activity);
		goodsList = new ArrayList<GoodsJYH>();
		currPage = FIRSTPAGE;
		currCategory = "0";
		initTitleView();
		initView();
	}

	private void initTitleView() {
		((TextView) findViewById(R.id.tv_left)).setText("明日预告");
		findViewById(R.id.ll_left).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
	}

	private void initView() {
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// BOTH enables pull-down to refresh and pull-up to load more.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mAdapter = new JuyouhuiGridViewAdapter(context);
		mGridView.setAdapter(mAdapter);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
						currMode = 1;
						currPage = FIRSTPAGE;
						load(currPage, currCategory, 1);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
						currMode = 2;
						// The page is advanced before the request is made, which is why handler
						// steps it back when the request fails.
						currPage++;
						load(currPage, currCategory, 2);

					}
				});
		// The spinner on loading_img keeps turning until handler hides loading_layout.
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator interpolator = new LinearInterpolator();
		loadingAnimation.setInterpolator(interpolator);
		findViewById(R.id.loading_img).setAnimation(loadingAnimation);
		loadingAnimation.start();
		// currMode is still 0 here, which handler treats as the initial load.
		load(currPage, currCategory, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * 获取明天预告的商品列表
	 */
	public void load(int page, String category, final int mode) {
		Map<String, String> map = new HashMap<String, String>();
		// Logged-out users are sent as uid "0".
		map.put("uid", 
				MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
		map.put("category", category);
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE+"");
		FRequestUtil.post("", "http://www.shop.example/MobileApi/getJyhGoodsTomorrow", map, new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("status").equals("1")) {
								// A data field that reads as the text null counts as no results
								// and sends code 0.
								if (!jsonObject.getString("data").equals("null")) {
									// The array is serialized back to text and re-parsed with
									// Gson, and each element is mapped to a GoodsJYH.
									String data = jsonObject.getJSONArray("data").toString();
									List<GoodsJYH> goods = new ArrayList<GoodsJYH>();
									JsonParser jsonParser = new JsonParser();
									JsonElement jsonElement = jsonParser.parse(data);
									JsonArray jsonArray = jsonElement.getAsJsonArray();
									Iterator it = jsonArray.iterator();
									JsonElement e;
									String json;
									Gson gson = new Gson();
									// The list is cleared only once the status and data checks
									// pass. An exception inside the loop leaves a partial list and
									// sends -1.
									goodsList.clear();
									while (it.hasNext()) {
										e = (JsonElement) it.next();
										json = e.toString();
										GoodsJYH goodsJYH = gson.fromJson(json, GoodsJYH.class);
										goodsList.add(goodsJYH);
									}
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(0);
								}
							} else
								handler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse failure, such as a missing status key, ends here as code
							// -1.
							handler.sendEmptyMessage(-1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-1);
						Log.i("Volley", Volley.NETSTATE +"error");
					}
				}, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			// Closes with a left-to-right slide instead of the default transition.
			overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
			break;

		default:
			break;
		}
	}
}
