/*
 * Shows one exchange item, passed in as the Serializable extra "goods", and lets the user redeem
 * it. onCreate sets up the header and static views. InitData then writes the price, title and
 * stock, disables the redeem button when stock is gone or the balance is too low, and calls load.
 * load posts the item id, parses picture URLs and rule texts from the JSON reply, and hands them
 * to handler as message 1. onLoadSuccess then builds the tabbed detail pager and hides the loading
 * spinner. The redeem button either opens the address screen or shows ConvertDialog, depending on
 * the item's use type.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.ConvertDetailFragmentAdapter;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.model.ExchangeGoods;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.ConvertDetailViewPager;
import com.melnelor.client.view.ConvertDialog;
import com.melnelor.client.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertDetailActivity extends BaseFragmentActivity implements View.OnClickListener,PopupWindow.OnDismissListener {
	private ExchangeGoods goods;
	private Context mContext;
	private ConvertDetailFragmentAdapter convertDetailFragmentAdapter;

	private ConvertDetailViewPager mPager;
	private TabPageIndicator 	indicator;

	private RelativeLayout llLoading;

	private TextView buy_ok;

	private ConvertDialog convertDialog;
	private Dialog loadDialog; 

	private Bitmap defaultBitmap;

	BitmapLoadConfig config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convert_detail_activity);
		goods = (ExchangeGoods)getIntent().getSerializableExtra("goods");
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_pic_goods);
		config = new BitmapLoadConfig(false, true);
		loadDialog = LoadDialog.createLoadingDialog(context);
		mContext = this;
		initHead();
		initView();
		InitData();
	}

	private void initView() {
		int ver = (MyApplication.screenWidth - (int)(5*MyApplication.density*4))/3;
		ImageView image = (ImageView)findViewById(R.id.main_pic);
		// Height is set to the screen width, so the main picture fills a square as wide as the
		// screen.
		image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, MyApplication.screenWidth));

		llLoading = (RelativeLayout)findViewById(R.id.ll_loading);
		Animation load = AnimationUtils.loadAnimation(context,R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();  
		load.setInterpolator(lir);
		// The spinner rotates at constant speed through the linear interpolator until
		// onLoadSuccess hides its container.
		findViewById(R.id.loading_img_down).setAnimation(load);
		load.start();

		((TextView)findViewById(R.id.tv_left)).setText("商品详情");
		findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.main_scroll).setVisibility(View.VISIBLE);
		findViewById(R.id.main_scroll).setVerticalScrollBarEnabled(false);
		findViewById(R.id.main_scroll).setHorizontalScrollBarEnabled(false);
	
		buy_ok = (TextView)findViewById(R.id.buy_ok);
		buy_ok.setOnClickListener(this);

		convertDialog = new ConvertDialog(context, new ConvertDialog.RedirectTipsDialogListener() {
			@Override
			public void onClick(int state, String extra) {
				convertDialog.dismiss();
				loadDialog.show();
				// State 0 closes the dialog without a request. Any other state sends the exchange
				// with the dialog's extra string and hides the loading dialog when UserHelp
				// reports back, whatever boolean it passes.
				if(state==0){
					loadDialog.dismiss();
				}else{
					// use_types must parse as an integer, or Integer.parseInt throws.
					UserHelp.ExchangeGoods(context, goods.getId(), Integer.parseInt(goods.getUse_types()), extra, new UserHelp.ExchangeGoodsSuccess() {
						@Override
						public void onExchangeGoodsSuccess(boolean state) {
							loadDialog.dismiss();
						}
					});
				}
			}
		});
	}

	private void onLoadSuccess(String[] pics,String[] rules,int posi){
		convertDetailFragmentAdapter = new ConvertDetailFragmentAdapter(getSupportFragmentManager(),posi,rules,pics);
		mPager=(ConvertDetailViewPager)findViewById(R.id.convert_viewpager);
		mPager.setAdapter(convertDetailFragmentAdapter);
		indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// resize the pager to the height of the selected page
				View childView = mPager.getChildAt(position);  
		        // Uses the height the child at that index got in its last measure pass. The
		        // pager's layout params must be LinearLayout ones, or the cast fails.
		        int h = childView.getMeasuredHeight();  
		        LinearLayout.LayoutParams	layoutParams = (LinearLayout.LayoutParams) mPager.getLayoutParams();  
		        layoutParams.height = h;  
		        mPager.setLayoutParams(layoutParams); 
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The loading view is hidden, and the tabs and pager shown, only here, once detail data
		// has arrived.
		llLoading.setVisibility(View.GONE);
		indicator.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.VISIBLE);
	}

	private void InitData() {
		float ver = MyApplication.density;
		MyApplication.imageLoader.displayImage(goods.getPic_url(), (ImageView)findViewById(R.id.main_pic));
		((TextView)findViewById(R.id.tv_point)).setText(goods.getPoint()+"积分");
		((TextView)findViewById(R.id.tv_title)).setText(goods.getTitle());
		
		((TextView)findViewById(R.id.in_stock)).setText("剩"+goods.getIn_stock()+"件");
		
		// A null, empty or "0" stock marks the item as sold out: the button gets the alternate
		// shape, stops taking clicks and changes its label.
		if((goods.getIn_stock() == null)||goods.getIn_stock().equals("")||goods.getIn_stock().equals("0")){
			buy_ok.setBackgroundResource(R.drawable.shape_btn_ju_go_qgl);
			buy_ok.setClickable(false);
			buy_ok.setText("抢光了");
		}
		// The balance is points plus the second points figure plus money times 100. For example,
		// 300 + 50 + 2 × 100 = 550 against a price of 600 disables the button. When both checks
		// apply, this one runs last, so its label wins. getPoint must be an integer string.
		if((MyApplication.sp.getJiFen()+MyApplication.sp.getJFB()+MyApplication.sp.getMoney()*100) < Integer.parseInt(goods.getPoint())){
			buy_ok.setBackgroundResource(R.drawable.shape_btn_ju_go_qgl);
			buy_ok.setClickable(false);
			buy_ok.setText("积分不足");
		}
		// Details are requested even when the button has been disabled.
		load(goods.getId());
	}

	private void initHead() {
		findViewById(R.id.ll_left).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.buy_ok:
			if(goods.getUse_types().equals("0")){
				// Use type "0" opens Address_Activity with the goods and a flag marking the call
				// as coming from here, under request code 188. Type "1" opens the confirm dialog,
				// and any other value does nothing.
				startActivityForResult(new Intent(context,Address_Activity.class).putExtra("fromConvert", true).putExtra("exGoods", goods), 188);
			}else if(goods.getUse_types().equals("1")){
				convertDialog.show();
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 188:
			switch (resultCode) {
			case 0:
				
				break;
			case 1:
				
				break;

			default:
				break;
			}
		default:
			break;
		}
	}
	
	/**
	 * Created during construction, so it delivers on the main looper and lets the network
	 * callbacks reach views. Only what 1 acts; 0 (status not "1") and -1 (request error) fall to
	 * the default branch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				// count defaults to 1 if the bundle lacks it.
				onLoadSuccess(b.getStringArray("pics"), b.getStringArray("strs"), b.getInt("count",1));
				break;

			default:
				break;
			}
		}
	};

	public void load(String goodkey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", goodkey);
		// Fixed version parameter sent along with the item id.
		map.put("ver", "2.0");

		FRequestUtil.post("","http://www.shop.example/MobileApi/exchangeGoodsDetail", map,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
						JSONObject jb = new JSONObject(response);
						if (jb.getString("status").equals("1")) {
							JSONObject data = jb.getJSONObject("data");
							// Only the first inner array of "rules" is read, one string per rule.
							JSONArray rules =data.getJSONArray("rules").getJSONArray(0);
							JSONArray pics =data.getJSONArray("pics");
							int lengthOfRules = rules.length();
							int lengthOfpics = pics.length();
							String[] ruleTexts = new String[lengthOfRules];
							String[] picUrls = new String[lengthOfpics];
							for (int i = 0; i < lengthOfRules; i++) {
								ruleTexts[i]=rules.getString(i);
							}
							for (int i = 0; i < lengthOfpics; i++) {
								// Each picture path from the reply is prefixed with the site's
								// base address to form an absolute URL.
								picUrls[i]="http://www.shop.example/"+pics.getString(i);
							}						
							Message msg = handler.obtainMessage(1);
							Bundle b = new Bundle();
							b.putStringArray("pics", picUrls);
							b.putStringArray("strs", ruleTexts);
							// count is 1 when there are no pictures and 2 otherwise. It is handed
							// to ConvertDetailFragmentAdapter together with both arrays.
							if(lengthOfpics==0){
								b.putInt("count", 1);
							}else{
								b.putInt("count", 2);
							}
							msg.setData(b);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(0);
						}
					
				} catch (Exception e) {
					// A malformed reply or a missing key lands here. It is printed and no message
					// is sent, so the loading view stays up.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// -1 reports a network failure to the handler.
				handler.sendEmptyMessage(-1);
				Log.i("Volley", Volley.NETSTATE + "error");
			}
		}, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			// Back is consumed by finishing the activity directly.
			return true;
		}
		// Only back is consumed here; other keys get their default handling.
		return super.onKeyDown(keyCode, event);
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

	private void fillView(){
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 */
	public void setMyWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims to 0.6 opacity with a 0.5 dim behind. setWindows, reached through onDismiss, puts
		// both back to 1.
		lp.alpha = 0.6f;
		lp.dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	public void setWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		// Runs as this activity's PopupWindow dismiss listener to undo setMyWindows.
		setWindows();
	}
}
