/*
 * Lets the user change the Alipay account and name tied to their profile, after confirming their
 * login password. Submitting requires all three fields to be filled, then checks the password in
 * one of two ways. For a third-party account with an empty stored password, it logs in with the
 * stored email. Otherwise it compares an AES hex digest against the stored password. Either path
 * ends in UserHelp.UpdateAlipayInfo, whose success callback saves the new account, hands it back
 * to the caller and closes the screen. A text watcher on the name field shows or hides its clear
 * icon.
 */
package com.melnelor.client.activity;

import android.content.Intent;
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

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.UserInfo;
import com.melnelor.client.util.AESEncript;
import com.melnelor.client.util.UserHelp;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改支付宝账号
 * 
 */
public class UpdateBankCard_Activity extends BaseActivity implements
		View.OnClickListener, UserHelp.UpdateAlipayInfoSucess, TextWatcher {

	private EditText ed_alipay_account, ed_alipay_name, ed_login_pwd;
	private LinearLayout layout_binder_alipay;
	private UserInfo userInfo;
	private ImageView img_back, img_clear1;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
		setContentView(R.layout.updatebankcard_activity);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		img_clear1 = (ImageView) findViewById(R.id.img_clear1);
		layout_binder_alipay = (LinearLayout) findViewById(R.id.layout_binder_alipay);
		findViewById(R.id.ll_left).setOnClickListener(this);
		img_clear1.setOnClickListener(this);
		layout_binder_alipay.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_left);
		tv_title.setText("修改支付宝账号");

		ed_alipay_account = (EditText) findViewById(R.id.ed_alipay_account);
		ed_alipay_name = (EditText) findViewById(R.id.ed_alipay_name);
		// Only the name field is watched, so onTextChanged toggles img_clear1 for that field
		// alone.
		ed_alipay_name.addTextChangedListener(this);
		ed_login_pwd = (EditText) findViewById(R.id.ed_login_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.img_clear1:
			ed_alipay_name.getText().clear();
			break;
		case R.id.layout_binder_alipay:
			// All three inputs must be non-empty; if any one is blank, the toast in the else
			// branch is shown and nothing is sent.
			if (!TextUtils.isEmpty(ed_alipay_name.getText().toString())
					&& !TextUtils.isEmpty(ed_alipay_account.getText()
							.toString())
					&& !TextUtils.isEmpty(ed_login_pwd.getText().toString())) {

				// third-party account without a stored password: verify by logging in
				if (MyApplication.sp.getIsThird()
						&& MyApplication.sp.getPwd().equals("")) {
					// The typed password is checked by a real login against the stored email. The
					// Alipay update runs only inside the login success callback, so a failed login
					// never updates anything. The activity itself is passed as the update's
					// success listener.
					UserHelp.login(context, MyApplication.sp.getEmail(),
							ed_login_pwd.getText().toString(),
							new UserHelp.LRFSucess() {
								@Override
								public void onLRFSucess() {
									UserHelp.UpdateAlipayInfo(
											UpdateBankCard_Activity.this.context,
											ed_alipay_name.getText().toString(),
											ed_alipay_account.getText()
													.toString(),
											(UpdateBankCard_Activity) UpdateBankCard_Activity.this.context);
								}
							});
				} else {
					try {
						// The typed password is AES-encrypted and hex-encoded, and the result must
						// equal the stored password string exactly. So the stored value has to be
						// kept in that same hex form. Any exception thrown by the encryption is
						// only printed, and the user gets no message.
						if (AESEncript
								.bytesToHex(
										MyApplication.aesEncript
												.encrypt(ed_login_pwd.getText()
														.toString())).equals(
										MyApplication.sp.getPwd())) {
							UserHelp.UpdateAlipayInfo(context, ed_alipay_name
									.getText().toString(), ed_alipay_account
									.getText().toString(), this);
						} else {
							Toast.makeText(getApplicationContext(), "密码错误！",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				Toast.makeText(this, "有空选项，请检查！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onUpdateBankInfoSucess() {
		Toast.makeText(getApplicationContext(), "绑定成功！", Toast.LENGTH_SHORT)
				.show();
		Intent intent = new Intent();
		// The new account is written to shared preferences and also returned in the
		// "alipay_account" extra. The result code set here is RESULT_CANCELED.
		MyApplication.sp.setAlipay(ed_alipay_account.getText().toString());
		intent.putExtra("alipay_account", ed_alipay_account.getText()
				.toString());
		setResult(RESULT_CANCELED, intent);
		finish();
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

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * The clear icon is GONE when the name field is empty and VISIBLE otherwise. The check reads
	 * the field itself rather than the CharSequence argument.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (ed_alipay_name.getText().length() == 0) {
			img_clear1.setVisibility(View.GONE);
		} else {
			img_clear1.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
