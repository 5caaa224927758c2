/*
 * Lists saved search strings, each row with a clear icon that deletes that entry from the local
 * database and from the in-memory list. When the list becomes empty, flag picks which host
 * activity is told: 1 calls showView on SearchList_Activity, 2 on TbRegWebActivity2, and any other
 * value notifies nobody. context must be an instance of the activity that matches flag.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.SearchList_Activity;
import com.melnelor.client.activity.TbRegWebActivity2;
import com.melnelor.client.model.SearchCollection;

import java.util.List;

public class MysearchcollAdapter extends BaseAdapter{

	private Context context;
	private int layout;
	private List<SearchCollection> data;
	/**
	 * Chooses which activity the empty-list callback casts context to; see the click handler.
	 */
	private int flag;
	
	public MysearchcollAdapter(Context context ,int layout,List<SearchCollection> data,int flag) {
		this.context =context;
		this.layout =layout;
		this.data =data;
		this.flag = flag;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder mholder =null;
		if(convertView ==null){
			mholder =new MyHolder();
			LayoutInflater lf =LayoutInflater.from(context);
			convertView =lf.inflate(layout, null);
			mholder.holder_text =(TextView)convertView.findViewById(R.id.tv_search1);
			mholder.holder_img =(ImageView)convertView.findViewById(R.id.img_clear1);
			convertView.setTag(mholder);
		}else {
			mholder=(MyHolder)convertView.getTag();
		}
		mholder.holder_text.setText(data.get(position).getContent());
		// The listener is rebuilt on every bind, so it captures the position this view currently
		// shows.
		mholder.holder_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// quotes in the search text are doubled so they stay inside the SQL literal
				String sql = "content = '"+data.get(position).getContent().replace("'", "''")+"'";
				// Every saved row whose content equals this text is deleted, so duplicates go as
				// well.
				MyApplication.db.deleteByWhere(SearchCollection.class, sql);
				// The list entry is removed after the database delete. The empty check follows the
				// removal, so it sees the new size: deleting the last of one entry gives size 0.
				data.remove(position);
				notifyDataSetChanged();
				if(data.size()==0 && flag==1){
					((SearchList_Activity) context).showView();
				}else if(data.size()==0 && flag==2){
					((TbRegWebActivity2) context).showView();
				}
			}
		});
		return convertView;
	}
	
	private class MyHolder{
		public TextView holder_text;
		public ImageView holder_img;
	}
}
