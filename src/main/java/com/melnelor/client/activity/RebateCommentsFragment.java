/*
 * Loads the full mall list from the server once, when the fragment is created, shows it in a
 * fast-scrolling indexed list, and opens a chosen mall in TbRegWebActivity. ajaxCallBack uses Gson
 * to parse the reply into Mall objects in mItems, tags each with the first letter of its name, and
 * signals handler. handler sorts mItems, hides the loading views, hands the list to the adapter,
 * and saves it to the local database when findAll returns null. A tap fills the shared
 * redirectIntent, and users who are not logged in first see RedirectTipsDialog, whose state 0 goes
 * on to the same intent.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.MallAllListAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.Mall;
import com.melnelor.client.util.ChineseCharToEn;
import com.melnelor.client.view.IndexableListView;
import com.melnelor.client.view.RedirectTipsDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 商城列表，点击后跳转到商城页面
 */
public class RebateCommentsFragment extends BaseFragment{
	private View mMainView;
	private IndexableListView mListView;
	private MallAllListAdapter adapter;
	private ArrayList<Mall> mItems;

	private ImageView loadImageView;

	private Intent redirectIntent;
	private RedirectTipsDialog redDialog;
	private int mPosition;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MallAllListAdapter(context);
		mItems = new ArrayList<Mall>();
		// One intent is reused for every tap, and each click overwrites its "from" and "url"
		// extras before it is started.
		redirectIntent = new Intent(context, TbRegWebActivity.class);
		redDialog = new RedirectTipsDialog(getActivity(),
				new RedirectTipsDialog.RedirectTipsDialogListener() {

					@Override
					public void onClick(int state) {
						switch (state) {
						case 0:
							startActivity(redirectIntent);
							break;
						default:
							break;
						}
					}
				});
		// The request starts here, before onCreateView; handler later reads loadImageView and
		// mMainView, which only onCreateView sets.
		load();
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.mall_all_fragment,
				container, false);
		mListView = (IndexableListView) this.mMainView
				.findViewById(R.id.mall_all_listview);
		loadImageView = (ImageView) mMainView.findViewById(R.id.loading_img);

		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mItems holds the order sorted by handler, which matches the order given to the
				// adapter.
				redirectIntent.putExtra("from", mItems.get(position)
						.getMall_name());
				redirectIntent.putExtra("url", mItems.get(position).getUrl());
				// Logged-in users go straight to the mall page; anyone else goes only if the
				// dialog reports state 0.
				if (!MyApplication.sp.getIsLogin()) {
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
		AjaxParams params = new AjaxParams();
		params.put("uid", MyApplication.sp.getUid());
		params.put("ver", "2.0");
		MyApplication.http.post("http://api.mall-client.example/MobileApi/getallmall", params, ajaxCallBack);
	}

	public AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			handler.sendEmptyMessage(-1);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				JSONObject jb = new JSONObject(t);
				// Status "0" shows the server's "info" text and sends no message, so the loading
				// views stay up; any other status is parsed as data.
				if (!jb.getString("status").equals("0")) {
					String data = jb.getJSONArray("data").toString();
					Mall mall;
					List<Mall> list = new ArrayList<Mall>();
					JsonParser jsonParser = new JsonParser();
					JsonElement jsonElement = jsonParser.parse(data);
					JsonArray jsonArray = jsonElement.getAsJsonArray();
					Iterator<JsonElement> it = jsonArray.iterator();
					Gson gs = new Gson();
					JsonElement jsonElement1;
					String json;
					ChineseCharToEn cte = new ChineseCharToEn();
					while (it.hasNext()) {
						jsonElement1 = it.next();
						json = jsonElement1.toString();
						mall = gs.fromJson(json, Mall.class);
						// The first letter is stored on each mall for the indexed list's letter
						// index.
						mall.setInitial(cte.getFirstLetter(mall.getMall_name()));
						mItems.add(mall);
					}
					handler.sendEmptyMessage(1);
				} else {
					Toast.makeText(context, jb.getString("info"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure partway through the loop leaves the malls parsed so far in mItems, and
				// handler still shows them.
				handler.sendEmptyMessage(-1);
			}
		}
	};
	public Handler handler = new Handler() {
		// msg.what is not checked, so success (1) and failure (-1) take the same path: sort, hide
		// loading views, append and cache.
		public void handleMessage(Message msg) {
			// Sorting uses Mall's natural ordering, so Mall must implement Comparable.
			Collections.sort(mItems);
			loadImageView.setVisibility(View.INVISIBLE);
			mMainView.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			adapter.appendToList(mItems);

			List<Mall> list;
			try {
				// Only a null result triggers the save, so an empty list or existing rows leave
				// the database unchanged.
				list = MyApplication.db.findAll(Mall.class);
				// cache the mall list only when nothing is stored yet
				if (list == null) {
					for (int i = 0; i < mItems.size(); i++) {
						MyApplication.db.save(mItems.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
