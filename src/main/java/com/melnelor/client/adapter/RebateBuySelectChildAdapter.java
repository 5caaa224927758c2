/*
 * Shows child categories from the inherited mList, alternating between two row layouts by position
 * and highlighting each entry whose mid equals its own gid.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.RebateBuyCate;

public class RebateBuySelectChildAdapter extends BaseAdapterEx<RebateBuyCate> {
    private LayoutInflater mInflater;
    private Context context;
    public RebateBuySelectChildAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Even positions use item_rebatebuy_cate_child and odd positions use
        // item_rebatebuy_cate_child1. Both layouts must contain a cate_text view, which receives
        // the gname.
        if(position % 2 == 0)
        {
            view = mInflater.inflate(R.layout.item_rebatebuy_cate_child, null);
            ((TextView)view.findViewById(R.id.cate_text)).setText(mList.get(position).getGname());
        }
        else
        {
            view = mInflater.inflate(R.layout.item_rebatebuy_cate_child1, null);
            ((TextView)view.findViewById(R.id.cate_text)).setText(mList.get(position).getGname());
        }
        // An entry counts as selected when its mid equals its gid, and a null mid counts as not
        // selected. Unselected rows keep the layout's background because each row is inflated
        // fresh.
        if (mList.get(position).getMid() != null && mList.get(position).getMid().equals(mList.get(position).getGid())) {
            view.findViewById(R.id.cate_text).setBackgroundResource(R.drawable.shape_cate_text_clicked);
        }

        return view;
    }

}
