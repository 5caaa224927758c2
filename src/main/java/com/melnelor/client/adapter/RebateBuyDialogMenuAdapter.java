/*
 * Shows the gname of each RebateBuyCate in the inherited mList as one text row of the rebate-buy
 * dialog menu.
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

public class RebateBuyDialogMenuAdapter extends BaseAdapterEx<RebateBuyCate> {
    private Context context;
    private LayoutInflater mInflater;

    public RebateBuyDialogMenuAdapter(Context context) {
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
        // A new row is inflated on every call and convertView is not reused, so no holder is kept.
        View view = mInflater.inflate(R.layout.item_menu_rebatebuy, null);
        ((TextView) view.findViewById(R.id.item_text)).setText(mList.get(position).getGname());
        // An empty gname gets the shape_menu background, while other rows keep the layout's own
        // background. gname must not be null, because equals is called on it.
        if (mList.get(position).getGname().equals(""))
            ((TextView) view.findViewById(R.id.item_text)).setBackgroundResource(R.drawable.shape_menu);
        return view;
    }

}
