/*
 * Shows goods two per list row, pairing items 2p and 2p+1 for row p. The constructor builds image
 * options used only by this adapter. getView takes the row's ViewHoder from the view tag or
 * inflates item_mostrebate and caches the children of both halves. Each bind sets the title, price
 * and picture for both halves. It also gives each half a click handler that opens TbRegWebActivity
 * with that goods item's URL.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.TbRegWebActivity;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.GoodsJYH;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class HomePageListAdapter extends BaseAdapterEx<GoodsJYH> {
    private LayoutInflater mInflater;
    private int count;
    private final DisplayImageOptions imageOptionsNoGoods;
    private Context context;

    public HomePageListAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        count = 0;
        // Pictures are cached in memory and on disk, and nothing_icon shows in the image view
        // until the picture arrives.
        imageOptionsNoGoods =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.nothing_icon).build();
        this.context = context;
    }

    /**
     * The count uses integer division, which rounds down. 6 goods give 3 rows. 5 goods give 2
     * rows, which cover indexes 0 to 3, so the fifth item gets no row.
     */
    @Override
    public int getCount() {
        // each row shows two goods
        return mList == null ? 0 : mList.size() / 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // For row 2, the left item is at index 4 and the right item at index 5.
        GoodsJYH leftG = mList.get(position * 2);
        GoodsJYH rightG = mList.get(position * 2 + 1);
        ViewHoder viewHoder = null;
        // A recycled row carries its holder as a tag, so the child lookups run only once per
        // inflated row.
        if (convertView != null) {
            viewHoder = (ViewHoder) convertView.getTag();
        } else {
            viewHoder = new ViewHoder();
            convertView = mInflater.inflate(R.layout.item_mostrebate, null);
            viewHoder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.left_item);
            viewHoder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.right_item);
            viewHoder.leftImg = (ImageView) convertView.findViewById(R.id.left_image);
            viewHoder.rightImg = (ImageView) convertView.findViewById(R.id.right_image);
            viewHoder.leftTitle = (TextView) convertView.findViewById(R.id.left_title);
            viewHoder.rightTitle = (TextView) convertView.findViewById(R.id.right_title);
            viewHoder.leftPrice = (TextView) convertView.findViewById(R.id.left_price);
            viewHoder.rightPrice = (TextView) convertView.findViewById(R.id.right_price);
            viewHoder.leftRebateRate = (TextView) convertView.findViewById(R.id.left_rebate_rate);
            viewHoder.rightRebateRate = (TextView) convertView.findViewById(R.id.right_rebate_rate);
            convertView.setTag(viewHoder);
        }
        // Listeners are set on every bind because a recycled row may come from another position.
        // Each half opens the detail page of its own goods.
        viewHoder.leftLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The intent carries a page name, an isfromout flag set to true, and the goods URL
                // for the web page to load.
                Intent intent = new Intent(context, TbRegWebActivity.class);
                intent.putExtra("name", "商品详情");
                intent.putExtra("isfromout", true);
                intent.putExtra("url", leftG.getUrl());
                context.startActivity(intent);
            }
        });
        viewHoder.rightLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context, TbRegWebActivity.class);
                intent.putExtra("name", "商品详情");
                intent.putExtra("isfromout", true);
                intent.putExtra("url", rightG.getUrl());
                context.startActivity(intent);
            }
        });



        viewHoder.leftTitle.setText(leftG.getTitle());
        viewHoder.rightTitle.setText(rightG.getTitle());
        // Prices go through Double.toString, so 10 shows as 10.0 and 12.5 shows as 12.5.
        viewHoder.leftPrice.setText(Double.toString(leftG.getPrice()));
        viewHoder.rightPrice.setText(Double.toString(rightG.getPrice()));

        BitmapLoadConfig config = new BitmapLoadConfig(false, true);
        // Both images use the shared application loader but with this adapter's own options rather
        // than the application-wide ones.
        MyApplication.imageLoader.displayImage(leftG.getPic_url(), viewHoder.leftImg,
                imageOptionsNoGoods);
        MyApplication.imageLoader.displayImage(rightG.getPic_url(), viewHoder.rightImg,
                imageOptionsNoGoods);

        return convertView;
    }

    class ViewHoder {
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
        ImageView leftImg;
        ImageView rightImg;
        TextView leftTitle;
        TextView leftPrice;
        TextView leftRebateRate;
        TextView rightTitle;
        TextView rightPrice;
        TextView rightRebateRate;
    }
}
