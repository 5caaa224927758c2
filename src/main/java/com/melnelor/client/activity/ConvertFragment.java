/*
 * Shows a pull-to-refresh grid of exchange goods for one category and fetches them from the
 * server. load posts the user, category and position. The response callback refills the shared
 * goodsList and sends a code to handler: 1 after a successful parse, 0 when the status is refused,
 * -1 on a parse or network failure. The handler then syncs the adapter and switches between the
 * loading, empty and no-network views. It chooses what to clear from the currMode field, not from
 * the mode argument of load. goodsList is created in onCreate, and onCreateView ends by starting
 * the first load.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.ConvertGridViewAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.ExchangeGoods;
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

public final class ConvertFragment extends BaseFragment {
	/**
	 * Sets the position that is sent as the able parameter, and starts on category "0".
	 */
	public static ConvertFragment newInstance(int pos) {
		ConvertFragment fragment = new ConvertFragment();
		fragment.position = pos;
		
		fragment.currCategory = "0";
		return fragment;
	}

	private View mMainView;
	
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private ConvertGridViewAdapter mAdapter;

	private List<ExchangeGoods> goodsList;
	
	public int position;	//作为able参数上传
	public String currCategory;
	private int currMode; 	//load时的工作模式，见baseFragment

	private final String PERPAGE = "36";
	private final int FIRSTPAGE = 1;

	private int currPage;
	/**
	 * Set only by the handler, after an empty initial load while offline. While it is true, a
	 * pull-down shows the no-network panel again instead of sending a request.
	 */
	private boolean noNetShowing;

	/**
	 * Created in the constructor without a Looper argument, so it handles messages on the thread
	 * that built the fragment. Code 1 comes from a successful parse. Code -1 comes from a parse
	 * exception, a Volley error or a pull-up.
	 */
	public Handler handler;
	
	public ConvertFragment() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// onResponse has already replaced goodsList with the new result. So for a
					// refresh or an initial load the adapter is emptied and refilled from it; in
					// any other mode the items are appended.
					if (currMode == REFRESH || currMode == INITLOAD) {
						mAdapter.clear();
					}
					mAdapter.appendToList(goodsList);
					break;
				case 0:
				case -1:
					// After a refusal or a failure only an initial load empties the grid. A failed
					// refresh keeps the items already shown.
					if (currMode == INITLOAD) {
						goodsList.clear();
						mAdapter.clear();
					}
					break;
				default:
					break;
				}
				// Every message ends the loading state by hiding the spinner, stopping the pull
				// indicator and showing the grid. The checks below may then hide the grid again.
				mMainView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				mPullToRefreshGridView.onRefreshComplete();
				mPullToRefreshGridView.setVisibility(View.VISIBLE);
				
				mMainView.findViewById(R.id.layout_nothing).setVisibility(View.INVISIBLE);
				noNetShowing = false;
				// The empty state depends on goodsList, not on the adapter. After a refresh,
				// messages 0 and -1 leave goodsList untouched, so the previous result decides it.
				if (goodsList.size() == 0) {
					mMainView.findViewById(R.id.layout_nothing).setVisibility(View.VISIBLE);
					mPullToRefreshGridView.setVisibility(View.INVISIBLE);
				}
				// Example: the first load of a category returns no items while netState is -1. The
				// no-network panel appears over the empty view and noNetShowing is set, which
				// changes what the next pull-down does.
				if ((currMode == INITLOAD) && goodsList.size() == 0
						&& MyApplication.netState == -1) {
					no_net.setVisibility(View.VISIBLE);
					noNetShowing = true;
				}
			}
		};
	}

	private LinearLayout no_net; // 网络异常显示

	/**
	 * Switches to category cID and reloads as an initial load, so the handler empties the grid on
	 * both success and failure. The spinner shown here is hidden by the handler. mMainView must
	 * already exist, so this only works after onCreateView.
	 */
	public void ChangeCate(String cID) {
		mMainView.findViewById(R.id.layout_nothing).setVisibility(View.INVISIBLE);
		mMainView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		currCategory = cID;
		currMode = INITLOAD;
		currPage = FIRSTPAGE;
		load(currPage, currCategory, currMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// goodsList is shared by onResponse, the handler and the item click listener. It must
		// exist before onCreateView starts the first load.
		goodsList = new ArrayList<ExchangeGoods>();
		currPage = FIRSTPAGE;
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.juyouhui_fragment, container,
				false);
		mPullToRefreshGridView = (PullToRefreshGridView) mMainView.findViewById(R.id.pull_refresh_grid);
		// 网络异常显示
		no_net = (LinearLayout) mMainView.findViewById(R.id.no_net);
		// Tapping the panel hides it and puts the grid into the refreshing state. noNetShowing
		// stays true, so if the network is still down the pull-down listener shows the panel
		// again.
		no_net.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				mPullToRefreshGridView.setRefreshing();
				no_net.setVisibility(View.INVISIBLE);
			}
		});
		((TextView) mMainView.findViewById(R.id.tv_loading_tips)).setText("");
		// 加载进度条
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		View img = mMainView.findViewById(R.id.loading_img);
		img.setAnimation(animation);
		animation.start();
		
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setSmoothScrollbarEnabled(true);
		
		mAdapter = new ConvertGridViewAdapter(getActivity());
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes goodsList directly; this holds because the handler
				// rebuilds the adapter from goodsList on each success. The host context must be a
				// ConvertCategoryActivity for the transition cast below.
				Intent intent = new Intent(context, ConvertDetailActivity.class);
				intent.putExtra("goods", goodsList.get(position));
				startActivity(intent);
				((ConvertCategoryActivity)context).overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			}
		});
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// With no network and the panel already raised, the pull ends at once and the
				// panel reappears. Otherwise page one is reloaded in refresh mode, which keeps the
				// current items if the request fails.
				if (MyApplication.netState == -1 && noNetShowing) {
					mPullToRefreshGridView.onRefreshComplete();
					no_net.setVisibility(View.VISIBLE);
				} else {
					currMode = REFRESH;
					currPage = FIRSTPAGE;
					load(currPage, currCategory, REFRESH);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-up sends no request. After 500 ms, message -1 in refresh mode only stops
				// the indicator and leaves goodsList and the grid as they are.
				currMode = REFRESH;			
				handler.sendEmptyMessageDelayed(-1, 500);			
			}			
		});

		// 先绘出主界面
		((TextView)mMainView.findViewById(R.id.tv_loading_tips)).setText("");
		int state = MyApplication.netState;
		
		// The handler reads the currMode field, not this INITLOAD argument, when it handles the
		// result.
		load(FIRSTPAGE, currCategory, INITLOAD);
		return mMainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Sends uid "0" when nobody is logged in, otherwise the stored uid. able is the position as
	 * text, so position 2 sends "2". The result reaches the screen only through goodsList and
	 * handler.
	 */
	public void load(int page, String category, final int mode) {		
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", (MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0") );
		map.put("category", category);
		map.put("able", position + "");
		map.put("ver", "2.0");
		FRequestUtil.post("", "http://www.shop.example/MobileApi/getExchangeList", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("convert", response);
						try {
							JSONObject j = new JSONObject(response);
							String statusString = j.getString("status");
							// Only status "1" counts as success. data must be a JSON array, and
							// Gson maps each element to ExchangeGoods. A missing key, a non-array
							// data or a malformed element throws and ends in message -1.
							if (statusString.equals("1") ) {
								
								String data = j.getJSONArray("data").toString();
								List<ExchangeGoods> newDatas = new ArrayList<ExchangeGoods>();
								// 解析
								JsonParser parser = new JsonParser();
								JsonElement jsonElement = parser.parse(data);
								JsonArray jsonArray = jsonElement.getAsJsonArray();
								Iterator iterator = jsonArray.iterator();
								Gson gson = new Gson();
								// goodsList is cleared only after the status is accepted. If an
								// element then fails to parse, the list keeps the items read so
								// far when message -1 is sent.
								goodsList.clear();
								while (iterator.hasNext()) {
									JsonElement json = (JsonElement) iterator.next();
									String json2 = json.toString();
									ExchangeGoods goods = gson.fromJson(json2,	ExchangeGoods.class);
									goodsList.add(goods);

								}
								handler.sendEmptyMessage(1);
								
							}else {
								// Message 0 is handled as a failure: an initial load (a new
								// category) empties the list and the adapter, a refresh keeps them.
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
						// Network and HTTP failures reported by Volley take the same path as a
						// parse failure.
						handler.sendEmptyMessage(-1);
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, 1);
	}
}
