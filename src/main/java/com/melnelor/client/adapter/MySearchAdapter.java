/*
 * Binds a list of string maps into rows with two text views. The map keys come from from[0] and
 * from[1], and the view ids within layout come from to[0] and to[1]. The second value is wrapped
 * as "about N items". getItem and getItemId return null and 0 for every position.
 */
package com.melnelor.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MySearchAdapter extends BaseAdapter{

	private List<HashMap<String, String>> data;
	private Context context ;
	private String[] from;
	private int[] to;
	private int layout;
	/**
	 * Only the first two entries of from and to are read, so each array needs at least two.
	 */
	public MySearchAdapter(Context context ,List<HashMap<String, String>> data,int layout,String[] from,int[] to) {
		this.context =context;
		this.data =data;
		this.layout =layout;
		this.from =from;
		this.to =to;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder mholder =null;
		// The holder is created once per inflated view and found again through the tag when the
		// view is recycled.
		if(convertView ==null){
			mholder =new MyHolder();
			LayoutInflater lf =LayoutInflater.from(context);
			convertView =lf.inflate(layout, null);
            mholder.tv_content =(TextView)convertView.findViewById(to[0]);
            mholder.tv_count =(TextView)convertView.findViewById(to[1]);
            convertView.setTag(mholder);
		}else {
			mholder =(MyHolder)convertView.getTag();
		}
		mholder.tv_content.setText(data.get(position).get(from[0]));
		mholder.tv_count.setText("约"+data.get(position).get(from[1])+"个宝贝");
		return convertView;
	}
	
	private class MyHolder{
		public TextView tv_content,tv_count;
	}
}
