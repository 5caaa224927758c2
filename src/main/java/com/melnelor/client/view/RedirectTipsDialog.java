/*
 * A dialog that fills dialog_reminder's three text views with the string ids in texts. It reports
 * a click on either button area to the listener as 0 or 1. Subclasses supply their own texts
 * through the protected constructor.
 */
package com.melnelor.client.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnelor.client.R;

/**
 * 未登录时的提示：CANCLE 先不登录（照常前往），LOGIN 前去登录。它不自行关闭，由监听者决定
 */
public class RedirectTipsDialog extends Dialog implements android.view.View.OnClickListener {

	public static final int CANCLE = 0;
	public static final int LOGIN = 1;
	private RedirectTipsDialogListener listener;
	/**
	 * Must hold at least three ids, for the tip, the left answer and the right answer; fewer
	 * throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	private final int[] texts;

	public RedirectTipsDialog(Context context, RedirectTipsDialogListener listener) {
		this(context, listener, R.string.redirect_tips, R.string.redirect_cancel, R.string.redirect_login);
	}

	/**
	 * texts: the tip, the left (0) and the right (1) answer
	 */
	protected RedirectTipsDialog(Context context, RedirectTipsDialogListener listener, int... texts) {
		super(context, R.style.dialog_style);
		this.listener = listener;
		this.texts = texts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reminder);
		((TextView) findViewById(R.id.tv_content)).setText(texts[0]);
		((TextView) findViewById(R.id.tv_left)).setText(texts[1]);
		((TextView) findViewById(R.id.tv_right)).setText(texts[2]);
		// Both areas share this dialog's onClick, which tells them apart by view id.
		findViewById(R.id.layout_cancel).setOnClickListener(this);
		findViewById(R.id.layout_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than layout_login reports CANCLE. The listener must be non-null, or the
		// click throws a NullPointerException.
		listener.onClick(v.getId() == R.id.layout_login ? LOGIN : CANCLE);
	}

	/**
	 * 对话框按钮点击的回调
	 */
	public interface RedirectTipsDialogListener {
		void onClick(int state);
	}
}
