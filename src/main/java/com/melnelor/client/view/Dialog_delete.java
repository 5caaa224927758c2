/*
 * Confirmation dialog for deleting one entry: the position fixed at construction is passed back
 * through MyOnDelMsgListener when the delete area is tapped, while the cancel area just closes the
 * dialog.
 */
package com.melnelor.client.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melnelor.client.R;

public class Dialog_delete extends Dialog {

	public interface MyOnDelMsgListener {
		void onDelMessage(int num);
	}
	
	private int pos;
	
	private MyOnDelMsgListener listener;

	public Dialog_delete(Context context, int theme,int position, MyOnDelMsgListener listener) {
		super(context, theme);
		this.pos = position;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);

		LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		LinearLayout layout_delete = (LinearLayout) findViewById(R.id.layout_delete);
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the listener still sees the dialog open;
				// any way of closing other than this button reports nothing.
				listener.onDelMessage(pos);
				dismiss();
			}
		});
	}
}
