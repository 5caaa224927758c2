/*
 * AlertDialog presenting ten menu items from menu_mostrebate; a tap on any item is turned into its
 * index and passed to the listener given at construction. The dialog does not dismiss itself, so
 * the listener controls closing.
 */
package com.melnelor.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melnelor.client.AppConfig;
import com.melnelor.client.R;

public class MostRebateCategoryMenuDialog extends AlertDialog implements android.view.View.OnClickListener {

	public static final int CANCLE = 0;
	public static final int LOGIN = 1;
	public View view;
	private MostRebateCategoryMenuDialogListener listener;
	private String[] item = AppConfig.JYHCNA;

	public MostRebateCategoryMenuDialog(Context context, MostRebateCategoryMenuDialogListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_mostrebate);
		// Ids item0 through item9 must all exist in the layout, since a null from findViewById
		// here would fail on setOnClickListener.
		findViewById(R.id.most_menu_item0).setOnClickListener(this);
		findViewById(R.id.most_menu_item1).setOnClickListener(this);
		findViewById(R.id.most_menu_item2).setOnClickListener(this);
		findViewById(R.id.most_menu_item3).setOnClickListener(this);
		findViewById(R.id.most_menu_item4).setOnClickListener(this);
		findViewById(R.id.most_menu_item5).setOnClickListener(this);
		findViewById(R.id.most_menu_item6).setOnClickListener(this);
		findViewById(R.id.most_menu_item7).setOnClickListener(this);
		findViewById(R.id.most_menu_item8).setOnClickListener(this);
		findViewById(R.id.most_menu_item9).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// falls through on purpose: item N ends up with position N
		int position = 10;
		boolean isItemClicked = true;
		// Worked example: item3 runs the decrements of cases 3 through 9, seven in all, so 10 - 7
		// = 3, and item9 runs one, giving 9. A new item10 would need its case after item9's, with
		// the start raised to 11.
		switch (v.getId()) {
		case R.id.most_menu_item0:
			position--;
		case R.id.most_menu_item1:
			position--;
		case R.id.most_menu_item2:
			position--;
		case R.id.most_menu_item3:
			position--;
		case R.id.most_menu_item4:
			position--;
		case R.id.most_menu_item5:
			position--;
		case R.id.most_menu_item6:
			position--;
		case R.id.most_menu_item7:
			position--;
		case R.id.most_menu_item8:
			position--;
		case R.id.most_menu_item9:
			position--;
			break;
		default:
			break;
		}
		if(isItemClicked)
		listener.onMostMenuClick(position);
	}

	public interface MostRebateCategoryMenuDialogListener {
		void onMostMenuClick(int position);
	}

}
