/*
 * Loads the full mall list and shows it in an indexable list sorted by Mall's own ordering. The
 * list comes from the local database when it already holds at least 100 Mall rows, and from a POST
 * to the server otherwise. load runs from onCreate and fills mItems; each finished path posts a
 * message to handler, which sorts mItems, hides the loading view and appends the rows to the
 * adapter. Tapping a row loads that mall's name and URL into the shared redirectIntent, then
 * either opens the web screen or, for a logged-out user, shows a dialog first.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.MallAllListAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.Mall;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.ChineseCharToEn;
import com.melnelor.client.view.IndexableListView;
import com.melnelor.client.view.RedirectTipsDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Mall_All_Fragment extends BaseFragment {
	private IndexableListView mListView;
	private MallAllListAdapter adapter;
	private RedirectTipsDialog redDialog;
	private ArrayList<Mall> mItems;
	/**
	 * Shared by the row click and the dialog's first choice, so the dialog launches whichever mall
	 * was tapped last.
	 */
	private Intent redirectIntent;
	private View mMainView;
	private int mPosition;

	/**
	 * Handles every message the same way whatever its what value, so a server success (1), a cache
	 * hit (3) and a failure (-1) all show what mItems currently holds. Built with the no-argument
	 * constructor, it is bound to the looper of the thread that creates the fragment, and it reads
	 * mMainView, which only onCreateView sets.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sorting before the rows reach the adapter keeps list positions equal to mItems
			// indexes, which the item click handler depends on; Mall must be Comparable for this
			// call to compile.
			Collections.sort(mItems);
			mMainView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			// Appends without clearing, so each message adds mItems onto whatever the adapter
			// already shows.
			adapter.appendToList(mItems);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MallAllListAdapter(context);
		mItems = new ArrayList<Mall>();
		redirectIntent = new Intent(context, TbRegWebActivity.class);
		redirectIntent.putExtra("finish", "false");
		redDialog = new RedirectTipsDialog(getActivity(), new RedirectTipsDialog.RedirectTipsDialogListener() {
			@Override
			public void onClick(int state) {
				// State 0 goes to the web screen without logging in, state 1 opens login, and any
				// other state leaves the dialog open.
				switch (state) {
				case 0:
					startActivity(redirectIntent);
					redDialog.dismiss();
					break;
				case 1:
					startActivity(new Intent(getActivity(), Login_Activity.class));
					redDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		// Loading starts before any view exists; views are only touched once the handler message
		// is processed.
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.mall_all_fragment, container, false);
		mListView = (IndexableListView) mMainView.findViewById(R.id.mall_all_listview);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		mMainView.findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into mItems, which matches the adapter's
				// rows because the handler sorted mItems before appending it.
				redirectIntent.putExtra("from", mItems.get(position).getMall_name());
				redirectIntent.putExtra("url", mItems.get(position).getFanli_url());
				redirectIntent.putExtra("finish", false);
				// Logged-out users get the dialog instead, and the extras set above stay on
				// redirectIntent for its first choice.
				if (MyApplication.sp.getIsLogin() == false) {
					mPosition = position;
					redDialog.show();
				} else {
					startActivity(redirectIntent);
				}
			}
		});
		return mMainView;
	}

	public void load() {
		// The cache counts only at 100 or more rows; with 99 cached rows the whole list is fetched
		// again and the cached rows are not used.
		if (MyApplication.db.findAll(Mall.class) != null && MyApplication.db.findAll(Mall.class).size() >= 100) {
			mItems.addAll(MyApplication.db.findAll(Mall.class));
			// Database rows get no initial set here, unlike the rows parsed from the server below.
			handler.sendEmptyMessage(3);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			// A logged-out user is sent as uid 0.
			map.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
			map.put("ver", "2.0");
			Log.i("Volley", Volley.NETSTATE + "");
			FRequestUtil.post("", "http://api.mall-client.example/MobileApi/getallmall", map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jb = new JSONObject(response);
						// Any status other than "0" is handled as success; "0" shows the server's
						// info text as a toast, and no handler message is sent on that branch.
						if (!jb.getString("status").equals("0")) {
							String data = jb.getJSONArray("data").toString();
							@SuppressWarnings("unused")
							ArrayList<Mall> mallsList = new ArrayList<Mall>();
							JsonParser jsonParser = new JsonParser();
							JsonElement jsonElement = jsonParser.parse(data);
							JsonArray jsonArray = jsonElement.getAsJsonArray();
							Iterator<JsonElement> it = jsonArray.iterator();
							Gson gs = new Gson();
							ChineseCharToEn cte = new ChineseCharToEn();
							while (it.hasNext()) {
								JsonElement jsonElement1 = it.next();
								String json = jsonElement1.toString();
								Mall mall = gs.fromJson(json, Mall.class);
								// Each mall's initial is computed from the first character of its
								// name through ChineseCharToEn before the mall is stored.
								mall.setInitial(cte.getFirstLetter(mall.getMall_name()));
								mItems.add(mall);
							}
							handler.sendEmptyMessage(1);
						} else {
							Toast.makeText(context, jb.getString("info"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Sends -1, so the handler hides the loading view and shows whatever mItems
					// holds, which is empty on a first load.
					handler.sendEmptyMessage(-1);
					Log.i("Volley", Volley.NETSTATE + "error");
				}
			}, 1);

		}
	}

}
