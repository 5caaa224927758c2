package com.melnelor.client.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnelor.client.R;

/**
 * A tip with two answers: CLOSE ("知道了") or NEVER ("不再提示"). It never dismisses itself; the
 * listener decides.
 */
public class DialogTipsDialog extends Dialog implements android.view.View.OnClickListener {

	public static final int CLOSE = 0;
	public static final int NEVER = 1;
	private RedirectTipsDialogListener listener;

	public DialogTipsDialog(Context context, RedirectTipsDialogListener listener) {
		super(context, R.style.dialog_style);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reminder);
		((TextView) findViewById(R.id.tv_content)).setText(R.string.tips_trip);
		((TextView) findViewById(R.id.tv_left)).setText(R.string.tips_close);
		((TextView) findViewById(R.id.tv_right)).setText(R.string.tips_never);
		findViewById(R.id.layout_cancel).setOnClickListener(this);
		findViewById(R.id.layout_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v.getId() == R.id.layout_login ? NEVER : CLOSE);
	}

	/**
	 * 对话框按钮点击的回调
	 */
	public interface RedirectTipsDialogListener {
		void onClick(int state);
	}
}
