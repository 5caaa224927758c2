/*
 * Registers a new account from within the third-party login screen and then binds the provider
 * identity to it. onCreate copies uuid, web and webname from the host activity's intent. The
 * submit tap checks the username, the email format and the password in that order, showing a toast
 * for the first failure, and then calls UserHelp.register. Its success callback runs BindMethod,
 * which calls UserHelp.BindOauth and, whether the bind works or not, ends with the host
 * Oauth_Activity's _setResult. Focus changes swap each field's icon, and typing in the username
 * toggles its clear button.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.R;
import com.melnelor.client.util.StringMatch;
import com.melnelor.client.util.UserHelp;

/**
 * 账号注册绑定
 * 
 * @remark：这里进行账号的注册，就算直接点击注册了，也要触发绑定流程
 * 
 */
public class RegisterAccount_Fragment extends Fragment implements
		View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	private View view;
	private ImageView img_user_icon;
	private ImageView user_email;
	private ImageView register_lock;
	private ImageView register_clear;
	private EditText register_username;
	private EditText register_email;
	private EditText register_pwd;
	private LinearLayout layout_register_submit;
	private TextView tv_treaty;

	private String uuid, web, webname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These values come from the host's intent and are used only by BindMethod after a
		// successful registration.
		uuid = getActivity().getIntent().getStringExtra("uuid");
		webname = getActivity().getIntent().getStringExtra("webname");
		web = getActivity().getIntent().getStringExtra("web");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.registeraccount_fragment, container,
				false);

		initView();

		return view;
	}

	/**
	 * Must run after the inflate in onCreateView, because every lookup goes through view.
	 */
	private void initView() {
		img_user_icon = (ImageView) view.findViewById(R.id.img_user_icon);
		user_email = (ImageView) view.findViewById(R.id.user_email);

		register_lock = (ImageView) view.findViewById(R.id.register_lock);
		register_clear = (ImageView) view.findViewById(R.id.register_clear);
		// Starts INVISIBLE; onTextChanged later switches it between VISIBLE and GONE.
		register_clear.setVisibility(View.INVISIBLE);

		register_username = (EditText) view.findViewById(R.id.register_username);
		register_username.setOnFocusChangeListener(this);

		register_email = (EditText) view.findViewById(R.id.register_email);
		register_pwd = (EditText) view.findViewById(R.id.register_pwd);
		layout_register_submit = (LinearLayout) view
				.findViewById(R.id.layout_register_submit);
		tv_treaty = (TextView) view.findViewById(R.id.tv_treaty);

		register_clear.setOnClickListener(this);
		register_username.setOnFocusChangeListener(this);
		register_email.setOnFocusChangeListener(this);
		register_pwd.setOnFocusChangeListener(this);
		// Only the username field is watched, so the clear button follows the username alone.
		register_username.addTextChangedListener(this);
		layout_register_submit.setOnClickListener(this);
		tv_treaty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.register_clear:
			register_username.getText().clear();
			break;
		case R.id.layout_register_submit:

			// The checks stop at the first failure, and the email is trimmed before isEmail, so
			// surrounding spaces do not fail it.
			if (TextUtils.isEmpty(register_username.getText())) {
				Toast.makeText(getActivity(), "用户名不能为空！",
						Toast.LENGTH_SHORT).show();
			} else if (!StringMatch.isEmail(register_email.getText().toString()
					.trim())) {
				Toast.makeText(getActivity(), "邮箱为空或格式错误！！",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(register_pwd.getText())) {
				Toast.makeText(getActivity(), "密码不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {

				// The email is passed on trimmed, as checked; the other values as typed. Binding
				// starts only from the success callback, so a failed registration never reaches it.
				UserHelp.register(getActivity(), register_username.getText()
						.toString(), register_email.getText().toString().trim(),
						register_pwd.getText().toString(),
						new UserHelp.LRFSucess() {

							@Override
							public void onLRFSucess() {
								BindMethod();
							}
						});
			}
			break;
		case R.id.tv_treaty:
			// The treaty link opens HelpDetail_Activity on the page chosen by the id extra.
			intent = new Intent(getActivity(),
					HelpDetail_Activity.class);
			intent.putExtra("id", "7");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Binds the provider identity held in web, webname and uuid to the account just registered.
	 */
	protected void BindMethod() {
		UserHelp.BindOauth(getActivity(), web, webname, uuid,
				new UserHelp.BindOauthSuccess() {

					@Override
					public void onBindOauthSuccess(boolean status) {
						// Both outcomes show a toast and then call the host's _setResult, and the
						// cast requires the host to be Oauth_Activity.
						if (status) {
							Toast.makeText(getActivity(), "绑定成功！",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "绑定失败！",
									Toast.LENGTH_SHORT).show();
						}
						((Oauth_Activity) getActivity())._setResult();
					}

				});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Each field owns one icon, showing its variant 2 drawable while focused and its variant 1
		// drawable otherwise.
		switch (v.getId()) {
		case R.id.register_username:
			if (hasFocus) {
				img_user_icon.setImageResource(R.drawable.login_user_icon2);
			} else {
				img_user_icon.setImageResource(R.drawable.login_user_icon1);
			}
			break;
		case R.id.register_email:
			if (hasFocus) {
				user_email.setImageResource(R.drawable.email_icon2);
			} else {
				user_email.setImageResource(R.drawable.email_icon1);
			}
			break;
		case R.id.register_pwd:
			if (hasFocus) {
				register_lock.setImageResource(R.drawable.login_clock2);
			} else {
				register_lock.setImageResource(R.drawable.login_clock1);
			}
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the field itself rather than s; both hold the username text, since only that field
		// is watched.
		if (TextUtils.isEmpty(register_username.getText().toString())) {
			register_clear.setVisibility(View.GONE);
		} else {
			register_clear.setVisibility(View.VISIBLE);
		}

	}

}
