/*
 * Two-choice dialog for one entry whose position is fixed at construction: one button reports a
 * delete and the other an add-to-collection through MyOnDelMsgListener, and either one closes the
 * dialog afterwards.
 */
package com.melnelor.client.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melnelor.client.R;

public class Dialog_delete_zuji extends Dialog {

	public interface MyOnDelMsgListener {
		void onDelMessage(int num);
		void onAddCollection(int num);
	}
	
	private int pos;
	
	private MyOnDelMsgListener listener;

	public Dialog_delete_zuji(Context context, int theme,int position, MyOnDelMsgListener listener) {
		super(context, theme);
		this.pos = position;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_zuji);

		LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		LinearLayout layout_delete = (LinearLayout) findViewById(R.id.layout_delete);
		// The back key and taps outside also close it, and those paths call neither callback.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view with id layout_cancel reports onDelMessage, while layout_delete below
				// reports onAddCollection.
				listener.onDelMessage(pos);
				dismiss();
			}
		});
		layout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAddCollection(pos);
				dismiss();
			}
		});
	}
}
