/*
 * Shows a daily sign-in screen with a month calendar grid of sign-in records loaded from a server,
 * buttons to step between months, and a sign-in button. On creation the button is greyed out if
 * preferences say today is already signed. A status request without a month then fills year,
 * month, the reward counts and the day list. The month buttons step the shared year and month
 * fields and request that month's logs, which replace the shared list and rebuild the grid
 * adapter. A successful sign-in stores the flag and day in preferences, refetches, disables the
 * button and shows a reward dialog.
 */
package com.melnelor.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.LoadDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back area, both month buttons and the sign-in button; onClick
 * dispatches on the view id.
 */
public class Sign_Activity extends Activity implements OnClickListener{

	private TextView text;
	private TextView tv_sign;
	private TextView title_text;
	private Button btn_pre_month,btn_next_month;
	private ImageView img_back;
	private GridView gridview;
	private TextView tv_date;
	
	/**
	 * Holds the month shown, 1 to 12. It is set from the server's ptime and stepped by the month
	 * buttons, which also carry into year.
	 */
	private int year;//年
	private int month;//月
	/**
	 * Reward points for today and for tomorrow's sign-in. Only getSignData sets them, and the
	 * success dialog displays them.
	 */
	private int sign_tcount;
	private int sign_mcount;
	private LinearLayout sign_submit;
	private LinearLayout layout_sign;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		initView();
	}

	private void initView() {
		text = (TextView)findViewById(R.id.text);
		setText();
		tv_sign = (TextView)findViewById(R.id.tv_sign);
		title_text = (TextView)findViewById(R.id.tv_left);
		title_text.setText("每日签到");
		tv_date = (TextView)findViewById(R.id.tv_date);
		
		btn_pre_month = (Button)findViewById(R.id.btn_pre_month);
		
		btn_next_month = (Button)findViewById(R.id.btn_next_month);
		
		img_back = (ImageView)findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		
		gridview = (GridView)findViewById(R.id.gridview);
		gridview.setClickable(false);
		
		sign_submit = (LinearLayout)findViewById(R.id.sign_submit);
		layout_sign = (LinearLayout)findViewById(R.id.layout_sign);
		// Hidden until getSignData gets a response, so the calendar never shows before its data;
		// it stays hidden if that request fails.
		layout_sign.setVisibility(View.INVISIBLE);
		
		// This loading dialog covers the initial fetch and the sign-in request but not month
		// navigation.
		dialog = LoadDialog.createLoadingDialog(this);
		
		btn_pre_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		sign_submit.setOnClickListener(this);
		findViewById(R.id.ll_left).setOnClickListener(this);
		
		// The dialog's texts are filled in its onCreate, which Android runs on the first show, so
		// they hold the reward counts of that moment.
		signsucess_dialog = new SignSuccess_Dialog(Sign_Activity.this,R.style.dialog_style);
		
		
		// The button state comes from local preferences at once; the network fetch fills the grid
		// later.
		setSignButtonStatus();
		getSignData();
	}



	/**
	 *  设置签到按钮的状态
	 */
	private void setSignButtonStatus() {
		// Only disables and relabels the button when the stored flag is true; otherwise the button
		// is left as it is.
		boolean isSignToday = MyApplication.sp.getIsSignToday();
		if(isSignToday){
			sign_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_login_bg3));
			this.sign_submit.setClickable(false);
			tv_sign.setText("今日已签到");
		}
	}
	
	/**
	 *  设置签到按钮的状态
	 */
	private void initSignButtonStatus() {
		boolean isSignToday = MyApplication.sp.getIsSignToday();
		// Disables the button only when the stored flag is set and the stored day of month differs
		// from today's.
		boolean isNewDay = MyApplication.sp.getSignDay() != Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if(isSignToday && isNewDay){
			sign_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_login_bg3));
			this.sign_submit.setClickable(false);
			tv_sign.setText("今日已签到");
		}
	}
	

	/**
	 * Wraps the middle sentence in a font tag so Html.fromHtml renders it in a highlight colour
	 * between the plain sentences.
	 */
	private void setText(){
		String text1="每日在乐享网站或手机端签到可得积分.";
		String text2="连续签到5天即可获得超值奖励!";
		String text3="使用手机端签到任意一天，即可在获得超值奖励的同时获得额外奖励！期间如果中断，将会重新从第一天开始.";
		String ss1="<font color='#ff5657'>";
		String ss2="</font>";
		String result=text1+ss1+text2+ss2+text3;
		text.setText(Html.fromHtml(result));
	}
	
	/**
	 * 网络解析数据
	 */
	private void getSignData(){
		// No ptime is sent, so the server chooses the month and reports it back in ptime.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("ver", "2.0");
		dialog.show();
		FRequestUtil.post("", "http://www.api.example/MobileApi/getSignStatus", map, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing so the loading dialog closes even when the JSON is
				// malformed.
				dialog.dismiss();
				layout_sign.setVisibility(View.VISIBLE);
				try {
					JSONObject root = new JSONObject(response.toString());
					JSONObject data = root.getJSONObject("data");
					// ptime is split on '-': a year-month value gives year from the first part and
					// month from the second.
					String[] arr = data.getString("ptime").split("-");
					year = Integer.parseInt(arr[0]);
					month = Integer.parseInt(arr[1]);
					sign_tcount = data.getInt("todayReward");
					sign_mcount = data.getInt("nextReward");
					tv_date.setText(year+" 年 "+month+" 月");
					
					JSONArray array = data.getJSONArray("logs");
					// Clearing the shared list makes each response replace the grid contents
					// rather than append to them.
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject day = array.getJSONObject(i);
						String showday = day.getString("showday");
						boolean issign = day.getBoolean("issign");
						boolean comb = day.getBoolean("comb");
						boolean phone = day.getBoolean("phone");
						map.put("showday", showday);
						map.put("issign", issign);
						map.put("comb", comb);
						map.put("phone", phone);
						list.add(map);
					}
					// A fresh adapter per response also resets monthStarts to zero for the new
					// data.
					adapter = new MyAdapter(Sign_Activity.this, list);
					gridview.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						// Errors are only logged; the grid keeps whatever it showed before.
						Log.i("Volley", Volley.NETSTATE+"error");
					}
				},
				-1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			this.finish();
			break;
		case R.id.btn_pre_month:
			// Wraps below January: from month 1 this gives 0, which becomes 12 of the previous
			// year.
			month--;
			if(month == 0){
				month = 12;
				year--;
			}
			// The label changes at once, before the month's logs arrive.
			setTitleText();
			break;
		case R.id.btn_next_month:
			// Wraps above December: from month 12 this gives 13, which becomes 1 of the next year.
			month++;
			if(month == 13){
				month = 1;
				year++;
			}
			setTitleText();
			break;
		case R.id.sign_submit:
			SignMethod();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 签到与后台服务器交互
	 */
	private void SignMethod() {
		// UserHelp.sign reports through the callback; a false status just closes the loading
		// dialog and changes nothing.
		dialog.show();
		UserHelp.sign(this, new UserHelp.SignSucess() {
			@Override
			public void onSignSucess(boolean status) {
				dialog.dismiss();
				if (!status) {
					return;
				}
				// Preferences are written before setSignButtonStatus, which reads this flag to
				// disable the button.
				MyApplication.sp.setIsSignToday(true);
				MyApplication.sp.setSignDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				// getSignData is asynchronous, so the dialog shown below reads the reward counts
				// from the earlier response, and the grid returns to the server's default month.
				getSignData();
				setSignButtonStatus();
				signsucess_dialog.show();
			}
		});
	}
	private void setTitleText(){
		tv_date.setText(year+" 年 "+month+" 月");
		getSignStatus(year,month);
	}
	
	/**
	 * Sends ptime unpadded, so month 3 goes as year-3. Unlike getSignData it shows no loading
	 * dialog and leaves year, month and the reward counts untouched.
	 */
	private void getSignStatus(int year,int month) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("ver", "2.0");
		map.put("ptime", year+"-"+month);
		FRequestUtil.post("", "http://www.api.example/MobileApi/getSignStatus", map, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.i("wsd", "respone:"+response);
					JSONObject root = new JSONObject(response.toString());
					JSONObject data = root.getJSONObject("data");
					JSONArray array = data.getJSONArray("logs");
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject day = array.getJSONObject(i);
						String showday = day.getString("showday");
						boolean issign = day.getBoolean("issign");
						boolean comb = day.getBoolean("comb");
						boolean phone = day.getBoolean("phone");
						map.put("showday", showday);
						map.put("issign", issign);
						map.put("comb", comb);
						map.put("phone", phone);
						list.add(map);
					}
					adapter = new MyAdapter(Sign_Activity.this, list);
					gridview.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Volley", Volley.NETSTATE+"error");
					}
				},
				-1);
	}
	
	/**
	 * Shared with each adapter; both fetches clear and refill this same list.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	MyAdapter adapter;
	
	/**
	 * One grid cell per log entry; each entry map holds the showday string and the booleans
	 * issign, comb and phone.
	 */
	private class MyAdapter extends BaseAdapter{
		
		Context context;
		List<HashMap<String, Object>> list;
		
		public MyAdapter(Context context , List<HashMap<String, Object>> list) {
			this.list = list;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Counts how many cells with showday "1" this adapter has bound so far.
		 */
		int monthStarts;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder = null;
			// Recycled cells reuse the views stored in the tag instead of inflating again.
			if(convertView == null){
				holder = new MyHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sign_date_item, null);
					
				holder.holder_text=(TextView) convertView.findViewById(R.id.txtDayDateMB);
				holder.holder_img=(ImageView) convertView.findViewById(R.id.sign_ok);
				holder.holder_img_comb=(ImageView) convertView.findViewById(R.id.sign_ok_comb);
				convertView.setTag(holder);	
			}

			holder = (MyHolder) convertView.getTag();
			
			// These casts hold because both fetches store Boolean values from getBoolean.
			boolean isSign = (Boolean) list.get(position).get("issign");
			boolean isComb = (Boolean) list.get(position).get("comb");
			// A day both signed and comb gets the extra image and white text; any signed day gets
			// the plain mark.
			if(isSign & isComb){
				holder.holder_img_comb.setVisibility(View.VISIBLE);
				holder.holder_text.setTextColor(getResources().getColor(R.color.white));
			}
			if(isSign){
				holder.holder_img.setVisibility(View.VISIBLE);
			}
			
			String showday = list.get(position).get("showday").toString();

			// For cells 29, 30, 1, 2 … 1, the first "1" raises the count to 1, so it and later
			// cells take textcolor; the next "1" raises it to 2 and ends that colouring.
			if("1".equals(showday)){
				monthStarts ++;
			}
			
			if(monthStarts == 1){
				holder.holder_text.setTextColor(getResources().getColor(R.color.textcolor));
			}

			holder.holder_text.setText(list.get(position).get("showday").toString());
			return convertView;
		}
		
		private class MyHolder{
			TextView holder_text;
			ImageView holder_img;
			ImageView holder_img_comb;
		}
	}
	
	/**
	 * 签到成功显示的提示对话框
	 */
	SignSuccess_Dialog signsucess_dialog;
	/**
	 * Its layout shows the reward counts, with a close icon.
	 */
	private class SignSuccess_Dialog extends AlertDialog{

		protected SignSuccess_Dialog(Context context, int theme) {
			super(context, theme);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_sign_success);
			ImageView img_close = (ImageView) findViewById(R.id.img_close);
			TextView today_sign = (TextView) findViewById(R.id.today_sign);
			TextView tomorrow_sign = (TextView) findViewById(R.id.tomorrow_sign);
			today_sign.setText("今日获得 "+sign_tcount+" 积分");
			tomorrow_sign.setText("明日签到，可得 "+sign_mcount+" 积分");
			img_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses through the outer field, which refers to this same dialog
					// instance.
					signsucess_dialog.dismiss();
				}
			});
		}
	}
}
