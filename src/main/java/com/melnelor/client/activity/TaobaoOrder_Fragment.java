/*
 * Shows the signed-in user's rebate orders in a pull-to-refresh list, fetched page by page from
 * the order endpoint. initView wires the list and its refresh callbacks and then fires the first
 * load, and onCreateView attaches the adapter right after. Each load posts credentials plus a page
 * number, and the response listener either shows the empty-state layout or merges the parsed rows
 * into detailsList before notifying the adapter. The isRefresh and isPull flags, set by the pull
 * callbacks, tell the shared response handler whether to replace, append, or treat the result as
 * the first load.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.OrderDetailsTbAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.OrderDetailTb;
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

public class TaobaoOrder_Fragment extends BaseFragment {
	private View view;
	
	private PullToRefreshListView mPullToRefreshListView;

	private ListView mListView;
	
	private OrderDetailsTbAdapter adapter;

	/**
	 * Backing list shared with the adapter, so it is changed in place and never reassigned after
	 * onCreateView.
	 */
	private ArrayList<OrderDetailTb> detailsList; // 订单的bean类集合

	/**
	 * Page most recently requested: reset to FIRSTPAGE on pull-down and pre-incremented on
	 * pull-up, so pulling up twice from the start asks for pages 2 and 3.
	 */
	private int currPage = 1; // 当前页面 默认是1

	private static final int FIRSTPAGE = 1;// 列表的第一页
	
	private LinearLayout layout_nothing;

	/**
	 * Both flags stay false until the user first pulls, which is how the response handler tells
	 * the initial load apart.
	 */
	private boolean isRefresh = false; // 是否刷新

	private boolean isPull = false; // 是否上拉加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_fragment, container, false);
		
		// initView must run before the adapter is attached because it assigns mListView.
		initView();
		
		detailsList = new ArrayList<OrderDetailTb>();
		adapter = new OrderDetailsTbAdapter(context, detailsList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position is lowered by one because the pull-to-refresh list puts its header
				// row at position 0. Rows whose goodkey is empty or the literal text "null" have
				// no detail page, so the tap is ignored.
				if (detailsList.get(position -1).getGoodkey().equals("null") || detailsList.get(position -1).getGoodkey().equals("")) {
					return;
				}else{
					Intent intent = new Intent(context, RebateBuyDetailActivity1.class);
					// The detail screen gets the key with a "0_" prefix, e.g. goodkey "8812" is
					// sent as "0_8812".
					intent.putExtra("goodkey", "0_"+detailsList.get(position-1).getGoodkey());
					context.startActivity(intent);
					((MyOrdersActivity)context).overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
				}
				
			}

		});
		return view;
	}
	
	private void initData() {
		this.load(FIRSTPAGE);
	}
	
	private void load(int page){
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "0");
		map.put("email", MyApplication.sp.getEmail());

		// Third-party accounts send their third-party id, AES-encrypted and hex-encoded, in the
		// password field; if encryption throws, the request goes out with no password entry.
		if (MyApplication.sp.getIsThird()) {
			try {
				map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(MyApplication.sp.getThirdId())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			map.put("password", MyApplication.sp.getPwd());
		}
		map.put("page", page + "");
		map.put("ver", "2.0");

		FRequestUtil.post("", "https://www.shop-app.example/MobileApi/getOrderInfo", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("tao_order", "淘宝" + response);
				view.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				try {
					JSONObject jsonObj = new JSONObject(response.toString());
					JSONArray array = jsonObj.getJSONArray("data");
					// An empty page only switches to the empty-state layout on the initial load;
					// an empty pull-down result clears the list instead, and an empty pull-up
					// result leaves it as is.
					if (array.length() == 0 && !isRefresh && !isPull) {
						layout_nothing.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.INVISIBLE);
						
					} else {
						// Pull-down replaces the list, while pull-up falls through to appending
						// after the rows already shown.
						if (isRefresh) {
							detailsList.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							OrderDetailTb order = new OrderDetailTb();
							JSONObject item = array.getJSONObject(i);
							order.set_id(0);
							order.setContent(item.getString("title"));
							order.setImgurl(item.getString("pic_url"));
							order.setOrder_money(item.getString("fanli"));
							order.setOrder_num(item.getString("trade_id"));
							order.setOrder_time(item.getString("time"));
							order.setGoodkey(item.getString("goodkey"));
							order.setOrder_date(item.getString("date"));
							order.setOrder_status(item.getString("status"));
							detailsList.add(order);
						}
						// The refresh indicator is released on success, on a parse error and on a
						// network error alike, so no path leaves the list stuck refreshing.
						mPullToRefreshListView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				Log.i("Volley", Volley.NETSTATE + "" + "error");
			}
		}, 1);
	}
	
	private void initView() {
		// Picks one loading tip at random, index in [0, TipsString.length).
		Random random = new Random();

		((TextView) view.findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();  
		load.setInterpolator(lir); 
		view.findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down for refresh and pull-up for the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;// 正在刷新
				isPull = false;
				currPage = FIRSTPAGE;// 滑动到第一页
				load(currPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				isPull = true;
				load(++currPage);
			}
		});
		
		mListView = mPullToRefreshListView.getRefreshableView();
		layout_nothing = (LinearLayout) view.findViewById(R.id.layout_nothing);
		((TextView)view.findViewById(R.id.no_message)).setText("根据淘宝新规，确认收货后才能看到订单");
		
		// The first load starts here, inside onCreateView, and always asks for page 1.
		initData();

	}

}
