/*
 * Fetches the hot-mall list from the server each time the view is built and shows it in a plain
 * list headed by three fixed entries. onCreateView shows a random loading tip and a spinner, sets
 * up a retry tap on the no-network layout, then calls load. load clears mallArrayList and posts
 * the request. On a reply it refills the list and posts to handler, which replaces the adapter's
 * rows with the list. mallArrayList is shared by load, the response callback and handler, so load
 * must run after onCreate has created it.
 */
package com.melnelor.client.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.MallHotListAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.Mall;
import com.melnelor.client.net.FRequestUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Mall_Hot_Fragment extends BaseFragment {

	private MallHotListAdapter hotMallListAdapter;
	private ArrayList<Mall> mallArrayList;
	private View mMainView;
	private ListView mallList;
	private LinearLayout no_net;

	/**
	 * A plain factory; the fragment takes no arguments.
	 */
	public static Mall_Hot_Fragment newInstance() {
		return new Mall_Hot_Fragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the list is created here; the request waits for onCreateView, so the views exist
		// before any reply is handled.
		mallArrayList = new ArrayList<Mall>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.mall_hot_fragment, container, false);
		Random random = new Random();
		((TextView) mMainView.findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		no_net = (LinearLayout) mMainView.findViewById(R.id.no_net);
		no_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when MyApplication.netState is not -1; otherwise the tap does
				// nothing and the no-network layout stays.
				if (MyApplication.netState != -1) {
					load();
					mMainView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
					no_net.setVisibility(View.INVISIBLE);
				}
			}
		});
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		mMainView.findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		mallList = (ListView) mMainView.findViewById(R.id.hot_mall_list);
		hotMallListAdapter = new MallHotListAdapter(context);
		mallList.setAdapter(hotMallListAdapter);
		// Each call to onCreateView fetches again, so rebuilding this fragment's view reloads the
		// list.
		load();
		return mMainView;
	}

	/**
	 * Clears the adapter before appending, so each reload replaces the rows instead of stacking
	 * them. On -1 (a network error or a reply that did not parse) it shows whatever mallArrayList
	 * holds, which is empty after load or the parse failure cleared it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mMainView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			hotMallListAdapter.clear();
			hotMallListAdapter.appendToList(mallArrayList);

		}
	};

	public void load() {
		// Clearing first means a retry, or a request that fails, leaves no rows from an earlier
		// load.
		mallArrayList.clear();
		Map<String, String> map = new HashMap<String, String>();
		// A logged-out user is sent as uid 0.
		map.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
		map.put("ver", "2.0");
		FRequestUtil.post("", "http://api.mall-client.example/MobileApi/gethotmalllist", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jb = new JSONObject(response);
					// Any status other than "0" counts as success; "0" shows the server's info as
					// a toast and posts nothing to handler.
					if (!jb.getString("status").equals("0")) {
						String data = jb.getJSONArray("data").toString();
						@SuppressWarnings("unused")
						ArrayList<Mall> mallsList = new ArrayList<Mall>();
						JsonParser jsonParser = new JsonParser();
						JsonElement jsonElement = jsonParser.parse(data);
						JsonArray jsonArray = jsonElement.getAsJsonArray();
						Iterator<JsonElement> it = jsonArray.iterator();
						// On every successful reply, three fixed malls go first with the stored
						// uid appended to each URL and a fixed 55% rate. A reply with 5 malls
						// gives a list of 8, with these three on top.
						Mall mall0 = new Mall();
						Mall mall1 = new Mall();
						Mall mall2 = new Mall();
						mall0.setMall_name("天猫商城");
						mall1.setMall_name("天天特价");
						mall2.setMall_name("淘宝旅行");
						mall0.setFanli_url("http://www.tmall.com/?force=m&pid=YOUR_TAOBAO_PID&unid=" + MyApplication.sp.getUid());
						mall1.setFanli_url("http://m.taobao.com/channel/chn/mobile/tejia_taoke.php?pid=YOUR_TAOBAO_PID&unid=" + MyApplication.sp.getUid());
						mall2.setFanli_url("http://m.trip.taobao.com/trip/index.html?pid=YOUR_TAOBAO_PID&unid=" + MyApplication.sp.getUid());
						mall0.setFanli("55%");
						mall1.setFanli("55%");
						mall2.setFanli("55%");
						mallArrayList.add(mall0);
						mallArrayList.add(mall1);
						mallArrayList.add(mall2);
						Gson gs = new Gson();
						while (it.hasNext()) {
							JsonElement jsonElement1 = it.next();
							String json = jsonElement1.toString();
							// Server entries keep the order of the reply; nothing here sorts them
							// or sets an initial.
							Mall mall = gs.fromJson(json, Mall.class);
							mallArrayList.add(mall);
						}
						handler.sendEmptyMessage(1);
					} else {
						Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing drops the fixed entries and any malls parsed before the failure, so
					// -1 shows an empty list rather than a partial one.
					mallArrayList.clear();
					handler.sendEmptyMessage(-1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// mallArrayList was cleared at the start of load, so this -1 shows an empty list.
				handler.sendEmptyMessage(-1);
				Log.i("Volley", Volley.NETSTATE + "error");
			}
		}, 2);
	}

	/**
	 * These lifecycle overrides add nothing beyond the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
