/*
 * Shows a paged, pull-to-refresh grid of goods for one category and lets the user change the
 * category and the sort order. The starting category comes from the launching intent. changeSort
 * fetches that category's sort options, then reLoad(0) picks the default sort, and load posts a
 * page request whose parsed reply fills goodsList and reaches the grid through handler. Sort
 * buttons 0 and 2 reload at once, while 1, 3 and 4 open a drop-down of sub-options whose pick sets
 * currSortCate and reloads. currPage, currCate and currSortCate are shared by the pull listeners,
 * the menus and load, so every category change resets paging and sort before fetching.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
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
import com.melnelor.client.util.UserHelp.GetCateIndex;
import com.melnelor.client.util.UserHelp.GetCateSort;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class RebateBuyThirdActivity extends BaseActivity implements OnClickListener {

	/**
	 * Also the tag load cancels by before each post, so an older page or sort request is dropped
	 * in favor of the newest one.
	 */
	private final String TAG = "RebateBuyThirdActivity";// volley request tag
	/**
	 * Page size, sent as the "perpage" parameter on every request.
	 */
	private final String PERPAGE = "36";
	private final int FIRSTPAGE = 1;// the first page

	BitmapLoadConfig config;
	private Bitmap defaultBitmap;

	private TextView rightMenu;

	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private RebateBuyGoodsAdapter mAdapter;
	private RadioGroup sortRadioGroup;

	/**
	 * Set once the first child-category list arrives; until then the header's right button gets no
	 * touch feedback.
	 */
	private boolean rightFlag;// 判断是否获取到右侧的数组的状态值
	/**
	 * Sibling categories unpacked from the intent; the category menu shows them and menu positions
	 * index into this list.
	 */
	private ArrayList<RebateBuyCate> cateList;
	private ArrayList<GoodsFLG> goodsList;
	/**
	 * Filled by GetCateIndex and handed to the selection screen together with cateList.
	 */
	private ArrayList<RebateBuyCate> childCateList;
	private PopupWindow popupWindow;
	private PopupWindow sortPopupWindow;
	private GridView menuGridView;
	private RebateBuyDialogMenuAdapter menuAdapter;
	private GridView sortMenuGridView;
	private RebateBuySortMenuAdapter sortMenuAdapter;

	private RebateBuyCate currCate;
	/**
	 * Latest sort options from GetCateSort; the price, rebate and mall lists are padded with blank
	 * entries by reFillSortCate.
	 */
	RebateSort tdefaultSort;
	RebateSort tvolumeSort;
	ArrayList<RebateSort> tpriceSort;
	ArrayList<RebateSort> trebateSort;
	ArrayList<RebateSort> tmallSort;
	/**
	 * 1-based; a pull-up increments it before requesting, and handler decrements it again if that
	 * page fails.
	 */
	private int currPage;
	private RebateSort currSortCate;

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
	 * Sort button (1, 3 or 4) that opened the sort popup; -1 after a category change until a popup
	 * is opened.
	 */
	private int nextSortPos = -1;
	/**
	 * Sort button whose sort is applied to the grid; -1 right after a category change until
	 * reLoad(0) sets it to 0.
	 */
	private int currSortPos = -1;
	/**
	 * True once an item in the sort popup was picked, so the dismiss listener keeps the new check
	 * instead of restoring the old one.
	 */
	private boolean nextSortFlag = false;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Page 1 replaces the grid and later pages append; load rebuilds goodsList from each
			// successful reply before sending this message.
			case 1:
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
			// Runs for every message: 1 is data, 0 is a non-"1" status, -1 is a network failure or
			// a reply that did not parse. So the overlay always hides and the pull spinner always
			// stops.
			findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
			mPullToRefreshGridView.onRefreshComplete();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_buy_second_activity);
		// Order matters: initFirst sets currCate, which initHead reads, and initView must create
		// mAdapter and the pull view before InitData's changeSort clears the adapter.
		initFirst();
		initHead();
		initView();
		InitData();
	}

	private void initFirst() {
		// The "catelist" extra wraps the category list as its first element, the same shape the
		// ll_right click builds; "pos" picks the current category and defaults to 0.
		cateList = (ArrayList) getIntent().getParcelableArrayListExtra("catelist").get(0);
		currCate = cateList.get(getIntent().getIntExtra("pos", 0));
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		Random random = new Random();
		((TextView) findViewById(R.id.tv_loading_tips)).setText(AppConfig.TipsString[random.nextInt(AppConfig.TipsString.length)]);
		Animation load = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator interpolator = new LinearInterpolator();
		load.setInterpolator(interpolator);
		findViewById(R.id.loading_img).setAnimation(load);
		// Consuming every touch keeps the grid behind the loading overlay from getting taps while
		// the overlay is shown.
		findViewById(R.id.loading_layout).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		load.start();

		config = new BitmapLoadConfig(false, false);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nothing_icon);
		/* pulldown listview start */
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullToRefreshGridView.getRefreshableView();

		// BOTH lets a pull-down reload page 1 and a pull-up ask for the next page.
		mPullToRefreshGridView.setMode(Mode.BOTH);

		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				currPage = FIRSTPAGE;
				load(currPage, currSortCate.getSortkey(), currCate.getGid());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pre-increment: on page 2 this requests page 3; if it fails, handler steps
				// currPage back to 2.
				load(++currPage, currSortCate.getSortkey(), currCate.getGid());
			}
		});

		/* pulldown listview end */
		mAdapter = new RebateBuyGoodsAdapter(context);
		mGridView.setAdapter(mAdapter);
		/* sort radio button group start */
		sortRadioGroup = (RadioGroup) findViewById(R.id.sort_radiogroup);
		sortRadioGroup.setOnCheckedChangeListener(new myCheckedChangeListener());
		findViewById(R.id.sort_radiobutton0).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton1).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton2).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton3).setOnClickListener(this);
		findViewById(R.id.sort_radiobutton4).setOnClickListener(this);
		// Disabled until GetCateSort delivers, since reLoad reads the sort fields, which are still
		// unset before then.
		setSortButtonClickable(false);
		/* sort radio button group end */
		initPopWindow();
	}

	/**
	 * popwindow初始化
	 */
	@SuppressWarnings("deprecation")
	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.menu_rebatebuy, null);
		// The inflated view has not been measured yet, so these sizes are 0; the setHeight and
		// setWidth calls below give the real size.
		popupWindow = new PopupWindow(view, view.getWidth(), view.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// A background drawable is what lets a focusable popup close on an outside touch on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindows();
			}
		});
		menuGridView = (GridView) view.findViewById(R.id.menu_gridview);
		menuAdapter = new RebateBuyDialogMenuAdapter(context);
		menuGridView.setAdapter(menuAdapter);
		menuGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries with an empty name are ignored, so tapping them neither closes the menu
				// nor changes category; position indexes cateList because the menu was filled from
				// it.
				if (!menuAdapter.getList().get(position).getGname().equals("")) {
					popupWindow.dismiss();
					currCate = cateList.get(position);
					rightMenu.setText(currCate.getGname());
					/* init sort data and changesort pattern start */
					currPage = FIRSTPAGE;
					// Both positions are cleared because the new category's sort lists are not
					// loaded yet; changeSort's callback later runs reLoad(0), which sets
					// currSortPos to 0.
					currSortPos = -1;
					nextSortPos = -1;
					sortRadioGroup.check(R.id.sort_radiobutton0);
					setSortButtonClickable(false);
					changeSort(currCate.getGid());
					/* init sort data and changesort pattern end */
				}
			}
		});

		View sortView = LayoutInflater.from(this).inflate(R.layout.menu_rebatebuy, null);
		sortPopupWindow = new PopupWindow(sortView, sortView.getWidth(), sortView.getHeight());
		sortPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		sortPopupWindow.setFocusable(true);
		sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sortPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		sortPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		sortPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindows();
				// When the popup closes without a pick, by an outside tap or back, the radio check
				// is moved back to the sort already applied.
				if (!nextSortFlag) {
					setSortCheckBack();
				}
				nextSortFlag = false;
			}
		});
		sortMenuGridView = (GridView) sortView.findViewById(R.id.menu_gridview);
		sortMenuAdapter = new RebateBuySortMenuAdapter(context);
		sortMenuGridView.setAdapter(sortMenuAdapter);
		sortMenuGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blank-titled padding cells added by reFillSortCate are ignored.
				if (!sortMenuAdapter.getList().get(position).getTitle().equals("")) {
					currPage = FIRSTPAGE;
					nextSortFlag = true;
					currSortPos = nextSortPos;
					// position indexes the same list that reLoad put into sortMenuAdapter for this
					// nextSortPos, so list and position agree.
					switch (nextSortPos) {
					case 1:
						currSortCate = tpriceSort.get(position);
						break;
					case 3:
						currSortCate = trebateSort.get(position);
						break;
					case 4:
						currSortCate = tmallSort.get(position);
						break;
					default:
						break;
					}
					currPage = FIRSTPAGE;
					// Shows the pull spinner; handler stops it when the reply, failure or error
					// message arrives.
					mPullToRefreshGridView.setRefreshing();
					load(currPage, currSortCate.getSortkey(), currCate.getGid());
					// Dismissed after nextSortFlag is set, so the dismiss listener keeps the new
					// check.
					sortPopupWindow.dismiss();
				}
			}
		});
	}

	private void InitData() {
		childCateList = new ArrayList<RebateBuyCate>();
		goodsList = new ArrayList<GoodsFLG>();
		/* the method to get right catelist client start */
		UserHelp.GetCateIndex(context, currCate.getGid(), new GetCateIndex() {

			@Override
			public void onGetCateIndexSuccess(ArrayList<RebateBuyCate> list) {
				// The menu is filled with cateList, not the fetched list, which only goes to
				// childCateList for the selection screen.
				childCateList.addAll(list);
				menuAdapter.appendToList(cateList);
				findViewById(R.id.ll_right).setClickable(true);
				rightFlag = true;
			}
		});
		/* the method to get right catelist client end */
		/* change sort pattern start */
		changeSort(currCate.getGid());
		/* change sort pattern end */
	}

	private void initHead() {
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.ll_right).setOnClickListener(this);
		findViewById(R.id.ll_right).setClickable(false);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);

		rightMenu = (TextView) findViewById(R.id.tv_right);
		// A category whose gid is "0" gets no filter button.
		if (currCate.getGid().equals("0")) {
			findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
		}
		rightMenu.setVisibility(View.VISIBLE);
		rightMenu.setText("筛选");
		((TextView) findViewById(R.id.title_text)).setText(currCate.getGname());
		((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.title_menu);
		findViewById(R.id.ll_right).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch go on to the click handler, so onClick still
				// runs; this only swaps text color and icon.
				if (rightFlag) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightMenu.setTextColor(getResources().getColor(R.color.home_menu_catagory_clicked));
						((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.right_menu_clicked);
						break;
					case MotionEvent.ACTION_UP:
						rightMenu.setTextColor(getResources().getColor(R.color.white));
						((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.menu_right);
						break;
					default:
						break;
					}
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
			overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
			break;
		case R.id.ll_right:
			// Dim block shown while the selection screen opens; onResume hides it on return.
			findViewById(R.id.trans_30_block).setVisibility(View.VISIBLE);
			// Same wrapping initFirst unpacks: element 0 is the category list, element 1 the child
			// list.
			ArrayList temp = new ArrayList();
			temp.add(cateList);
			temp.add(childCateList);
			startActivityForResult(new Intent(context, RebateSelecteActivity.class).putParcelableArrayListExtra("catelist", temp), 0);
			overridePendingTransition(R.anim.in_righttoleft_rebate_select, R.anim.out_rebate_alpha);
			break;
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
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.trans_30_block).setVisibility(View.INVISIBLE);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 picks a category without a new title and keeps the child list, re-pointing each
		// child's mid at the new gid; result 2 also sets the title and refetches the child list,
		// disabling the filter button until it arrives.
		switch (resultCode) {
		case 1:
			currCate = (RebateBuyCate) data.getSerializableExtra("currcate");
			/* init sort data and changesort pattern start */
			currPage = FIRSTPAGE;
			currSortPos = -1;
			nextSortPos = -1;
			sortRadioGroup.check(R.id.sort_radiobutton0);
			setSortButtonClickable(false);
			changeSort(currCate.getGid());
			/* init sort data and changesort pattern end */
			for (int i = 0; i < childCateList.size(); i++) {
				childCateList.get(i).setMid(currCate.getGid());
			}
			break;
		case 2:
			currCate = (RebateBuyCate) data.getSerializableExtra("currcate");
			((TextView) findViewById(R.id.title_text)).setText(data.getStringExtra("title"));
			/* init sort data and changesort pattern start */
			currPage = FIRSTPAGE;
			currSortPos = -1;
			nextSortPos = -1;
			sortRadioGroup.check(R.id.sort_radiobutton0);
			setSortButtonClickable(false);
			changeSort(currCate.getGid());
			/* init sort data and changesort pattern end */
			/* get right list data start */
			findViewById(R.id.ll_right).setClickable(false);
			childCateList.clear();
			UserHelp.GetCateIndex(context, currCate.getGid(), new GetCateIndex() {

				@Override
				public void onGetCateIndexSuccess(ArrayList<RebateBuyCate> list) {
					childCateList.addAll(list);
					findViewById(R.id.ll_right).setClickable(true);
				}
			});
			/* get right list data end */
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * volley request data method
	 */
	public void load(int page, String sortkey, String gid) {
		Map<String, String> map = new HashMap<String, String>();
		// Logged-out users are sent uid "0".
		map.put("uid", MyApplication.sp.getIsLogin() ? MyApplication.sp.getUid() : "0");
		map.put("sortkey", sortkey);
		map.put("gid", gid);
		map.put("page", Integer.toString(page));
		map.put("perpage", PERPAGE);
		map.put("ver", "2.0");

		Log.i("Volley", Volley.NETSTATE + "");
		// Cancels any pending request with this tag, so a slow earlier page cannot arrive after a
		// newer sort or category.
		MyApplication.requestQueue.cancelAll(TAG);
		FRequestUtil.post(TAG, "http://www.rebate-shop.example/MobileApi/getMongoGoods", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("status").equals("1")) {
						String data = jsonObject.getJSONArray("data").toString();
						ArrayList<GoodsFLG> list = new ArrayList<GoodsFLG>();
						JsonParser jsonParser = new JsonParser();
						JsonElement jsonElement = jsonParser.parse(data);
						JsonArray jsonArray = jsonElement.getAsJsonArray();

						Iterator<JsonElement> iterator = jsonArray.iterator();
						Gson gson = new Gson();
						// Cleared only after the status check, so a failed reply leaves the
						// previous goods list untouched.
						goodsList.clear();
						while (iterator.hasNext()) {
							JsonElement item = iterator.next();
							String json = item.toString();
							GoodsFLG goods = gson.fromJson(json, GoodsFLG.class);
							// Each item is stamped with the gid of currCate as it stands when the
							// reply arrives.
							goods.setGid(currCate.getGid());
							goodsList.add(goods);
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
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-1);
				Log.i("Volley", Volley.NETSTATE + "error");
			}
		}, 1);
	}

	@SuppressWarnings("deprecation")
	public void setMyWindows() {
		LayoutParams params = getWindow().getAttributes();
		// Dims the activity window while a sort popup is open; setWindows puts alpha and dim back
		// to 1 on dismiss.
		params.alpha = 0.6f;
		params.dimAmount = 0.5f;
		getWindow().setFlags(LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setAttributes(params);
	}

	public void setWindows() {
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 1f;
		params.dimAmount = 1f;
		getWindow().setAttributes(params);
	}

	/**
	 * 重新获取排序数据，并清空当前商品列表
	 * 
	 * @param gid
	 */
	private void changeSort(String gid) {

		// The request runs asynchronously, so the lines after it run first: the grid empties and
		// the loading overlay shows at once, and the callback later pads the lists, enables the
		// sort buttons and runs reLoad(0).
		UserHelp.GetCateSort(context, gid, new GetCateSort() {

			@Override
			public void onGetCateSortSuccess(RebateSort defaultSort, ArrayList<RebateSort> priceSort, RebateSort volumeSort, ArrayList<RebateSort> rebateSort,
					ArrayList<RebateSort> mallSort) {
				tdefaultSort = defaultSort;
				tvolumeSort = volumeSort;
				tpriceSort = priceSort;
				tmallSort = mallSort;
				trebateSort = rebateSort;

				reFillSortCate();

				setSortButtonClickable(true);
				reLoad(0);
			}
		});
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * 对排序数据进行处理，如果不是3的倍数，需要添加空白个数
	 */
	protected void reFillSortCate() {
		// Each list is padded to a multiple of 3. Case 1 falls through into case 2, adding two
		// blanks: a size of 4 gives 4 % 3 = 1 and becomes 6, a size of 5 gets one blank and
		// becomes 6, and a size of 6 is left alone.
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

	private void reLoad(int pos) {
		currPage = FIRSTPAGE;
		switch (pos) {
		// Default sort reloads page 1 even when already selected, unlike button 2, which reloads
		// only when it changes the sort.
		case 0:
			if (currSortPos != 0) {
				currSortPos = 0;
			}
			currSortCate = tdefaultSort;
			((RadioButton) findViewById(R.id.sort_radiobutton0)).setChecked(true);
			currPage = FIRSTPAGE;
			mPullToRefreshGridView.setRefreshing();
			load(currPage, currSortCate.getSortkey(), currCate.getGid());
			break;
		// Buttons 1, 3 and 4 only open the popup and record nextSortPos; currSortPos and
		// currSortCate change only when an item is picked.
		case 1:
			sortMenuAdapter.clear();
			sortMenuAdapter.appendToList(tpriceSort);
			setMyWindows();
			sortPopupWindow.showAsDropDown(findViewById(R.id.sort_include), 0, 0);
			nextSortPos = pos;
			nextSortFlag = false;
			break;
		case 2:
			if (currSortPos != 2) {
				currSortPos = 2;
				currSortCate = tvolumeSort;
				currPage = FIRSTPAGE;
				mPullToRefreshGridView.setRefreshing();
				load(currPage, currSortCate.getSortkey(), currCate.getGid());
				((RadioButton) findViewById(R.id.sort_radiobutton2)).setChecked(true);
			}
			break;
		case 3:
			sortMenuAdapter.clear();
			sortMenuAdapter.appendToList(trebateSort);
			setMyWindows();
			sortPopupWindow.showAsDropDown(findViewById(R.id.sort_include), 0, 0);
			nextSortPos = pos;
			nextSortFlag = false;
			break;
		case 4:
			sortMenuAdapter.clear();
			sortMenuAdapter.appendToList(tmallSort);
			setMyWindows();
			sortPopupWindow.showAsDropDown(findViewById(R.id.sort_include), 0, 0);
			nextSortPos = pos;
			nextSortFlag = false;
			break;
		default:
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

	private void setSortCheckBack() {
		// Undoes a popup that closed without a pick. For example, with currSortPos 2 and the price
		// popup opened by button 1, button 1 is unchecked and button 2 is checked again. When both
		// are equal nothing changes.
		if (currSortPos != nextSortPos) {
			switch (nextSortPos) {
			case 0:
				((RadioButton) findViewById(R.id.sort_radiobutton0)).setChecked(false);
				break;
			case 1:
				((RadioButton) findViewById(R.id.sort_radiobutton1)).setChecked(false);
				break;
			case 2:
				((RadioButton) findViewById(R.id.sort_radiobutton2)).setChecked(false);
				break;
			case 3:
				((RadioButton) findViewById(R.id.sort_radiobutton3)).setChecked(false);
				break;
			case 4:
				((RadioButton) findViewById(R.id.sort_radiobutton4)).setChecked(false);
				break;
			default:
				break;
			}
			switch (currSortPos) {
			case 0:
				((RadioButton) findViewById(R.id.sort_radiobutton0)).setChecked(true);
				break;
			case 1:
				((RadioButton) findViewById(R.id.sort_radiobutton1)).setChecked(true);
				break;
			case 2:
				((RadioButton) findViewById(R.id.sort_radiobutton2)).setChecked(true);
				break;
			case 3:
				((RadioButton) findViewById(R.id.sort_radiobutton3)).setChecked(true);
				break;
			case 4:
				((RadioButton) findViewById(R.id.sort_radiobutton4)).setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		// Pending requests are cancelled so their replies do not reach handler after the screen
		// closes.
		MyApplication.requestQueue.cancelAll(TAG);
		super.finish();
	}

	private class myCheckedChangeListener implements OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			}
		}
	}
}
