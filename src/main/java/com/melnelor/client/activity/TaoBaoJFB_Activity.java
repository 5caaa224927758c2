/*
 * Shows two counts handed over in the launching Intent and lets the user ask for a withdrawal
 * through a full-screen popup form. onCreate reads the extras, initView fills the labels and
 * builds the loading dialog, and initPopupWindow builds the form, so both must run before any
 * click or key handler touches load_dialog or popupWindow. Tapping layout_post either opens one of
 * two reminder dialogs or shows the popup and dims the window. A valid submit posts the request
 * through WithdrawMethod, whose callbacks close the dialogs again. setMyWindows dims the window
 * while the popup is open, and setWindows undoes it.
 */
package com.melnelor.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.AESEncript;
import com.melnelor.client.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaoBaoJFB_Activity extends BaseActivity implements OnClickListener, OnFocusChangeListener {

	private TextView tv_jfb, tv_daifanli, tv_title;
	private ImageView img_back;
	private PopupWindow popupWindow;
	private LinearLayout layout_post;
	private Dialog load_dialog;
	private Dialog_Alipay dialog_alipay;
	private Dialog_JFB dialog_JFB;

	/**
	 * Kept as the raw extra string; the click handlers parse it with Integer.parseInt, so it is
	 * expected to hold a decimal integer.
	 */
	private String jifen = "";
	private String jifen_to = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobaojfb_activity);
		// Read before initView and initPopupWindow because both write jifen into their labels.
		jifen = getIntent().getStringExtra("jifen");
		jifen_to = getIntent().getStringExtra("jifen_to");
		initView();
		initPopupWindow();
	}

	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_cash, null);
		// Sized to the full screen width and match-parent height so the form covers the activity;
		// ADJUST_RESIZE lets it shrink when the keyboard opens.
		popupWindow = new PopupWindow(view, MyApplication.screenWidth, LayoutParams.MATCH_PARENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final EditText ed_count = (EditText) view.findViewById(R.id.ed_count);
		final EditText ed_pwd = (EditText) view.findViewById(R.id.ed_pwd);
		final TextView tv_num = (TextView) view.findViewById(R.id.alipay_num);
		TextView tv_count = (TextView) view.findViewById(R.id.alipay_count);
		// The account label is set once here, so binding an account later is not shown until the
		// popup is built again.
		if(TextUtils.isEmpty(MyApplication.sp.getAlipay())){
			tv_num.setText("未绑定支付宝");
		}else{
			tv_num.setText(MyApplication.sp.getAlipay());
		}
		tv_count.setText(jifen + "个");
		
		// The empty area, the cancel row and the back key all close the popup the same way and
		// call setWindows to undo the dimming from setMyWindows.
		view.findViewById(R.id.empty_dismiss).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				setWindows();
			}
		});
		ed_count.setOnFocusChangeListener(this);
		ed_pwd.setOnFocusChangeListener(this);
		LinearLayout layout_cancel = (LinearLayout) view.findViewById(R.id.layout_cancel);
		LinearLayout layout_cash = (LinearLayout) view.findViewById(R.id.layout_cash);
		layout_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				setWindows();
			}
		});
		layout_cash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String count = ed_count.getText().toString();
				String pwd = ed_pwd.getText().toString();
				int amount = -1; // -1 when count is no int: refused below as no multiple of 100
				// If count fails to parse, the exception skips the jifen parse too, so totalJifen
				// stays 0. Example: count "250" is refused since 250 % 100 = 50; count "300" with
				// jifen "250" is refused as too large; count "200" with jifen "250" is sent.
				int totalJifen = 0;
				try {
					amount = Integer.parseInt(count);
					totalJifen = Integer.parseInt(jifen);
				} catch (NumberFormatException e) {
				}
				// Blank fields are checked first, so an empty count gets the blank-field message
				// rather than the multiple-of-100 one.
				if (TextUtils.isEmpty(count) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(TaoBaoJFB_Activity.this, "有空选项，请检查！", Toast.LENGTH_SHORT).show();
				} else if (amount % 100 != 0) {
					Toast.makeText(TaoBaoJFB_Activity.this, "提现数量必须是100的整数倍！", Toast.LENGTH_SHORT).show();
				} else if (amount>totalJifen) {
					Toast.makeText(TaoBaoJFB_Activity.this, "提现数量不能大于可提现数量！", Toast.LENGTH_SHORT).show();
				}else {
					// The popup stays on screen while the request runs; only the success callback
					// dismisses it.
					WithdrawMethod(count, "2",ed_pwd.getText().toString());
					setWindows();
				}
			}
		});
	}

	/**
	 * Builds the form fields, posts them, and shows load_dialog until a callback arrives. The
	 * password is AES-encrypted and hex-encoded; if encryption throws, the password key is left
	 * out and the request is still sent.
	 */
	private void WithdrawMethod(String money, String type,String pwd) {
		load_dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", MyApplication.sp.getEmail());
		try {
			map.put("password", AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(pwd)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("money", money);
		map.put("type", type);
		map.put("ver", "2.0");
		Log.i("Volley", Volley.NETSTATE + "");
		// On success the server's "info" text is shown as a toast. A JSONException is caught, and
		// the loading dialog, the popup and the window dimming are still cleared.
		FRequestUtil.post("", "https://www.rebate-shop.example/MobileApi/userExtract", map, new Listener<String>() {
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					String info = jsonObject.getString("info");
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				load_dialog.dismiss();
				popupWindow.dismiss();
				setWindows();
			}
		}, new ErrorListener() {
			// The error path only closes the loading dialog, so the popup and the typed values
			// stay for another try.
			public void onErrorResponse(VolleyError error) {
				Log.i("Volley", Volley.NETSTATE + "error");
				load_dialog.dismiss();
			}
		}, 1);
	}

	/**
	 * Either field forces the soft keyboard open when it gains focus; losing focus does nothing
	 * here.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.ed_count:
			if (hasFocus) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			break;
		case R.id.ed_pwd:
			if (hasFocus) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			break;
		}
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_left);
		tv_title.setText("淘宝集分宝");
		tv_jfb = (TextView) findViewById(R.id.tv_jfb);
		tv_jfb.setText(jifen + "个");
		tv_daifanli = (TextView) findViewById(R.id.tv_daifanli);
		tv_daifanli.setText(jifen_to + "个");
		layout_post = (LinearLayout) findViewById(R.id.layout_post);
		layout_post.setOnClickListener(this);
		load_dialog = LoadDialog.createLoadingDialog(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.layout_post:
			// The checks run in order: an account value that is empty or the literal "null" opens
			// Dialog_Alipay; otherwise a balance under 100 (for example jifen "80") opens
			// Dialog_JFB; otherwise the form is shown.
			if(MyApplication.sp.getAlipay().equals("")||MyApplication.sp.getAlipay().equals("null")){
				dialog_alipay = new Dialog_Alipay(this, R.style.dialog_style);
				dialog_alipay.setCanceledOnTouchOutside(true);
				dialog_alipay.show();
			}else if(Integer.parseInt(jifen)<100){
				dialog_JFB = new Dialog_JFB(this, R.style.dialog_style);
				dialog_JFB.setCanceledOnTouchOutside(true);
				dialog_JFB.show();
			}else {
				// Focusable so the popup's EditTexts can take keyboard input; it is anchored at
				// the top-left corner with zero offset.
				popupWindow.setFocusable(true);
				popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
				setMyWindows();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open popup instead of the activity, and the event is consumed in both
		// cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				setWindows();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lowers window alpha to 0.8 and dimAmount to 0.3 while the popup is open.
	 */
	public void setMyWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Restores alpha and dimAmount to 1 after any path that closes the popup.
	 */
	public void setWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Reminder shown when no account is bound. Its buttons dismiss through the outer dialog_alipay
	 * field, which onClick assigns before calling show, so it refers to this instance. The confirm
	 * button then opens UpdateBankCard_Activity.
	 */
	private class Dialog_Alipay extends Dialog {
		public Dialog_Alipay(Context context, int theme) {
			super(context, theme);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_reminder);
			TextView tv_content = (TextView) findViewById(R.id.tv_content);
			TextView tv_left = (TextView) findViewById(R.id.tv_left);
			TextView tv_right = (TextView) findViewById(R.id.tv_right);
			tv_content.setText("您还没有绑定支付宝！");
			tv_left.setText("取消");
			tv_right.setText("去绑定");
			LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
			LinearLayout sure = (LinearLayout) findViewById(R.id.layout_login);
			layout_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_alipay.dismiss();
				}
			});
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_alipay.dismiss();
					Intent intent = new Intent(TaoBaoJFB_Activity.this, UpdateBankCard_Activity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Low-balance reminder on the same dialog_reminder layout; both buttons only dismiss it
	 * through dialog_JFB.
	 */
	private class Dialog_JFB extends Dialog {
		public Dialog_JFB(Context context, int theme) {
			super(context, theme);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_reminder);
			TextView tv_content = (TextView) findViewById(R.id.tv_content);
			TextView tv_left = (TextView) findViewById(R.id.tv_left);
			TextView tv_right = (TextView) findViewById(R.id.tv_right);
			tv_content.setText("您的集分宝不足100，无法提现！");
			tv_left.setText("取消");
			tv_right.setText("确定");
			LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
			LinearLayout sure = (LinearLayout) findViewById(R.id.layout_login);
			layout_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_JFB.dismiss();
				}
			});
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_JFB.dismiss();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to MobclickAgent so the analytics session for this screen starts
		// and stops with it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
