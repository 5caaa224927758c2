/*
 * Shows and edits the push settings: a message-notification switch, a second switch stored through
 * setIsOpenTB, and a do-not-disturb time window. initView reads the stored values from
 * MyApplication.sp into the two switches and the time label. Each switch change writes straight
 * back to sp; the notification switch also enables or disables PushAgent. Tapping the time row
 * opens Dialog_Time, which checks the picked window, saves it to sp and PushAgent, and then calls
 * getTime on this activity through OnDialogReturn to refresh the label.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.NumericWheelAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.base.OnDialogReturn;
import com.melnelor.client.util.UmengUtil;
import com.melnelor.client.view.OnWheelClickedListener;
import com.melnelor.client.view.SwitchButton;
import com.melnelor.client.view.WheelView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

//消息设置
public class MessageSettings_Activity extends BaseActivity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener,OnDialogReturn {
	private TextView tv_title;  
	private ImageView iv_left;
	private SwitchButton msg_check,msg_opentaobao;
	private RelativeLayout layout_time;
	/**
	 * Holds the open time dialog. Its button listeners dismiss through this field rather than
	 * through the dialog itself, so it must be assigned before the dialog is shown.
	 */
	Dialog_Time dialog_time;
	private TextView push_time;//显示推送免打扰时间
	/**
	 * True only while initView pushes the stored states into the switches, so onCheckedChanged
	 * saves values without showing toasts during setup.
	 */
	private boolean isFirst;
	@Override
	protected  void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_setting);	
		initView();
	}
	
	private void initView(){
		push_time = (TextView)findViewById(R.id.push_time);
		String hour_s = Integer.toString(MyApplication.sp.getPushTimeStartHour());
		String min_s = Integer.toString(MyApplication.sp.getPushTimeStartMin());
		String hour_e = Integer.toString(MyApplication.sp.getPushTimeEndHour());
		String min_e = Integer.toString(MyApplication.sp.getPushTimeEndMin());		
		// Pads single digits to two characters for the HH:MM-HH:MM label. For example, a start
		// hour of 7 becomes "07", while 23 is left as is.
		if(MyApplication.sp.getPushTimeStartHour()<10) {
			hour_s = "0"+hour_s;
		}
		if(MyApplication.sp.getPushTimeStartMin()<10) {
			min_s = "0"+min_s;
		}
		if(MyApplication.sp.getPushTimeEndHour()<10) {
			hour_e = "0"+hour_e;
		}
		if(MyApplication.sp.getPushTimeEndMin()<10) {
			min_e = "0"+min_e;
		}	
		push_time.setText(hour_s + ":" + min_s + "-" + hour_e + ":" + min_e);
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_left);
		tv_title.setText("消息设置");
		msg_check = (SwitchButton) findViewById(R.id.msg_check);
		msg_opentaobao = (SwitchButton) findViewById(R.id.msg_opentaobao);
		msg_check.setOnCheckedChangeListener(this);
		msg_opentaobao.setOnCheckedChangeListener(this);
		// Set before the setChecked calls below so any change callbacks they trigger stay silent;
		// it is cleared at the end of initView.
		isFirst = true;
		layout_time = (RelativeLayout)findViewById(R.id.layout_time);
		layout_time.setOnClickListener(this);
		
		if(MyApplication.sp.getIsMessageOn()){
			msg_check.setChecked(true);
		}else{
			msg_check.setChecked(false);
		}
		if(MyApplication.sp.getisOpenTB()){
			msg_opentaobao.setChecked(true);
		}else{
			msg_opentaobao.setChecked(false);
		}
		
		isFirst = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.layout_time:
			// A new dialog is built on each tap, with this activity passed as the OnDialogReturn
			// that receives the saved time.
			dialog_time = new Dialog_Time(this,R.style.dialog_style,this);
			dialog_time.show();
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.msg_opentaobao:
			if(isChecked){
				MyApplication.sp.setIsOpenTB(true);
				if(!isFirst){
					Toast.makeText(this, "已开启使用淘宝客户端！", Toast.LENGTH_SHORT).show();
				}
			}else{
				MyApplication.sp.setIsOpenTB(false);
				if(!isFirst){
					Toast.makeText(this, "已关闭使用淘宝客户端！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.msg_check:
			if(isChecked){
				MyApplication.sp.setIsMessageOn(true);
				// Besides the stored flag, the notification switch turns PushAgent itself on or
				// off.
				PushAgent.getInstance(this.context).enable();
				if(!isFirst){
					Toast.makeText(this, "已开启消息提醒！", Toast.LENGTH_SHORT).show();
				}
			}else{
				MyApplication.sp.setIsMessageOn(false);
				PushAgent.getInstance(this.context).disable();
				if(!isFirst){
					Toast.makeText(this, "已关闭消息提醒！", Toast.LENGTH_SHORT).show();
				}				
			}
			break;
		default:
			break;
		}			
	}
	
	/**
	 * Dialog with four wheels for the start and end hour and minute. It loads the current window
	 * from sp and writes it back on confirm.
	 */
	private class Dialog_Time extends Dialog{
		
		public OnDialogReturn listener;
		public Dialog_Time(Context context, int theme,OnDialogReturn listener) {
			super(context, theme);
			this.listener = listener;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_time);
			
			
			final WheelView hours_start = (WheelView)findViewById(R.id.hours_start);
			// The hour wheels run from 0 to 23 starting at index 0, so a wheel index equals the
			// hour value. The setCurrentItem calls below rely on this to load stored hours and
			// minutes directly.
			hours_start.setViewAdapter(new NumericWheelAdapter(MessageSettings_Activity.this,0,23));
			
			final WheelView mins_start = (WheelView)findViewById(R.id.mins_start);
			mins_start.setViewAdapter(new NumericWheelAdapter(MessageSettings_Activity.this,0,59,"%02d"));
			mins_start.setCyclic(true);
			
			final WheelView hours_end = (WheelView)findViewById(R.id.hours_end);
			hours_end.setViewAdapter(new NumericWheelAdapter(MessageSettings_Activity.this,0,23));
			
			final WheelView mins_end = (WheelView)findViewById(R.id.mins_end);
			mins_end.setViewAdapter(new NumericWheelAdapter(MessageSettings_Activity.this,0,59,"%02d"));
			mins_end.setCyclic(true);
			
			hours_start.setCurrentItem(MyApplication.sp.getPushTimeStartHour());
			mins_start.setCurrentItem(MyApplication.sp.getPushTimeStartMin());
			hours_end.setCurrentItem(MyApplication.sp.getPushTimeEndHour());
			mins_end.setCurrentItem(MyApplication.sp.getPushTimeEndMin());
			
			// Tapping a row scrolls that wheel to it with animation; one listener instance is
			// shared by all four wheels.
			OnWheelClickedListener click = new OnWheelClickedListener() {
				@Override
				public void onItemClicked(WheelView wheel, int itemIndex) {
					wheel.setCurrentItem(itemIndex, true);
				}
			};
			
			hours_start.addClickingListener(click);
			mins_start.addClickingListener(click);
			hours_end.addClickingListener(click);
			mins_end.addClickingListener(click);	
			
			Button btn_sure = (Button)findViewById(R.id.btn_sure);
			Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accepts only windows that end later within the same day. With equal hours,
					// the end minute must be greater, so 08:30-08:30 is rejected. A larger start
					// hour is rejected, so 22:00-07:00 fails. A smaller start hour passes
					// regardless of minutes, so 08:50-09:10 is accepted.
					if(hours_start.getCurrentItem()==hours_end.getCurrentItem()){
						if(mins_end.getCurrentItem()<=mins_start.getCurrentItem()){
							Toast.makeText(MessageSettings_Activity.this, "结束时间需大于开始时间！", Toast.LENGTH_SHORT).show();
							return;
						}
					}else if(hours_start.getCurrentItem()>hours_end.getCurrentItem()){
							Toast.makeText(MessageSettings_Activity.this, "结束时间需大于开始时间！", Toast.LENGTH_SHORT).show();
							return;
					}
					// Saved to sp first so initView and the next dialog read the new window; then
					// it is applied to PushAgent and reported to the listener.
					MyApplication.sp.setPushTimeStartHour(hours_start.getCurrentItem());
					MyApplication.sp.setPushTimeStartMin(mins_start.getCurrentItem());
					MyApplication.sp.setPushTimeEndHour(hours_end.getCurrentItem());
					MyApplication.sp.setPushTimeEndMin(mins_end.getCurrentItem());
					PushAgent.getInstance(MessageSettings_Activity.this.context).setNoDisturbMode(hours_start.getCurrentItem(), mins_start.getCurrentItem(), hours_end.getCurrentItem(), mins_end.getCurrentItem());
					listener.getTime(hours_start.getCurrentItem(), mins_start.getCurrentItem(), hours_end.getCurrentItem(), mins_end.getCurrentItem());
					// Dismisses through the activity's field, which refers to this dialog because
					// onClick assigned it before show.
					dialog_time.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_time.dismiss();
				}
			});	
		}
	}
	
	@Override
	public void getTime(int hours_start,int mins_start,int hours_end,int mins_end) {
		String hoursstart = Integer.toString(hours_start);
		String minsstart = Integer.toString(mins_start);
		String hoursend = Integer.toString(hours_end);
		String minsend = Integer.toString(mins_end);
		UmengUtil.setNoDisturbMode(context, hours_start, mins_start, hours_end, mins_end);
		if(hours_start<10) {
			hoursstart = "0"+hoursstart;
		}
		if(mins_start<10) {
			minsstart = "0"+minsstart;
		}
		if(hours_end<10) {
			hoursend = "0"+hoursend;
		}
		if(mins_end<10) {
			minsend = "0"+minsend;
		}
		push_time.setText(hoursstart + ":" + minsstart + "-" + hoursend + ":" + minsend);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
