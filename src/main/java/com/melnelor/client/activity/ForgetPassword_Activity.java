/*
 * Requests a password reset for an email address, then offers to open the matching webmail page.
 * The email field controls a clear button through the TextWatcher methods. The submit row checks
 * the address against a pattern and calls UserHelp.findPassword, which reports success through
 * onLRFSucess. That callback builds and shows Dialog_Receive, whose two buttons both dismiss it
 * and close the activity; one of them first opens a mail page derived from the address.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.util.UserHelp;
import com.umeng.analytics.MobclickAgent;

public class ForgetPassword_Activity extends BaseActivity implements
		View.OnClickListener, UserHelp.LRFSucess, TextWatcher {
	private LinearLayout layout_forget_pwd;
	private TextView tv_title;
	private ImageView iv_back;
	private EditText ed_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword_activity);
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

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_left);
		iv_back.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_left);
		tv_title.setText("忘记密码");
		// The clear button starts hidden, and onTextChanged shows or hides it as the field gains
		// or loses text.
		email_clear = (ImageView) findViewById(R.id.email_clear);
		email_clear.setVisibility(View.GONE);
		email_clear.setOnClickListener(this);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_email.addTextChangedListener(this);
		layout_forget_pwd = (LinearLayout) findViewById(R.id.layout_forget_pwd);
		layout_forget_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.email_clear: {
			// Clearing the text fires onTextChanged, which hides this button again.
			ed_email.getText().clear();
			break;
		}
		case R.id.layout_forget_pwd:
			if (checkData()) {
				// The raw field text is sent. It cannot have surrounding spaces, because the
				// pattern check rejects them.
				UserHelp.findPassword(context, ed_email.getText().toString(),
						this);
			} else {
				Toast.makeText(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public boolean checkData() {
		return ed_email
				.getText()
				.toString()
				.matches(
						"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	}

	/**
	 * Confirmation dialog shown after the reset request succeeds. mContext must be this activity,
	 * because both buttons cast it in order to finish it.
	 */
	private class Dialog_Receive extends Dialog {
		private Context mContext;
		private String emailString;

		public Dialog_Receive(Context context, int theme, String eString) {
			super(context, theme);
			mContext = context;
			emailString = eString;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_reminder);
			final TextView tv_content = (TextView) findViewById(R.id.tv_content);
			tv_content.setText("系统已将修改地址发送到您的邮箱中，请登录邮箱中的地址设置新密码！");
			final TextView tv_left = (TextView) findViewById(R.id.tv_left);
			final TextView tv_right = (TextView) findViewById(R.id.tv_right);
			tv_left.setText("取消");
			tv_right.setText("去查收");
			final LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
			final LinearLayout layout_login = (LinearLayout) findViewById(R.id.layout_login);
			layout_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dialog_receive is assigned in onLRFSucess before show() is called, so it is
					// set whenever a button can be clicked.
					dialog_receive.dismiss();
					((ForgetPassword_Activity) mContext).finish();
				}
			});
			layout_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_receive.dismiss();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getEmail()));
					startActivity(intent);
					((ForgetPassword_Activity) mContext).finish();
				}
			});
		}

		/**
		 * Takes everything after the first '@' and adds a fixed mail-host prefix. Without an '@',
		 * indexOf gives -1 and substring(0) keeps the whole text, but checkData keeps such input
		 * from reaching here.
		 */
		public String getEmail() {
			int pos = emailString.indexOf("@");
			String domainString = emailString.substring(pos + 1);
			return "http://mail." + domainString;
		}
	}

	private Dialog_Receive dialog_receive;

	@Override
	public void onLRFSucess() {
		// Each success builds a new dialog from the current field text, which has already passed
		// checkData.
		dialog_receive = new Dialog_Receive(this, R.style.dialog_style,
				ed_email.getText().toString());
		dialog_receive.show();
	}

	private ImageView email_clear;

	@Override
	public void beforeTextChanged(CharSequence s,
			int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		// Reads the field rather than s; both hold the new text when this callback runs.
		if (TextUtils.isEmpty(ed_email.getText().toString())) {
			email_clear.setVisibility(View.GONE);
		} else {
			email_clear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
