/*
 * Shows a tab strip over a pager of mall categories and fetches the full mall list from the
 * server. onCreate builds the header and pager, creates mItems, then posts the request; InitData
 * has to run before load so the list exists when the callback fills it. The success callback turns
 * each element of the response array into a Mall, stores a first-letter value derived from its
 * name, appends it to mItems and signals the handler. The handler sorts mItems and saves into the
 * local database each mall whose name is not already stored there.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.MallFragmentAdapter;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.model.Mall;
import com.melnelor.client.util.ChineseCharToEn;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MallCategoryActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TabPageIndicator indicator;
	private ViewPager mPager;
	/**
	 * Filled by the success callback and read by the handler. It is never cleared here, so each
	 * response appends to it.
	 */
	private ArrayList< Mall> mItems;


	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		setContentView(R.layout.mall_category_activity);
		initHead();
		initMain();
		InitData();
		load();
	}

	private void InitData() {
		mItems = new ArrayList<Mall>();
	}

	public void load() {
		AjaxParams param = new AjaxParams();
		// Logged-out users are sent as uid "0".
		param.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
		param.put("ver", "2.0");
		MyApplication.http.post("http://api.mall-client.example/MobileApi/getallmall", param, ajaxCallBack);
	}

	private void initMain() {
		mPager = (ViewPager) findViewById(R.id.mall_viewpager);
		mPager.setAdapter(new MallFragmentAdapter(getSupportFragmentManager()));
		// Keeps two pages on each side of the current one alive instead of rebuilding them on
		// swipe.
		mPager.setOffscreenPageLimit(2);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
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

	public AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				JSONObject jb = new JSONObject(t);
				// Any status other than "0" is treated as success. With "0", the server's info
				// text is shown as a long toast and nothing is stored.
				if (!jb.getString("status").equals("0")) {
					// The array is serialised back to text and reparsed with Gson so each element
					// can be mapped to a Mall on its own.
					String data = jb.getJSONArray("data").toString();
					List<Mall> list = new ArrayList<Mall>();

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
						mall.setInitial(cte.getFirstLetter(mall.getMall_name()));
						mItems.add(mall);
					}
					// The message code is not inspected by the handler, so any message triggers
					// the sort and save.
					handler.sendEmptyMessage(1);

				} else {
					Toast.makeText(context, jb.getString("info"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}
	};


	
	/**
	 * Created while the activity is built, so it binds to that thread's looper and handleMessage
	 * runs there.
	 */
	public Handler handler = new Handler(){  
        
		@Override  
        public void handleMessage(Message msg) {  

			// Sorting relies on Mall's own natural ordering.
			Collections.sort(mItems);
			// Names already in the database go into a set, so saving is keyed by name. For
			// example, if the database holds A and B and the response has A, B and C, only C is
			// saved. The set is not updated inside the loop, so a name repeated within mItems is
			// saved each time.
			HashSet<String> set = new HashSet<String>();
			List<Mall> list = MyApplication.db.findAll(Mall.class);
			for(int j =0;j<list.size();j++){
				set.add(list.get(j).getMall_name());
			}
			for(int i = 0;i<mItems.size();i++){
				 if(!set.contains(mItems.get(i).getMall_name())){
					 MyApplication.db.save(mItems.get(i));
				 }
			}
        }  
		
    };  
	

	private void initHead() {
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.ll_right).setOnClickListener(this);
		// The search area is hidden and its icon made unclickable, although onClick still has a
		// branch for it.
		findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.selector_btn_mall_search);
		((ImageView) findViewById(R.id.iv_right)).setClickable(false);
		((TextView) findViewById(R.id.tv_left)).setText("商城");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.ll_right:
			Intent intent = new Intent(MallCategoryActivity.this, SearchMall_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			break;
		}
	}


}
