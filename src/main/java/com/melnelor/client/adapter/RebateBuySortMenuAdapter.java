/*
 * Shows the title of each RebateSort in the inherited mList as one row of the
 * item_menu_rebatebuy_1 layout for the rebate-buy sort menu.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.RebateSort;

public class RebateBuySortMenuAdapter extends BaseAdapterEx<RebateSort> {
    private LayoutInflater mInflater;
    private Context context;

    public RebateBuySortMenuAdapter(Context context) {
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
        View view = mInflater.inflate(R.layout.item_menu_rebatebuy_1, null);
        ((TextView) view.findViewById(R.id.item_text)).setText(mList.get(position).getTitle());
        // An empty title gets the shape_menu background, while other rows keep the layout's own
        // background. The title must not be null, because equals is called on it.
        if (mList.get(position).getTitle().equals(""))
            ((TextView) view.findViewById(R.id.item_text)).setBackgroundResource(R.drawable.shape_menu);
        return view;
    }

}
