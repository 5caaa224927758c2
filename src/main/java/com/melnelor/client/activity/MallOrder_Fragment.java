/*
 * Lists the user's mall orders in a pull-to-refresh list, one page per request. initView sets up a
 * random loading tip and spinner, enables pulling both ways, starts the first page load and then
 * attaches an adapter over detailsList. load posts credentials and the page number. Its response
 * hides the loading overlay, fills detailsList and notifies the adapter. isRefresh and isPull
 * record which gesture started the request, and currPage tracks the last page asked for.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.OrderDetailsMallAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.OrderDetailMall;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.AESEncript;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOrder_Fragment extends BaseFragment{

	/**
	 * Both flags are false for the first load. A pull-down sets only isRefresh, and a pull-up sets
	 * only isPull.
	 */
	private boolean isRefresh = false;
	private boolean isPull = false;
	/**
	 * The adapter is built over this same list object, so appending here and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<OrderDetailMall> detailsList = new ArrayList<OrderDetailMall>();


	private PullToRefreshListView mPullToRefreshListView;

	private OrderDetailsMallAdapter adapter;

	private ListView mListView;

	private LinearLayout layout_nothing;
	
	private View view;
	private static final int FIRSTPAGE=1;
	private int currPage=FIRSTPAGE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.order_fragment, container, false);
		initView();
		return view;
	}
	private void initData(){
		load(FIRSTPAGE);
	}

	private void load(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("email", MyApplication.sp.getEmail());
		map.put("page", page+"");
		// Third-party logins send the hex form of their AES-encrypted third-party id as the
		// password. If encryption throws, no password entry is added and the request is still
		// sent.
		if (MyApplication.sp.getIsThird()) {
			try {
				map.put(
						"password",
						AESEncript.bytesToHex(MyApplication.aesEncript
								.encrypt(MyApplication.sp.getThirdId())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			map.put("password", MyApplication.sp.getPwd());
		}
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE+"");
		FRequestUtil.post("", "https://www.fresh-deals.example/MobileApi/getOrderInfo", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v("Log.v", "商城订单"+ response);
						// The loading overlay is hidden on both the success and the error path.
						view.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
						try {
							JSONObject json = new JSONObject(response.toString());
							// Android's org.json returns the text "null" for a JSON null, so an
							// empty result shows the empty-state layout only on the first load.
							// During refresh or paging it falls through to an empty array instead;
							// a pull-down with no orders therefore clears the list.
							if(json.getString("data").equals("null")&&!isRefresh&&!isPull){
								layout_nothing.setVisibility(View.VISIBLE);
								mPullToRefreshListView.setVisibility(View.INVISIBLE);
							}else{
								JSONArray array = json.isNull("data") ? new JSONArray() : json.getJSONArray("data");
								
								if (isRefresh) {
									// Pull-down clears the list before adding page 1, while
									// pull-up keeps the existing rows and appends the next page.
									detailsList.clear();
								}
								
								for (int i = 0; i < array.length(); i++) {
									OrderDetailMall mall = new OrderDetailMall();
									JSONObject item = array.getJSONObject(i);
									// Every entry gets the same id of 1.
									mall.set_id(1);
									mall.setOrder_num(item.getString("trade_id"));
									mall.setOrder_date(item.getString("date"));
									mall.setOrder_time(item.getString("time"));
									mall.setImgurl(item.getString("pic_url"));
									mall.setOrder_money(item
											.getString("pay_price"));
									mall.setOrder_fanli(item.getString("fanli"));
									mall.setStatus(item.getString("status"));
									detailsList.add(mall);
								}
								
								// Stops the pull indicator before the adapter redraws.
								mPullToRefreshListView.onRefreshComplete();
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// On a parse error the list stays as it was, and only the pull
							// indicator is stopped.
							e.printStackTrace();
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						view.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
						mPullToRefreshListView.onRefreshComplete();
						Log.i("Volley", Volley.NETSTATE+"error");
					}
				}, 1);
	}


	private void initView() {
		Random random = new Random();
		((TextView) view.findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		view.findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						isRefresh = true;
						isPull = false;
						// Pull-down always restarts from page 1.
						currPage=FIRSTPAGE;
						load(currPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = false;
						isPull = true;
						// The page counter is raised before the request, and neither response path
						// lowers it again.
						currPage++;
						load(currPage);
					}
				});

		mListView = mPullToRefreshListView.getRefreshableView();
		layout_nothing = (LinearLayout) view.findViewById(R.id.layout_nothing);
		// The first request starts here, and the adapter is created right after it over the same
		// detailsList.
		initData();
		adapter = new OrderDetailsMallAdapter(context, detailsList);
		mListView.setAdapter(adapter);

	}

	
}
