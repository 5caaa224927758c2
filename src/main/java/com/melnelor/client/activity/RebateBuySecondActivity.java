/*
 * Shows one product category as a paged, sortable goods grid, with a pop-up menu of its
 * subcategories. The flow runs onCreate → initFirst → initHead → initView → InitData, and InitData
 * starts two async lookups: one fills the subcategory menu and one fetches the sort options, which
 * then load the first page through reLoad(0). Each page request goes through load, which writes
 * the parsed goods into the shared goodsList and posts a code to handler; handler then fills or
 * clears the adapter and stops the refresh animation. The fields currSortPos, nextSortPos and
 * nextSortFlag keep the radio buttons in line with the sort that is actually applied when a sort
 * pop-up closes without a choice.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.AppConfig;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.RebateBuyDialogMenuAdapter;
import com.melnelor.client.adapter.RebateBuyGoodsAdapter;
import com.melnelor.client.adapter.RebateBuySortMenuAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.model.RebateBuyCate;
import com.melnelor.client.model.RebateSort;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.UserHelp;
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
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 购购买模块二级分类页面
 */
public class RebateBuySecondActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout no_net;
	private final String TAG = "RebateBuySecondActivity";
	private TextView rightMenu;
	private PopupWindow popupWindow;
	private GridView menuGridView;
	private ArrayList<RebateBuyCate> cateList;
	private ArrayList<RebateBuyCate> cateListToD;
	private RebateBuyDialogMenuAdapter menuAdapter;
	private GridView mGridView;
	private PullToRefreshGridView mPullToRefreshGridView;
	private RebateBuyGoodsAdapter mAdapter;
	private final String PERPAGE = "36";
	/**
	 * Page number of the last request; handler reads it to decide whether to clear the grid (page
	 * 1) or append to it, and lowers it again when a pulled-up page fails.
	 */
	private int currPage;
	private final int FIRSTPAGE = 1;
	BitmapLoadConfig config;
	private Bitmap defaultBitmap;
	/**
	 * Filled by load's response listener and read by handler on the main thread; it is cleared for
	 * every response, so it holds only the latest page.
	 */
	private ArrayList<GoodsFLG> goodsList;
	private boolean initialized;
	private boolean rightFlag;
	/**
	 * Current category id; it starts at the first configured id and is then overwritten from the
	 * intent and from RebateBuyThirdActivity results.
	 */
	private String tcid = AppConfig.FLGCID[0];
	private String tcname = AppConfig.FLGCNA[0];
	RebateSort tdefaultSort;
	RebateSort tvolumeSort;
	ArrayList<RebateSort> tpriceSort;
	ArrayList<RebateSort> tmallSort;
	ArrayList<RebateSort> trebateSort;
	private PopupWindow sortPopupWindow;
	private GridView sortMenuGridView;
	private RebateSort currSortCate;
	private RebateBuySortMenuAdapter sortMenuAdapter;
	/**
	 * Index (1, 3 or 4) of the sort button whose pop-up is open; -1 until one is opened.
	 */
	private int nextSortPos = -1;
	/**
	 * Index of the sort that is really applied (0 default, 1 price, 2 volume, 3 rebate, 4 mall);
	 * -1 means none has been applied yet.
	 */
	private int currSortPos = -1;
	/**
	 * Set to true only when an entry in the sort pop-up is picked, so the dismiss listener can
	 * tell a choice from a cancel.
	 */
	private boolean nextSortFlag = false;
	private RadioGroup sortRadioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_buy_second_activity);
		initFirst();
		initHead();
		initView();
		InitData();
	}

	/**
	 * Requires the launching intent to carry "gid". The name is found by matching the id against
	 * the parallel FLGCID/FLGCNA arrays; if nothing matches, tcname keeps the first configured
	 * name.
	 */
	private void initFirst() {
		tcid = getIntent().getStringExtra("gid");
		for (int i = 0; i < AppConfig.FLGCID.length; i++)
			if (tcid.equals(AppConfig.FLGCID[i]))
				tcname = AppConfig.FLGCNA[i];
	}

	private void initView() {
		Random random = new Random();
		((TextView) findViewById(R.id.tv_loading_tips))
				.setText(AppConfig.TipsString[random
						.nextInt(AppConfig.TipsString.length)]);
		no_net = (LinearLayout) findViewById(R.id.no_net);
		no_net.setOnClickListener(this);
		Animation load = AnimationUtils
				.loadAnimation(context, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		findViewById(R.id.loading_img).setAnimation(load);
		// Consumes every touch while the loading overlay is shown, so the grid beneath cannot be
		// used until handler hides it.
		findViewById(R.id.loading_layout).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						return true;
					}
				});
		load.start();
		// ============================网格View初始化================================
		config = new BitmapLoadConfig(false, false);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.nothing_icon);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pull-down restarts at page 1 and pull-up asks for the next page, both with the current
		// sort key; both assume currSortCate is already set by reLoad.
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						currPage = FIRSTPAGE;
						load(currPage, currSortCate.getSortkey(), tcid);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						currPage++;
						load(currPage, currSortCate.getSortkey(), tcid);
					}
				});
		mAdapter = new RebateBuyGoodsAdapter(context);
		mGridView.setAdapter(mAdapter);
		// ==================排序RadioGroup初始化=============================
		sortRadioGroup = (RadioGroup) findViewById(R.id.sort_radiogroup);
		sortRadioGroup
				.setOnCheckedChangeListener(new myCheckedChangeListener());
		findViewById(R.id.sort_radiobutton0).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton1).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton2).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton3).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton4).setOnClickListener(this);
		// Sort buttons stay disabled until changeSort has received the sort options, because
		// reLoad dereferences those lists.
		setSortButtonClickable(false);
		initPopWindow();
	}

	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.menu_rebatebuy, null);
		// The content view has not been measured yet, so the size passed here is replaced at once
		// by the setHeight/setWidth calls below.
		popupWindow = new PopupWindow(view, view.getWidth(), view.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// A background drawable is set so that touches outside the pop-up close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the dimming that setMyWindows applied before the menu was shown.
				setWindows();
			}
		});
		menuGridView = (GridView) view.findViewById(R.id.menu_gridview);
		menuAdapter = new RebateBuyDialogMenuAdapter(context);
		menuGridView.setAdapter(menuAdapter);
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// blank filler cells have an empty name
				if (!menuAdapter.getList().get(pos).getGname().equals("")) {
					// ItemClick
					popupWindow.dismiss();
					// The category list is wrapped in a one-element raw list so it fits
					// putParcelableArrayListExtra; the tapped position goes along, and a result
					// code of 1 comes back to onActivityResult.
					ArrayList temp = new ArrayList();
					temp.add(cateListToD);
					startActivityForResult(
							new Intent(context, RebateBuyThirdActivity.class)
									.putParcelableArrayListExtra("catelist",
											temp).putExtra("pos", pos), 0);
				}
			}
		});
		// A second inflation of the same layout, so the sort pop-up has its own grid and adapter.
		view = LayoutInflater.from(this).inflate(
				R.layout.menu_rebatebuy, null);
		sortPopupWindow = new PopupWindow(view, view.getWidth(), view.getHeight());

		sortPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		sortPopupWindow.setFocusable(true);
		sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sortPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		sortPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindows();
				// dismissed without choosing: restore the previous radio selection
				if (!nextSortFlag) {
					setSortCheckBack();
				}
				nextSortFlag = false;
			}
		});
		sortMenuGridView = (GridView) view.findViewById(R.id.menu_gridview);
		sortMenuAdapter = new RebateBuySortMenuAdapter(context);
		sortMenuGridView.setAdapter(sortMenuAdapter);
		sortMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Blank padding entries have an empty title and are ignored, so pos always indexes
				// a real sort option.
				if (!sortMenuAdapter.getList().get(pos).getTitle().equals("")) {
					// ItemClick
					currPage = FIRSTPAGE;
					nextSortFlag = true;
					currSortPos = nextSortPos;
					// Position 2 (volume) and 0 (default) never open this pop-up, so only the
					// three list-based sorts need a case here.
					switch (nextSortPos) {
					case 1:
						currSortCate = tpriceSort.get(pos);
						break;
					case 3:
						currSortCate = trebateSort.get(pos);
						break;
					case 4:
						currSortCate = tmallSort.get(pos);
						break;
					}
					currPage = FIRSTPAGE;
					load(currPage, currSortCate.getSortkey(), tcid);
					mPullToRefreshGridView.setRefreshing();
					sortPopupWindow.dismiss();

				}
			}
		});

	}

	/**
	 * Runs again from the no-network retry; each run replaces cateList, cateListToD and goodsList
	 * with new empty lists, so results from a previous run are not kept in them.
	 */
	private void InitData() {
		initialized = true;
		cateList = new ArrayList<RebateBuyCate>();
		cateListToD = new ArrayList<RebateBuyCate>();
		// This local "all" entry is built but not added to either list.
		RebateBuyCate rebateBuyCate = new RebateBuyCate();
		rebateBuyCate.setGid(tcid);
		rebateBuyCate.setFgid(tcid);
		rebateBuyCate.setGname("全部");
		goodsList = new ArrayList<GoodsFLG>();
		UserHelp.GetCateIndex(context, tcid,
				new UserHelp.GetCateIndex() {

					@Override
					public void onGetCateIndexSuccess(
							ArrayList<RebateBuyCate> list) {
						cateList.addAll(list);
						for (int i = 0; i < list.size(); i++) {
						}

						// cateListToD keeps only the real entries for RebateBuyThirdActivity,
						// while cateList gets the blank padding for the three-column menu.
						cateListToD.addAll(list);
						// pad with blank cells up to a multiple of three columns
						switch (cateList.size() % 3) {
						case 1:
							RebateBuyCate rebateBuyCate = new RebateBuyCate();
							rebateBuyCate.setGname("");
							cateList.add(rebateBuyCate);
						case 2:
							RebateBuyCate rebateBuyCate0 = new RebateBuyCate();
							rebateBuyCate0.setGname("");
							cateList.add(rebateBuyCate0);
						}
						menuAdapter.appendToList(cateList);
						// The category button becomes usable, and its pressed colours start
						// reacting, only once the subcategory list has arrived.
						findViewById(R.id.ll_right).setClickable(true);
						rightFlag = true;
					}
				});
		// Sort options are fetched alongside the category list; their callback starts the first
		// goods load.
		changeSort(tcid);
	}

	private void initHead() {
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.ll_right).setOnClickListener(this);

		findViewById(R.id.ll_right).setClickable(false);
		((ImageView) findViewById(R.id.iv_left))
				.setImageResource(R.drawable.selector_btn_back);
		rightMenu = ((TextView) findViewById(R.id.tv_right));
		// The top-level id "0" hides the category button entirely.
		if (tcid.equals("0"))
			findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
		rightMenu.setVisibility(View.VISIBLE);
		rightMenu.setText("分类");
		((TextView) findViewById(R.id.title_text)).setText(tcname);
		((ImageView) findViewById(R.id.iv_right))
				.setImageResource(R.drawable.title_menu);

		findViewById(R.id.ll_right).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false in every case, so the click listener still gets the tap after the
				// colours change.
				if (rightFlag)
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightMenu.setTextColor(getResources().getColor(
								R.color.home_menu_catagory_clicked));
						((ImageView) findViewById(R.id.iv_right))
								.setImageResource(R.drawable.right_menu_clicked);
						break;
					case MotionEvent.ACTION_UP:
						rightMenu.setTextColor(getResources().getColor(
								R.color.white));
						((ImageView) findViewById(R.id.iv_right))
								.setImageResource(R.drawable.menu_right);
						break;
					}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			overridePendingTransition(R.anim.in_lefttoright,
					R.anim.out_lefttoright);
			break;
		case R.id.ll_right:
			setMyWindows();
			popupWindow.showAsDropDown(findViewById(R.id.sort_include), 0, 0);
			break;
		case R.id.no_net:
			no_net.setVisibility(View.INVISIBLE);
			findViewById(R.id.loading_layout)
					.setVisibility(View.VISIBLE);
			// A netState of -1 shows the no-network panel again at once; otherwise the whole data
			// setup is restarted.
			if (MyApplication.netState == -1) {
				no_net.setVisibility(View.VISIBLE);
			} else {
				InitData();
			}
			break;
		// Buttons 0 and 2 load straight away, while 1, 3 and 4 open a pop-up of sort choices; see
		// reLoad.
		case R.id.sort_radiobutton0:
			reLoad(0);
			break;
		case R.id.sort_radiobutton1:
			reLoad(1);
			break;
		case R.id.sort_radiobutton2:
			reLoad(2);
			break;
		case R.id.sort_radiobutton3:
			reLoad(3);
			break;
		case R.id.sort_radiobutton4:
			reLoad(4);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.trans_30_block).setVisibility(View.INVISIBLE);
		// 友盟时间统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means a subcategory was picked: the sort state is reset to default and the
		// buttons stay disabled until changeSort's callback re-enables them and reloads page 1.
		switch (resultCode) {
		case 1:
			tcid = data.getStringExtra("gid");
			currPage = FIRSTPAGE;
			currSortPos = -1;
			nextSortPos = -1;
			sortRadioGroup.check(R.id.sort_radiobutton0);
			setSortButtonClickable(false);
			changeSort(tcid);
			break;
		default:
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * A failure callback posts -1, which handler treats like any failed page.
	 */
	private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			handler.sendEmptyMessage(-1);

		}

	};

	/**
	 * Builds the form for one page; the user id falls back to "0" when not logged in, and perpage
	 * is fixed at 36.
	 */
	public void load(int page, String sortkey, String gid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid",
                MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid()
                        : "0");
		map.put("sortkey", sortkey);
		map.put("gid", gid);
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE + "");
		Log.i("cateGoods", "start");
        // Pending requests under this activity's tag are cancelled first, so a slow response from
        // an earlier sort or page cannot overwrite the newer one.
        MyApplication.requestQueue.cancelAll(TAG);
        FRequestUtil.post(
				TAG,
				"http://www.rebate-shop.example/MobileApi/getMongoGoods", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("cateGoods", response);

						try {
							JSONObject jb = new JSONObject(response);
							// Any status other than "1" posts 0, and a parse error posts -1;
							// handler treats both the same way.
							if (jb.getString("status").equals("1")) {
								String data = jb.getJSONArray("data")
										.toString();
								ArrayList<GoodsFLG> temList = new ArrayList<GoodsFLG>();
								JsonParser jsonParser = new JsonParser();
								JsonElement jsonElement = jsonParser
										.parse(data);
								JsonArray jsonArray = jsonElement
										.getAsJsonArray();
								Iterator<JsonElement> it = jsonArray.iterator();
								Gson gs = new Gson();
								goodsList.clear();
								while (it.hasNext()) {
									JsonElement jsonElement1 = it.next();
									String json = jsonElement1.toString();
									GoodsFLG goods = gs.fromJson(json,
											GoodsFLG.class);
									// Each item is stamped with the current category id before
									// being added to goodsList.
									goods.setGid(tcid);
									goodsList.add(goods);
								}
								// The parsed page is handed to the main thread through handler,
								// which reads goodsList.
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
				}, 1);
	}

	/**
	 * Message 1 means a page arrived; 0 and -1 go to the default branch. Either way the loading
	 * overlay is hidden and the pull-to-refresh animation ends.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// On page 1 the grid is replaced rather than extended, so a new sort or category
				// never mixes with old results.
				if (currPage == FIRSTPAGE) {
					mAdapter.clear();

				}
				mAdapter.appendToList(goodsList);
				break;
			default:
				// A failed pulled-up page is asked for again by the next pull-up.
				if (currPage > FIRSTPAGE) {
					currPage--;
				}
				break;
			}
			findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			mPullToRefreshGridView.onRefreshComplete();
		}
	};

	/**
	 * Dims and blurs the activity window behind a pop-up; each pop-up's dismiss listener restores
	 * it through setWindows.
	 */
	public void setMyWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		lp.dimAmount = 0.5f;
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setAttributes(lp);
	}

	public void setWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * The grid is cleared at once, and the goods for the new category arrive only after the sort
	 * options do, through reLoad(0) in the callback.
	 */
	private void changeSort(String gid) {
		UserHelp.GetCateSort(context, gid,
				new UserHelp.GetCateSort() {

					@Override
					public void onGetCateSortSuccess(RebateSort defaultSort,
							ArrayList<RebateSort> priceSort,
							RebateSort volumeSort,
							ArrayList<RebateSort> rebateSort,
							ArrayList<RebateSort> mallSort) {
						tdefaultSort = defaultSort;
						tvolumeSort = volumeSort;
						tpriceSort = priceSort;
						tmallSort = mallSort;
						trebateSort = rebateSort;
						// Padding must happen before any sort pop-up shows these lists, so that
						// each one fills whole rows of three.
						reFillSortCate();
						setSortButtonClickable(true);
						Log.i("cateSortSuccess", "");
						reLoad(0);
					}

				});
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	// pads each sort menu with blank entries up to a multiple of three columns
	protected void reFillSortCate() {
		switch (tpriceSort.size() % 3) {
		case 1:
			RebateSort temSort0 = new RebateSort();
			temSort0.setTitle("");
			tpriceSort.add(temSort0);
		case 2:
			RebateSort temSort1 = new RebateSort();
			temSort1.setTitle("");
			tpriceSort.add(temSort1);
		}
		switch (trebateSort.size() % 3) {
		case 1:
			RebateSort temSort0 = new RebateSort();
			temSort0.setTitle("");
			trebateSort.add(temSort0);
		case 2:
			RebateSort temSort1 = new RebateSort();
			temSort1.setTitle("");
			trebateSort.add(temSort1);
		}
		switch (tmallSort.size() % 3) {
		case 1:
			RebateSort temSort0 = new RebateSort();
			temSort0.setTitle("");
			tmallSort.add(temSort0);
		case 2:
			RebateSort temSort1 = new RebateSort();
			temSort1.setTitle("");
			tmallSort.add(temSort1);
		}
	}

	/**
	 * Positions follow the radio buttons: 0 default, 1 price, 2 volume, 3 rebate, 4 mall.
	 */
	private void reLoad(int pos) {
		currPage = FIRSTPAGE;
		switch (pos) {
		case 0:
            // Default always reloads page 1, even when it is already the active sort, so tapping
            // it again acts as a refresh.
            if (currSortPos != 0) {
                currSortPos = 0;
            }
            currSortCate = tdefaultSort;
            Log.i("cateSortReLoad", "");
            currPage = FIRSTPAGE;
            load(currPage, currSortCate.getSortkey(), tcid);
            mPullToRefreshGridView.setRefreshing();
            ((RadioButton) findViewById(R.id.sort_radiobutton0))
                    .setChecked(true);
            break;
		case 1:
            // The shared sort pop-up is refilled with this button's options; nextSortPos records
            // which list the picked position belongs to.
            sortMenuAdapter.clear();
            sortMenuAdapter.appendToList(tpriceSort);
            setMyWindows();
            sortPopupWindow.showAsDropDown(
                    findViewById(R.id.sort_include), 0, 0);
            nextSortPos = pos;
            nextSortFlag = false;
            break;
		case 2:
			// Volume reloads only when it is not already active, so a repeat tap does nothing.
			if (currSortPos != 2) {
                currSortPos = 2;
                currSortCate = tvolumeSort;
                currPage = FIRSTPAGE;
                load(currPage,currSortCate.getSortkey(), tcid);
                mPullToRefreshGridView.setRefreshing();
                ((RadioButton) findViewById(R.id.sort_radiobutton2))
                        .setChecked(true);
            }
			break;
		case 3:
            sortMenuAdapter.clear();
            sortMenuAdapter.appendToList(trebateSort);
            setMyWindows();
            sortPopupWindow.showAsDropDown(
                    findViewById(R.id.sort_include), 0, 0);
            nextSortPos = pos;
            nextSortFlag = false;
            break;
		case 4:
            sortMenuAdapter.clear();
            sortMenuAdapter.appendToList(tmallSort);
            setMyWindows();
            sortPopupWindow.showAsDropDown(
                    findViewById(R.id.sort_include), 0, 0);
            nextSortPos = pos;
            nextSortFlag = false;
            break;
		}

	}

	private void setSortButtonClickable(boolean flag) {
		findViewById(R.id.sort_radiobutton0).setClickable(flag);
		findViewById(R.id.sort_radiobutton1).setClickable(flag);
		findViewById(R.id.sort_radiobutton2).setClickable(flag);
		findViewById(R.id.sort_radiobutton3).setClickable(flag);
		findViewById(R.id.sort_radiobutton4).setClickable(flag);
	}

	/**
	 * Runs when a sort pop-up closes without a choice. Example: with price (1) active, the user
	 * taps mall (4) and cancels; button 4 is unchecked and button 1 is checked again. When
	 * currSortPos is -1, nothing is rechecked.
	 */
	private void setSortCheckBack() {
		if (currSortPos != nextSortPos) {
			switch (nextSortPos) {
			case 0:
				((RadioButton) findViewById(R.id.sort_radiobutton0))
						.setChecked(false);
				break;
			case 1:
				((RadioButton) findViewById(R.id.sort_radiobutton1))
						.setChecked(false);
				break;
			case 2:
				((RadioButton) findViewById(R.id.sort_radiobutton2))
						.setChecked(false);
				break;
			case 3:
				((RadioButton) findViewById(R.id.sort_radiobutton3))
						.setChecked(false);
				break;
			case 4:
				((RadioButton) findViewById(R.id.sort_radiobutton4))
						.setChecked(false);
				break;
			}
			switch (currSortPos) {
			case 0:
				((RadioButton) findViewById(R.id.sort_radiobutton0))
						.setChecked(true);
				break;
			case 1:
				((RadioButton) findViewById(R.id.sort_radiobutton1))
						.setChecked(true);
				break;
			case 2:
				((RadioButton) findViewById(R.id.sort_radiobutton2))
						.setChecked(true);
				break;
			case 3:
				((RadioButton) findViewById(R.id.sort_radiobutton3))
						.setChecked(true);
				break;
			case 4:
				((RadioButton) findViewById(R.id.sort_radiobutton4))
						.setChecked(true);
				break;
			}
		}
	}

	/**
	 * Every checked id reaches the default branch and returns, so check changes trigger nothing;
	 * sorting is driven by the click listeners and reLoad.
	 */
	private class myCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			default:
				return;
			}
		}
	}

	@Override
	public void finish() {
		// Cancels any page request still in flight before leaving, so its response is not
		// delivered after the activity finishes.
		MyApplication.requestQueue.cancelAll(TAG);
		super.finish();
	}
}
