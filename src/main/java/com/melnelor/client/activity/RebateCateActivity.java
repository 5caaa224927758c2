/*
 * Shows a two-level category picker in which seven radio buttons choose a top-level category and a
 * sticky-header grid lists its subcategories fetched from the server. Checking a button calls
 * getCateIndex, which cancels earlier requests, arms a delayed loading layer, posts the category
 * id and rebuilds cateList from the JSON reply. The network callbacks change only cateList and
 * then send a message to handler, which hides the loading layer and refreshes the adapter built
 * over that same list. The first button checked comes from the "ppos" extra. Leaving through the
 * top block or the back key returns RESULT_OK with a slide-out animation.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.StickyGridAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.RebateBuyCate0;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.view.stickyGridview.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品分类
 */
public class RebateCateActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the request tag, so cancelAll in getCateIndex drops only the requests this screen
	 * started.
	 */
	private final String TAG = this.getClass().getSimpleName();

	private StickyGridHeadersGridView mGridView;
	private StickyGridAdapter mAdapter;
	private RadioGroup cateGroup;
	/**
	 * The adapter is built over this list, so getCateIndex refills it in place and then only
	 * notifyDataSetChanged is needed.
	 */
	private ArrayList<RebateBuyCate0> cateList;

	private LinearLayout loadingLayout;

	/**
	 * The ori values come from intent extras once in onCreate, and currPPos follows each newly
	 * checked top-level button.
	 */
	private int oriPPos;
	private int oriCPos;
	private int currPPos;
	private int currCPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_cate_activity);
		// A missing extra gives 0, which selects the first button.
		oriPPos = getIntent().getIntExtra("ppos", 0);
		oriCPos = getIntent().getIntExtra("cpos", 0);
		initView();
	}

	private void initView() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(load);
		// Returning true consumes every touch that reaches the loading layer, so taps on it do
		// nothing while it is shown.
		findViewById(R.id.loading_layout).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		load.start();

		findViewById(R.id.trans_block_top).setOnClickListener(this);
		cateGroup = (RadioGroup) findViewById(R.id.parent_cate);
		((RadioButton) findViewById(R.id.rb0))
				.setOnCheckedChangeListener(new MCListener(0));
		((RadioButton) findViewById(R.id.rb1))
				.setOnCheckedChangeListener(new MCListener(1));
		((RadioButton) findViewById(R.id.rb2))
				.setOnCheckedChangeListener(new MCListener(2));
		((RadioButton) findViewById(R.id.rb3))
				.setOnCheckedChangeListener(new MCListener(3));
		((RadioButton) findViewById(R.id.rb4))
				.setOnCheckedChangeListener(new MCListener(4));
		((RadioButton) findViewById(R.id.rb5))
				.setOnCheckedChangeListener(new MCListener(5));
		((RadioButton) findViewById(R.id.rb6))
				.setOnCheckedChangeListener(new MCListener(6));

		// The list must exist before the adapter is built, because the adapter holds this
		// reference for later refreshes.
		cateList = new ArrayList<RebateBuyCate0>();
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
		mAdapter = new StickyGridAdapter(this, cateList,
		        R.layout.item_rebate_title, R.layout.item_rebate_cate);
		mGridView.setAdapter(mAdapter);

		int id;
		// Any position outside 0 to 6 falls back to the first button.
		switch (oriPPos) {
        case 0:
            id = R.id.rb0;
            break;
        case 1:
            id = R.id.rb1;
            break;
        case 2:
            id = R.id.rb2;
            break;
        case 3:
            id = R.id.rb3;
            break;
        case 4:
            id = R.id.rb4;
            break;
        case 5:
            id = R.id.rb5;
            break;
        case 6:
            id = R.id.rb6;
            break;
        default:
        	id = R.id.rb0;
            break;
        }
		
		// Checking the button fires its MCListener with isChecked true, and that listener makes
		// the first getCateIndex request, so the grid is first filled through this call.
		cateGroup.check(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trans_block_top:
			// Same exit as onBackPressed: the caller gets RESULT_OK, and the screen slides out
			// downward.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.noanim, R.anim.out_toptobottom);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is paired with the onPause call, so time on this screen is counted
		// only while it is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.noanim, R.anim.out_toptobottom);
	}

	private void getCateIndex(String fgid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", fgid);
		map.put("ver", "2.0");
		// A quick switch between buttons drops the request still in flight, so an older reply
		// cannot refill cateList after a newer choice.
		MyApplication.requestQueue.cancelAll(TAG);
		loadingLayout.setVisibility(View.GONE);
		// The layer is set GONE, and message 2 shows it after 100 ms only if it is still GONE. For
		// example, if a reply lands at 60 ms, message 0 or 1 has already made it INVISIBLE and the
		// layer never flashes; a reply at 400 ms leaves it visible from 100 ms to 400 ms.
		handler.sendEmptyMessageDelayed(2, 100);

		FRequestUtil.post(TAG, "http://api.shop.example/MobileApi/getCateIndex", map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("cateIndex0", response);
						try {
							JSONObject jb = new JSONObject(response);
							// Only status "1" rebuilds the list. Any other status leaves cateList
							// unchanged and, as message 0, hides the loading layer.
							if (jb.getString("status").equals("1")) {
								cateList.clear();
								RebateBuyCate0 rebate;
								// each top-level category becomes its own header group
								int type = 0;

								// Each group's top object gives one entry per key. For example,
								// groups A with keys 11 and 12, then B with key 21, give three
								// entries with types 0, 0 and 1, all titled by their group's name.
								JSONArray data_array = jb.getJSONArray("data");
								for (int i = 0; i < data_array.length(); i++) {
									JSONObject group = data_array.getJSONObject(i);
									String title = group.getString("name");
									JSONObject top = group.getJSONObject("top");
									Iterator<?> iterator = top.keys();
									while (iterator.hasNext()) {
										String key = (String) iterator.next();
										String value = top
												.getString(key);
										rebate = new RebateBuyCate0();
										rebate.setGid(key);
										rebate.setGname(value);
										
										rebate.setTitle(title);
										rebate.setType(type);
										cateList.add(rebate);
									}
									type++;
								}
								handler.sendEmptyMessage(1);

							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							// By this point cateList may be cleared or only partly filled. Message 0
							// hides the loading layer and tells the adapter of what is left.
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Volley", Volley.NETSTATE + "error");
						// A network error leaves cateList as it was and only hides the loading
						// layer.
						handler.sendEmptyMessage(0);
					}
				}, 2);

	}

	/**
	 * All view changes go through here. Messages 0 and 1 have the same effect, and message 2 is
	 * the delayed show from getCateIndex.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingLayout.setVisibility(View.INVISIBLE);
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				loadingLayout.setVisibility(View.INVISIBLE);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (loadingLayout.getVisibility() == View.GONE)
					loadingLayout.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	/**
	 * Holds the button's index, so one class serves all seven radio buttons.
	 */
	private class MCListener implements CompoundButton.OnCheckedChangeListener {
		int mpos;

		public MCListener(int pos) {
			mpos = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				buttonView.setBackgroundResource(R.drawable.wolegequ_clicked);
				// The category id is read one slot ahead of the button index, so button 0 sends
				// FLGCID[1] and button 6 sends FLGCID[7].
				getCateIndex(AppConfig.FLGCID[mpos+1]);
				currPPos = mpos;
			}else{
				// Unchecking only restores the plain background and sends no request.
				buttonView.setBackgroundResource(R.drawable.wolegequ);
			}
		}
	}

	public int getOriPPos() {
		return oriPPos;
	}

	public int getOriCPos() {
		return oriCPos;
	}

	public int getCurrPPos() {
		return currPPos;
	}

	public int getCurrCPos() {
		return currCPos;
	}
}
