/*
 * AlertDialog showing category entries from the given list in a grid; a tap looks up the entry at
 * that position and reports its gid and gname to the listener. The adapter is created and filled
 * in onCreate, so the list must be ready before the dialog is first shown, and the dialog does not
 * close itself on a tap.
 */
package com.melnelor.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnelor.client.R;
import com.melnelor.client.adapter.RebateBuyDialogMenuAdapter;
import com.melnelor.client.model.RebateBuyCate;

import java.util.ArrayList;

public class RebateBuyGoodsMenuDialog extends AlertDialog {

	public static final int CANCLE = 0;
	public static final int LOGIN = 1;
	public View view;
	private RebateBuyCategoryMenuDialogListener listener;
	private Context context;
	private ArrayList<RebateBuyCate> list;
	private GridView gridView;
	private RebateBuyDialogMenuAdapter rebateBuyDialogMenuAdapter;

	public RebateBuyGoodsMenuDialog(Context context, RebateBuyCategoryMenuDialogListener listener,ArrayList<RebateBuyCate> data) {
		super(context);
		this.listener = listener;
		this.list = data;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_rebatebuy);
		rebateBuyDialogMenuAdapter = new RebateBuyDialogMenuAdapter(context);
		rebateBuyDialogMenuAdapter.appendToList(list);
		gridView = (GridView) findViewById(R.id.menu_gridview);
		gridView.setAdapter(rebateBuyDialogMenuAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes the constructor's list directly, which assumes the
				// adapter shows the entries in that same order with none added or dropped.
				listener.onMostMenuClick(list.get(position).getGid(),list.get(position).getGname());
			}
		});
	}

	public interface RebateBuyCategoryMenuDialogListener {
		void onMostMenuClick(String gid, String gname);
	}
}
