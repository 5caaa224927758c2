/*
 * Standalone registration screen that can also bind a third-party login identity when launched
 * with the "isbind" extra set. In bind mode it reads uuid, web and webname from the intent and
 * shows the tips layout. Submit applies the same three checks as the registration fragment on the
 * OAuth screen, and RegisterMethod then trims the fields and calls UserHelp.register. On success
 * it either binds first or finishes at once, in both cases with result 1, while the back arrow
 * finishes with result 0.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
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

import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.util.StringMatch;
import com.melnelor.client.util.UserHelp;

/**
 * 注册页面
 **/
public class Register_Activity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, TextWatcher
{

	private TextView title_text;

	private EditText register_username;
	private EditText register_pwd;
	private EditText register_email;
	private ImageView register_clear;
	private ImageView img_user_icon;
	private ImageView user_email;
	private ImageView register_lock;
	private ImageView iv_left;

	private TextView tv_treaty;
	private LinearLayout layout_register_submit;

	private LinearLayout layout_tips;
	private boolean isBind;

	private String uuid, web, webname;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fragment);
		// initView runs before the isbind branch because that branch sets layout_tips, which
		// initView looks up.
		initView();

		// Defaults to false, so a launch without the extra is a plain registration.
		isBind = getIntent().getBooleanExtra("isbind", false);

		if (isBind)
		{
			// These are read only in bind mode, and only the bind branch of RegisterMethod uses
			// them, so they stay null and unused otherwise.
			uuid = getIntent().getStringExtra("uuid");
			webname = getIntent().getStringExtra("webname");
			web = getIntent().getStringExtra("web");

			layout_tips.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_tips.setVisibility(View.GONE);
		}
	}

	private void initView()
	{
		title_text = (TextView) findViewById(R.id.tv_left);
		title_text.setText("注册");

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);

		img_user_icon = (ImageView) findViewById(R.id.img_user_icon);
		user_email = (ImageView) findViewById(R.id.user_email);
		register_lock = (ImageView) findViewById(R.id.register_lock);

		register_username = (EditText) findViewById(R.id.register_username);
		register_email = (EditText) findViewById(R.id.register_email);
		register_pwd = (EditText) findViewById(R.id.register_pwd);
		register_username.setOnFocusChangeListener(this);
		register_username.addTextChangedListener(this);

		register_email.setOnFocusChangeListener(this);
		register_pwd.setOnFocusChangeListener(this);

		register_clear = (ImageView) findViewById(R.id.register_clear);
		// Hidden until the username has text; onTextChanged toggles it.
		register_clear.setVisibility(View.GONE);
		layout_register_submit = (LinearLayout) findViewById(R.id.layout_register_submit);
		tv_treaty = (TextView) findViewById(R.id.tv_treaty);

		register_clear.setOnClickListener(this);
		layout_register_submit.setOnClickListener(this);
		tv_treaty.setOnClickListener(this);

		layout_tips = (LinearLayout) findViewById(R.id.layout_tips);
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

		// Only the username field has this watcher, so its text alone decides whether the clear
		// button shows.
		if (TextUtils.isEmpty(register_username.getText().toString()))
		{
			register_clear.setVisibility(View.GONE);
		}
		else
		{
			register_clear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Each field's icon switches to its variant 2 drawable on focus and back to variant 1 on
		// blur.
		switch (v.getId())
		{
		case R.id.register_username:
			if (hasFocus)
			{
				img_user_icon.setImageResource(R.drawable.login_user_icon2);
			}
			else
			{
				img_user_icon.setImageResource(R.drawable.login_user_icon1);
			}
			break;
		case R.id.register_email:
			if (hasFocus)
			{
				user_email.setImageResource(R.drawable.email_icon2);
			}
			else
			{
				user_email.setImageResource(R.drawable.email_icon1);
			}
			break;
		case R.id.register_pwd:
			if (hasFocus)
			{
				register_lock.setImageResource(R.drawable.login_clock2);
			}
			else
			{
				register_lock.setImageResource(R.drawable.login_clock1);
			}
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.ll_left:
			// Result 0 marks leaving without registering, while both success paths use 1.
			setResult(0);
			finish();
			break;
		case R.id.register_clear:
			register_username.getText().clear();
			break;
		case R.id.layout_register_submit:

			// The checks run in order and only the first failure is shown; the email is trimmed
			// before isEmail.
			if (TextUtils.isEmpty(register_username.getText()))
			{
				Toast.makeText(Register_Activity.this, "用户名不能为空！",
						Toast.LENGTH_SHORT).show();
			}
			else if (!StringMatch.isEmail(register_email.getText().toString()
					.trim()))
			{
				Toast.makeText(Register_Activity.this, "邮箱为空或格式错误！！",
						Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(register_pwd.getText()))
			{
				Toast.makeText(Register_Activity.this, "密码不能为空！",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				RegisterMethod();
			}
			break;
		case R.id.tv_treaty:
			intent = new Intent(this, HelpDetail_Activity.class);
			intent.putExtra("id", "7");
			startActivity(intent);
			break;
		}
	}

	private void RegisterMethod()
	{

		// All three values are trimmed before sending, so a password typed as " abc " is sent as
		// "abc", whereas the OAuth fragment sends the username and password untrimmed.
		String username = register_username.getText().toString().trim();
		String email = register_email.getText().toString().trim();
		String password = register_pwd.getText().toString().trim();

		// The casts of context to Register_Activity in the callbacks rely on context being this
		// activity.
		UserHelp.register(context, username, email, password,
				new UserHelp.LRFSucess()
				{

					@Override
					public void onLRFSucess()
					{
						Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT)
								.show();
						// Binding runs only inside the registration success callback.
						if (isBind)
						{
							UserHelp.BindOauth(context, web, webname, uuid,
									new UserHelp.BindOauthSuccess()
									{

										@Override
										public void onBindOauthSuccess(
												boolean status)
										{
											if (status)
											{
												Toast.makeText(context, "绑定成功！",
														Toast.LENGTH_SHORT)
														.show();
											}
											else
											{
												Toast.makeText(context,
														"绑定失败！",
														Toast.LENGTH_SHORT)
														.show();
											}
											// Result 1 is set whether the bind worked or not, so
											// the outcome appears only in the toast.
											setResult(1);
											((Register_Activity) context)
													.finish();
										}

									});
						}
						else
						{
							// Without binding, registration success alone finishes the screen with
							// result 1.
							setResult(1);
							((Register_Activity) context).finish();
						}
					}

				});
	}
}
