/*
 * Builds the "more" menu screen: initView wires a back button and seven menu rows to this activity
 * as the one click listener, and onClick dispatches on the clicked view's id. Most rows open
 * another activity with a right-to-left slide transition. The phone top-up row opens a web page at
 * once when the stored login flag is set; otherwise it shows a RedirectTipsDialog that offers to
 * go anyway or to log in first. Clearing data shows a loading dialog and hands uiHandler to
 * AppUtil.delCache, and uiHandler closes that dialog through the dialog field.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.server.AppUpgradeServer;
import com.melnelor.client.util.AppUtil;
import com.melnelor.client.view.LoadDialog;
import com.melnelor.client.view.RedirectTipsDialog;

public class More_Activity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_left;
	private TextView title_text;
	/**
	 * Loading dialog for the clear-data row; it is replaced on every clear click and dismissed by
	 * uiHandler.
	 */
	private Dialog dialog;
	/**
	 * Kept in a field so the anonymous listener can dismiss the same dialog that delivered the
	 * click.
	 */
	private RedirectTipsDialog dialog_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more);
		initView();
	}
	
	private void initView() {
		iv_left=(ImageView)findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);
		title_text=(TextView)findViewById(R.id.tv_left);
		title_text.setText("更多");
		findViewById(R.id.sliding_update).setOnClickListener(this);
		findViewById(R.id.sliding_retroaction).setOnClickListener(this);
		findViewById(R.id.sliding_help).setOnClickListener(this);
		findViewById(R.id.sliding_setting_message).setOnClickListener(this);
		findViewById(R.id.sliding_clear).setOnClickListener(this);
		findViewById(R.id.sliding_about).setOnClickListener(this);
		findViewById(R.id.sliding_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and used only by the branches that start an activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_left:  //返回
			finish();
			break;
		case R.id.sliding_phone:  //手机充值
			// Logged-in users go straight to TbRegWebActivity1, while others first get the
			// redirect dialog.
			if (MyApplication.sp.getIsLogin()) {
				intent.setClass(context, TbRegWebActivity1.class);
				intent.putExtra("from", "充值中心");
				intent.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid=" + MyApplication.sp.getUid());
				startActivity(intent);
				overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			} else {
				dialog_phone = new RedirectTipsDialog(this, new RedirectTipsDialog.RedirectTipsDialogListener() {
					@Override
					public void onClick(int state) {
						Intent intent = new Intent();
						switch (state) {
						// State 0 opens the same page in GloableWebActivity without logging in,
						// and state 1 opens Login_Activity with TO_CHONGZHI and the same from and
						// url extras.
						case 0: // 立即前往
							intent.setClass(context, GloableWebActivity.class);
							intent.putExtra("from", "充值中心");
							intent.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid=" + MyApplication.sp.getUid());
							startActivity(intent);
							overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
							break;
						case 1: // 账号登录
							intent.setClass(context, Login_Activity.class);
							intent.putExtra("rt", Login_Activity.TO_CHONGZHI);
							intent.putExtra("from", "充值中心");
							intent.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid=" + MyApplication.sp.getUid());
							startActivity(intent);
							overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
							break;
						}
						// Runs after any state value, including ones other than 0 and 1, so the
						// dialog always closes once a choice arrives.
						dialog_phone.dismiss();
					}
				});
				dialog_phone.show();
			}
			break;
		case R.id.sliding_update: //检查更新
			AppUpgradeServer.checkUpdataShowDialog(context, true, true);
			break;
		case R.id.sliding_retroaction: //意见反馈
			intent.setClass(context, FeedBack_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			break;
		case R.id.sliding_help: //使用帮助
			intent.setClass(context, HelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			break;
		case R.id.sliding_setting_message: //消息设置
			intent.setClass(context, MessageSettings_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			break;
		case R.id.sliding_clear: //清除数据
			// A new dialog is stored in the field before delCache starts, because uiHandler
			// dismisses whatever this field holds.
			dialog = LoadDialog.createLoadingDialog(context);
			dialog.show();
			AppUtil.delCache(uiHandler, context);
			break;
		case R.id.sliding_about: //关于我们
			intent.setClass(context, AboutUsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft,R.anim.out_righttoleft);
			break;
		}
	}
	
	/**
	 * Created with the no-argument constructor during activity construction, so it uses the main
	 * thread's looper. Message what 0 shows the success toast, and the loading dialog is dismissed
	 * for every message.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(More_Activity.this,"清除成功",Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.dismiss();
		}
	};
}
