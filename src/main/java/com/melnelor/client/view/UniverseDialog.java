/*
 * Two-button reminder dialog whose views are looked up in the constructor, so its text setters
 * work right after construction, before show. Taps are forwarded to UniverseDialogListener without
 * dismissing, leaving closing to the listener.
 */
package com.melnelor.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelor.client.R;

public class UniverseDialog  extends Dialog {

	private Context mContext;
	private UniverseDialogFactory.UniverseDialogListener mListener;
	TextView tv_content, tv_left, tv_right, title;

	public void setListener(UniverseDialogFactory.UniverseDialogListener listener) {
		this.mListener = listener;
	}
	public void setLeft(String leftString){
		tv_left.setText(leftString);
	}
	public void setRight(String rightString){
		tv_right.setText(rightString);
	}
	public void setContent(String contentString){
		tv_content.setText(contentString);
	}
	/**
	 * This String overload sets the reminder_title view rather than the window title that
	 * Dialog.setTitle sets.
	 */
	public void setTitle(String title){
		this.title.setText(title);
	}
	public UniverseDialog(Context context) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		setContentView(R.layout.dialog_reminder);
		tv_content=(TextView)findViewById(R.id.tv_content);
		tv_left=(TextView)findViewById(R.id.tv_left);
		tv_right=(TextView)findViewById(R.id.tv_right);
		title=(TextView)findViewById(R.id.reminder_title);
		tv_content.setTextSize(13);
		// These default labels stay until setLeft or setRight replace them.
		tv_left.setText("取消");
		tv_right.setText("确定");
		LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		LinearLayout sure = (LinearLayout) findViewById(R.id.layout_login);
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mListener must be set through setListener before either button is tapped, since
				// these handlers call it without a null check.
				mListener.onUniverseDialogLeft();
				
			}
		});
		sure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mListener.onUniverseDialogRight();
				
			}
		});
	}
}
