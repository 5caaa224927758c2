/*
 * Shows the user's messages in a pull-to-refresh list fetched page by page from the server. load
 * posts a page request; its Volley callback fills messageList from the JSON data array and signals
 * the handler. The handler merges the list into the adapter, hides the loading view, ends the
 * refresh and reports the messages as seen. currMode and currPage are shared between the pull
 * listeners and the handler: pull-down reloads page one and replaces the list, while pull-up
 * requests the next page and appends it.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.MessageAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.Message;
import com.melnelor.client.net.FRequestUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

//消息
public class Message_Activity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private List<Map<String, Object>> data;
	private final String PERPAGE = "36";//每页条数
	private final String TAG = "Message_Activity";
	private final int FIRSTPAGE = 1;
	/**
	 * 0 for the first load from initView, 1 for pull-down, 2 for pull-up; the handler clears the
	 * adapter only in mode 1.
	 */
	private int currMode;//当前拉动模式，下拉刷新or上拉加载
	private int currPage = 1;//当前页数
	
	private MessageAdapter mAdapter;
	private ArrayList<Message> messageList;
	private ListView mListView;	
	private PullToRefreshListView mPullToRefreshListView;
	
	public String currCategory;
	/**
	 * Set in onCreate; while it is true, every handler message also posts seeMessage.
	 */
	private boolean seeMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		initView();
		seeMessage =  true;
	}

	
	private void initView() {
		Random random = new Random();
		((TextView)findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator interpolator = new LinearInterpolator( );
		load.setInterpolator(interpolator);
		findViewById(R.id.loading_img).setAnimation(load); 
		load.start();
		
		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText("消息");
		tv_title.setTextSize(26);
		TextPaint paint = tv_title.getPaint();
		paint.setFakeBoldText(true);
		messageList = new ArrayList<Message>();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_message);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The first request uses mode 0, so its result is appended without clearing, and an empty
		// result does not show the empty-state layout.
		load(FIRSTPAGE, 0);//0-第一次请求
		mAdapter = new MessageAdapter(context);
		mListView.setAdapter(mAdapter);	
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currMode = 1;//下拉刷新模式
						currPage = FIRSTPAGE;
						load(FIRSTPAGE, currMode);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currMode = 2;//上拉加载模式
						// The page number is incremented before the request; for example, after
						// pages 1 and 2 a pull-up asks for page 3.
						load(++currPage, currMode);
					}
				});
		MyApplication.sp.setIsMessageNew(false);
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		}
	}

	/**
	 * Result codes from load: 1 after a successful parse, 0 when status is not "1", and -1 on a
	 * parse or network error. Only code 1 adds messages; every code hides the loading view and
	 * ends the refresh spinner.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:	
				if (currMode == 1) {
					// Pull-down replaces the whole list, so old rows are dropped before the fresh
					// first page is appended.
					mAdapter.clear();
					currPage = FIRSTPAGE;
				}	
				mAdapter.appendToList(messageList);
				break;
			}
			findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);//隐藏加载动画
			//判断数据是否无内容，下拉刷新模式，第一页
			if(messageList.size()==0 && currMode==1 && currPage==FIRSTPAGE){
				findViewById(R.id.layout_nothing).setVisibility(View.VISIBLE);//显示无内容提示
				mPullToRefreshListView.setVisibility(View.INVISIBLE);
			}
			mPullToRefreshListView.onRefreshComplete();
			if(seeMessage){
				seeMessage();
			}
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
	
	public void load(int page, int mode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");
		// Emptied at each request so the handler appends only this page's items. A failed request
		// leaves it empty, so a failed pull-down also shows the empty-state layout.
		messageList.clear();
		FRequestUtil.post(TAG, "http://api.example/MobileApi/getMessageInfo", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject root = new JSONObject(response);
							// Throws if data is missing or not an array, which sends the response
							// to the catch block and code -1 before status is read.
							root.getJSONArray("data");
							String status = root.getString("status");
							// 成功，status=1
							if (status.equals("1")) {
								// 将获取的json数据转换为String数据，并解析
								String dataArray = root.getJSONArray("data")
										.toString();
								JsonParser jsonParser = new JsonParser();
								// Each array element is serialized back to a string and mapped to
								// a Message by Gson in the loop below.
								JsonElement parsed = jsonParser.parse(dataArray);
								JsonArray jsonArray = parsed.getAsJsonArray();
								Iterator<JsonElement> iterator = jsonArray
										.iterator();

								Gson gson = new Gson();
								while (iterator.hasNext()) {
									JsonElement item = iterator.next();
									String json = item.toString();
									Message message = gson.fromJson(json,Message.class);
									messageList.add(message);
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
						handler.sendEmptyMessage(-1);
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, 4);
	}
	
	/**
	 * Reports to the server that this user has seen the messages; the response is only logged.
	 */
	protected void seeMessage(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("ver", "2.0");
		FRequestUtil.post("", "http://api.example/MobileApi/seeMessage", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("Message_Activity", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, -1);
	}
	@Override
	public void finish(){
		// Cancels requests queued under TAG, the tag that load passes to FRequestUtil.post, before
		// the activity closes; seeMessage posts with an empty tag instead.
		MyApplication.requestQueue.cancelAll(TAG);
		super.finish();  
	}


}
