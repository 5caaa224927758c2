/*
 * Dialog asking for a phone number: it builds its views in onCreate, checks the entered number
 * when the confirm area is tapped, and reports either a cancel or the cleaned number to the
 * listener given at construction. The dialog does not dismiss itself, so the listener decides when
 * it closes.
 */
package com.melnelor.client.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melnelor.client.R;
import com.melnelor.client.util.StringMatch;
import com.melnelor.client.util.StringUtil;

public class ConvertDialog extends Dialog implements android.view.View.OnClickListener {

	public static final int CANCLE = 0;
	public static final int LOGIN = 1;
	public View view;
	private RedirectTipsDialogListener listener;
	private Context mContext;
	private EditText editText;

	public ConvertDialog(Context context, RedirectTipsDialogListener listener) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_convert);
		editText = (EditText) findViewById(R.id.ed_phone);
		StringUtil.fillTelSpeace(editText);
		findViewById(R.id.layout_cancel).setOnClickListener(this);
		findViewById(R.id.layout_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_cancel:
			// Cancel reports an empty string as the phone, so the listener must branch on status
			// rather than on the text.
			listener.onClick(CANCLE,"");
			break;
		case R.id.layout_login:
			// Spaces are stripped both before checking and before reporting, so a value typed as
			// "12 34" is checked and passed on as "1234"; a value that fails the check only shows
			// a toast.
			if (checkData(editText.getText().toString().replace(" ", "")))
				listener.onClick(LOGIN,editText.getText().toString().replace(" ", ""));
			break;
		}
	}

	/**
	 * Returns true only when StringMatch.isPhone accepts the text; an empty value and a rejected
	 * value each show their own toast and return false.
	 */
	private boolean checkData(String phone) {
		boolean result = false;
		if (phone == null || phone.equals("")) {
			Toast.makeText(mContext, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (StringMatch.isPhone(phone)) {
			result = true;
		} else {
			Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * 对话框按钮点击的回调
	 */
	public interface RedirectTipsDialogListener {
		void onClick(int status, String phone);
	}
}
