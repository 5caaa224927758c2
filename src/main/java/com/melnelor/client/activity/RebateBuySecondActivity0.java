/*
 * Lists the goods of one rebate category in a pull-to-refresh grid, taking the category id from
 * the "gid" extra and letting the user pick another through RebateCateActivity. initFirst resolves
 * the id to a title and a position. load cancels any pending request before posting the paged one,
 * and handler applies the parsed page, rolls the page counter back on failure and clears the
 * overlay. The filter screen is opened for a result: onActivityResult takes the new id, name and
 * positions and reloads from page 1. setMyWindows dims this window while the filter screen is
 * shown, and onResume restores it.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.RebateBuyGoodsAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.net.FRequestUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

import org.json.JSONObject;

public class RebateBuySecondActivity0 extends BaseActivity implements View.OnClickListener {

	private final String TAG = "RebateBuySecondActivity";
	private final String PERPAGE = "36";
	private final int FIRSTPAGE = 1;

	private TextView title;
	private TextView rightMenu;

	/**
	 * Positions handed to RebateCateActivity as "ppos" and "cpos" and replaced from its result;
	 * cpos starts at -1.
	 */
	private int currPPos;
	private int currCPos;
	/**
	 * Category id sent as gid and stamped on each loaded item; initFirst replaces this default
	 * with the launch extra.
	 */
	private String tcid = AppConfig.FLGCID[0];
	private String tcname = AppConfig.FLGCNA[0];

	private ArrayList<GoodsFLG> goodsList;
	private RebateBuyGoodsAdapter mAdapter;
	private GridView mGridView;
	private PullToRefreshGridView mPullToRefreshGridView;
	private int currPage;
	private LinearLayout no_net;

	BitmapLoadConfig config;
	private Bitmap defaultBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_buy_second_activity0);
		initFirst();
		initHead();
		initView();
		InitData();
	}

	private void initFirst() {
		currPPos = 0;
		currCPos = -1;
		// The launch intent must carry "gid", because tcid.equals is called on it directly.
		tcid = getIntent().getStringExtra("gid");
		// The loop scans every entry, so the last matching index wins; tcname and currPPos keep
		// their defaults when nothing matches.
		for (int i = 0; i < AppConfig.FLGCID.length; i++) {
			if (tcid.equals(AppConfig.FLGCID[i])) {
				tcname = AppConfig.FLGCNA[i];
				currPPos = i;
			}
		}
		// Steps the found index down by one, e.g. a match at index 3 gives currPPos 2; a match at
		// index 0 and no match both leave 0.
		if (currPPos != 0) {
			currPPos--;
		}

	}

	private void initView() {
		Random random = new Random();
		((TextView) findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		
		no_net = (LinearLayout) findViewById(R.id.no_net);
		no_net.setOnClickListener(this);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		// 开始动画
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(load);
		// Consuming every touch on the overlay blocks the grid beneath while loading.
		findViewById(R.id.loading_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		load.start();
		
		config = new BitmapLoadConfig(false, false);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nothing_icon);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down always restarts at page 1 of the current tcid.
				currPage = FIRSTPAGE;
				load(currPage, tcid);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				currPage++;
				load(currPage, tcid);
			}
		});
		mAdapter = new RebateBuyGoodsAdapter(context);
		mGridView.setAdapter(mAdapter);
	}

	private void InitData() {
		goodsList = new ArrayList<GoodsFLG>();
		currPage = FIRSTPAGE;
		load(currPage, tcid);
	}

	private void initHead() {
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.ll_right).setOnClickListener(this);
		findViewById(R.id.ll_right).setClickable(false);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		rightMenu = ((TextView) findViewById(R.id.tv_right));
		rightMenu.setVisibility(View.VISIBLE);
		rightMenu.setText("筛选");
		title = (TextView) findViewById(R.id.tv_left);
		title.setText(tcname);

		((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.selector_btn_rebate_second_right);
		// setOnClickListener makes the view clickable again, so ll_right responds to taps.
		findViewById(R.id.ll_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_left :
				finish();
				overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
				break;
			case R.id.ll_right :
				// Dims this window before the filter screen slides up; onResume undoes it when
				// this screen returns.
				setMyWindows();
				// The chosen category comes back through onActivityResult.
				startActivityForResult(new Intent(this, RebateCateActivity.class).putExtra("ppos", currPPos).putExtra("cpos", currCPos), 0);
				overridePendingTransition(R.anim.in_bottomtotop, R.anim.noanim);
				break;
			case R.id.no_net:
				no_net.setVisibility(View.INVISIBLE);
				findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
				// When offline the panel is shown again and nothing is requested; otherwise
				// InitData replaces goodsList and reloads page 1.
				if(MyApplication.netState==-1){
					no_net.setVisibility(View.VISIBLE);
				}else{
					InitData();
				}
				break;
			default :
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the translucent block and restores full opacity each time the screen returns,
		// including after the filter screen closes.
		findViewById(R.id.trans_30_block).setVisibility(View.INVISIBLE);
		setWindows();
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// Scrolls to the top, takes the new category from the extras "id" and "name" (ppos and
			// cpos default to 0), and reloads page 1 with the overlay shown.
			mGridView.setSelection(0);
			tcid = data.getExtras().getString("id");
			tcname = data.getExtras().getString("name");
			currPPos = data.getExtras().getInt("ppos", 0);
			currCPos = data.getExtras().getInt("cpos", 0);
			title.setText(tcname);
			currPage = FIRSTPAGE;
			load(currPage, tcid);
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	/**
	 * 110 starts a refresh; 1 publishes goodsList and then falls through into default; any other
	 * message steps a pulled-up page back, so the next pull-up asks for it again, and hides the
	 * overlay and ends the refresh.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 110 :
					mPullToRefreshGridView.setRefreshing();
					break;
				case 1 :
					if (currPage == FIRSTPAGE) {
						mAdapter.clear();
					}
					Log.i("cate", "111");
					mAdapter.appendToList(goodsList);
					default :
						// msg.what is checked because case 1 falls through into this branch, and a
						// successful page must not lower currPage.
						if (msg.what != 1 && currPage > FIRSTPAGE) {
							currPage--;
						}
						findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
						mPullToRefreshGridView.onRefreshComplete();
						break;
			}
		};
	};

	/**
	 * Sends the same fields as the first screen's request, except that gid comes from the caller.
	 */
	public void load(final int page, final String gid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
		map.put("gid", gid);
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");
		// Dropping pending requests first means only the newest page or category reply reaches
		// handler, so a slow reply for an earlier category cannot overwrite the new one.
		MyApplication.requestQueue.cancelAll(TAG);
		FRequestUtil.post(TAG, "http://api.rebate.example/MobileApi/getMongoGoods", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("cateGoods", response);
				try {

					JSONObject jb = new JSONObject(response);
					if (jb.getString("status").equals("1")) {
						String data = jb.getJSONArray("data").toString();
						ArrayList<GoodsFLG> new_list = new ArrayList<GoodsFLG>();
						JsonParser jsonParser = new JsonParser();
						JsonElement jsonElement = jsonParser.parse(data);
						JsonArray jsonArray = jsonElement.getAsJsonArray();
						Iterator<JsonElement> it = jsonArray.iterator();
						
						Gson gs = new Gson();
						goodsList.clear();
						while (it.hasNext()) {
							jsonElement = it.next();
							String json = jsonElement.toString();
							GoodsFLG goods = gs.fromJson(json, GoodsFLG.class);
							// Stamps each item with the current tcid field, not the gid parameter.
							goods.setGid(tcid);
							goodsList.add(goods);
						}
						handler.sendEmptyMessage(1);
					} else {
						// A status other than "1" sends 0 and parse errors send -1; handler treats
						// both as failure.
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
		}, 2);
	}

	public void setMyWindows() {// 打开筛选页时让本窗口变暗
		// Lowers this window's alpha to 0.6 and sets blur-behind; setAttributes must follow the
		// changes to the parameters for them to apply.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		lp.dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setAttributes(lp);
	}

	public void setWindows() {
		// Restores full opacity; onResume calls this once the filter screen has closed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}
	@Override
	public void finish() {
		// Cancels this screen's pending requests so their replies are not delivered after it
		// closes.
		MyApplication.requestQueue.cancelAll(TAG);
		super.finish();
	}
}
