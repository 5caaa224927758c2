/*
 * Lists exchange menu names and reports taps, by position, to the listener given to the
 * constructor. getView inflates a new item view on every call instead of reusing convertView, then
 * sets the name text. It also attaches a MyListener that stores the row's position and forwards it
 * to the listener when the text is tapped.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.ExchangeMenu;

public class ExchangeMenuAdapter extends BaseAdapterEx<ExchangeMenu> {
    private LayoutInflater mInflater;
    private OnExchangeMenuClickListener listener;
    private Context mContext;

    public ExchangeMenuAdapter(Context context, OnExchangeMenuClickListener listener) {
        this.mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    public interface OnExchangeMenuClickListener {
        void onExchangeMenuClick(int position);
    }

    public int getCount() {
        // A null list counts as empty, so no row is requested before data is set.
        return mList == null ? 0 : mList.size();
    };

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_exchange_menu, null);

        TextView tv = (TextView) view.findViewById(R.id.menu_item);
        tv.setText(mList.get(position).getName());
        // The position is stored when the row is bound, so each tap reports the row it was drawn
        // for.
        tv.setOnClickListener(new MyListener(position));

        return view;
    };

    public class MyListener implements View.OnClickListener {
        private int pos;

        public MyListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            listener.onExchangeMenuClick(pos);
        }

    }
}
