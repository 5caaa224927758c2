/*
 * Binds exchange goods to a grid, one item per cell, using the item_convert layout. getView takes
 * the cell's ViewHoder from the view tag when the grid passes back a recycled view. Otherwise it
 * inflates the layout and caches the child views in a new holder. Each bind writes the title,
 * point value and stock, then rewrites the picture URL through TBKURLUtil and hands it to the
 * shared application image loader.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.ExchangeGoods;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.view.AutoSqureImageView;

public class ConvertGridViewAdapter extends BaseAdapterEx<ExchangeGoods> {
    private LayoutInflater mInflater;
    private Context context;

    public ConvertGridViewAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Each goods item in the inherited list gets one grid cell.
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeGoods g = mList.get(position);
        ViewHoder viewHoder = null;
        // A recycled view already carries its holder as a tag, so the findViewById lookups run
        // only once per inflated cell.
        if (convertView != null) {
            viewHoder = (ViewHoder) convertView.getTag();
        } else {
            viewHoder = new ViewHoder();
            convertView = mInflater.inflate(R.layout.item_convert, null);
            viewHoder.layout = (RelativeLayout) convertView.findViewById(R.id.item);
            viewHoder.img = (AutoSqureImageView) convertView.findViewById(R.id.image);
            viewHoder.title = (TextView) convertView.findViewById(R.id.title);
            viewHoder.price = (TextView) convertView.findViewById(R.id.price);
            viewHoder.rebateRate = (TextView) convertView.findViewById(R.id.rebate_rate);
            convertView.setTag(viewHoder);
        }
        // The title is trimmed, so leading and trailing spaces from the data are not shown.
        viewHoder.title.setText(g.getTitle().trim());
        viewHoder.price.setText(g.getPoint());
        // Stock is shown inside the 剩…件 wording, so an item with 3 in stock reads 剩3件.
        viewHoder.rebateRate.setText("剩" + g.getIn_stock() + "件");

        String imgUrl = g.getPic_url();
        // The raw picture URL is combined with the normal picture strategy to build the URL that
        // the loader actually fetches.
        imgUrl =
                TBKURLUtil.Url.generateTaobaoImageUrl(imgUrl, TBKURLUtil.getNormalPicStratege(false));
        MyApplication.imageLoader.displayImage(imgUrl, viewHoder.img,
                MyApplication.imageOptionsNoGoods);
        return convertView;
    }

    class ViewHoder {
        RelativeLayout layout;
        AutoSqureImageView img;
        TextView title;
        TextView price;
        TextView rebateRate;
    }
}
