/*
 * Lets a user log in with an existing account and then bind it to the third-party account
 * described by the host activity's web, webname and uuid extras. Submitting with both fields
 * filled calls UserHelp.login; its success callback runs BindMethod, which calls
 * UserHelp.BindOauth, shows a toast with the outcome and then hands control back to the host. The
 * text and focus listeners only toggle the clear button and swap the field icons.
 */
package com.melnelor.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.R;
import com.melnelor.client.util.UserHelp;

@SuppressLint("InflateParams")
public class BindAccount_Fragment extends Fragment implements TextWatcher, OnClickListener, OnFocusChangeListener {

	private View view;
	private ImageView bind_clear, img_user_icon, img_clock;
	private EditText bind_username, bind_pwd;
	private TextView bind_treaty;
	private LinearLayout layout_bind_submit;
	private String web, uuid, webname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read once in onCreate, before the view exists, and are used only later by
		// BindMethod.
		uuid = getActivity().getIntent().getStringExtra("uuid");
		webname = getActivity().getIntent().getStringExtra("webname");
		web = getActivity().getIntent().getStringExtra("web");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bindaccount_fragment, container, false);
		initView();
		return view;
	}

	private void initView() {
		bind_username = (EditText) view.findViewById(R.id.bind_username);
		bind_pwd = (EditText) view.findViewById(R.id.bind_pwd);
		bind_clear = (ImageView) view.findViewById(R.id.bind_clear);
		// Hidden at first because the username field starts empty; onTextChanged toggles it from
		// then on.
		bind_clear.setVisibility(View.INVISIBLE);
		layout_bind_submit = (LinearLayout) view.findViewById(R.id.layout_bind_submit);
		img_user_icon = (ImageView) view.findViewById(R.id.img_user_icon);
		img_clock = (ImageView) view.findViewById(R.id.img_clock);

		bind_treaty = (TextView) view.findViewById(R.id.bind_treaty);
		bind_treaty.setOnClickListener(this);

		// Only the username field is watched, so only it gets a clear button.
		bind_username.addTextChangedListener(this);

		bind_username.setOnFocusChangeListener(this);
		bind_pwd.setOnFocusChangeListener(this);
		bind_clear.setOnClickListener(this);
		layout_bind_submit.setOnClickListener(this);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field itself rather than s; the clear button shows only while the username is
		// non-empty.
		if (bind_username.getText().length() == 0) {
			bind_clear.setVisibility(View.INVISIBLE);
		} else {
			bind_clear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bind_clear:
			bind_username.getText().clear();
			break;
		case R.id.layout_bind_submit:
			// isEmpty checks length only, so a whitespace-only username or password still goes on
			// to login.
			if (TextUtils.isEmpty(bind_username.getText().toString()) || TextUtils.isEmpty(bind_pwd.getText().toString())) {
				Toast.makeText(getActivity(), "账号或密码为空，请检查！", Toast.LENGTH_LONG).show();
			} else {
				// Binding starts only from login's success callback; nothing here runs when the
				// login does not succeed.
				UserHelp.login(getActivity(), bind_username.getText().toString(), bind_pwd.getText().toString(),new UserHelp.LRFSucess(){
					@Override
					public void onLRFSucess() {
						BindMethod();
					}});
			}
			break;
		case R.id.bind_treaty:
			Intent i = new Intent(getActivity(), HelpDetail_Activity.class);
			// Opens HelpDetail_Activity with the fixed id "7" as its "id" extra.
			i.putExtra("id", "7");
			startActivity(i);
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Each field swaps its icon between the focused (2) and unfocused (1) drawable.
		switch (view.getId()) {
		case R.id.bind_username:
			if (hasFocus) {
				img_user_icon.setImageResource(R.drawable.login_user_icon2);
			} else {
				img_user_icon.setImageResource(R.drawable.login_user_icon1);
			}
			break;
		case R.id.bind_pwd:
			if (hasFocus) {
				img_clock.setImageResource(R.drawable.login_clock2);
			} else {
				img_clock.setImageResource(R.drawable.login_clock1);
			}
			break;
		}
	}
	
	/**
	 * Calls _setResult on the host whether the bind succeeds or fails; the cast requires the host
	 * activity to be an Oauth_Activity, otherwise it throws ClassCastException.
	 */
	private void BindMethod() {
		UserHelp.BindOauth(getActivity(), web, webname, uuid, new UserHelp.BindOauthSuccess() {
					@Override 
					public void onBindOauthSuccess(boolean state) {
						if (state) {
							Toast.makeText(getActivity(), "绑定成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "绑定失败！", Toast.LENGTH_SHORT).show();
						}

						((Oauth_Activity) getActivity())._setResult();
					}
				});
	}

}
