/*
 * Collects a feedback message and submits it through UserHelp. The submit row first checks that a
 * user is logged in and then that the trimmed text is not empty. Only then does it call
 * UserHelp.Response with this activity as the callback, and onResponseSuccess thanks the user and
 * closes the screen. The back row closes the screen without sending, and analytics sessions are
 * paired with onResume and onPause.
 */
package com.melnelor.client.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.util.UserHelp;
import com.umeng.analytics.MobclickAgent;

public class FeedBack_Activity extends BaseActivity implements
		View.OnClickListener, UserHelp.ResponseSuccess {
	private LinearLayout layout_submit;
	private TextView tv_title;
	private ImageView iv_left;
	private EditText ed_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initView();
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

	@SuppressLint("NewApi")
	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_left);
		tv_title.setText("意见反馈");
		ed_message = (EditText) findViewById(R.id.ed_message);
		layout_submit = (LinearLayout) findViewById(R.id.layout_submit);
		layout_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.layout_submit:
			// The text is trimmed before the empty check, so input made only of spaces counts as
			// empty. The trimmed text is what gets sent.
			String message = ed_message.getText().toString().trim();
			if (!MyApplication.sp.getIsLogin()) {
				Toast.makeText(this, "您还没有登录！", Toast.LENGTH_SHORT).show();
			} else {
				if (!TextUtils.isEmpty(message)) {
					// Nothing in this class reacts to a failed submission. The screen closes only
					// through the back row or the success callback.
					UserHelp.Response(context, message, this);
				} else {
					Toast.makeText(this, "内容为空！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseSuccess() {
		Toast.makeText(getApplicationContext(), "谢谢您的反馈！", Toast.LENGTH_SHORT)
				.show();
		finish();
	}

}
