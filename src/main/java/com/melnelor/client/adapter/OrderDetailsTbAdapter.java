/*
 * Binds Taobao order records to rows of the taobao_order_item layout, recycling rows through a
 * ViewHolder held in each row's tag. For each position it shows the order number, money, date and
 * time, the description text, and a small product picture. The picture URL is built by TBKURLUtil
 * from the record's image address. The list given to the constructor is kept by reference and read
 * on every call. The inflater is obtained once there and reused for each new row.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.OrderDetailTb;
import com.melnelor.client.util.TBKURLUtil;
import com.melnelor.client.util.TextUtil;

import java.util.ArrayList;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class OrderDetailsTbAdapter extends BaseAdapterEx<OrderDetailTb> {
    private ArrayList<OrderDetailTb> data;
    private Context context;
    private LayoutInflater mInflater;

    public OrderDetailsTbAdapter(Context context, ArrayList<OrderDetailTb> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHoder = null;
        // A recycled row already carries its holder as its tag. Only a fresh row is inflated and
        // has its five child views looked up.
        if (convertView != null) {
            viewHoder = (ViewHolder) convertView.getTag();
        } else {
            viewHoder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.taobao_order_item, null);
            viewHoder.order_num = (TextView) convertView.findViewById(R.id.order_num);
            viewHoder.order_content = (TextView) convertView.findViewById(R.id.order_content);
            viewHoder.order_img = (ImageView) convertView.findViewById(R.id.order_imgurl);
            viewHoder.tb_money = (TextView) convertView.findViewById(R.id.tb_money);
            viewHoder.order_time = (TextView) convertView.findViewById(R.id.order_time);
            convertView.setTag(viewHoder);
        }
        viewHoder.order_num.setText("订单号：" + data.get(position).getOrder_num());
        viewHoder.tb_money.setText((data.get(position).getOrder_money()));
        viewHoder.order_time.setText(data.get(position).getOrder_date() + " "
                + data.get(position).getOrder_time());
        // Every plain space is stripped from the content before it goes through TextUtil.ToDBC.
        // The content must not be null, since replaceAll is called on it.
        String text = TextUtil.ToDBC(data.get(position).getContent().replaceAll(" ", ""));
        viewHoder.order_content.setText(text);
        //生成订单图片
        String imgurl = TBKURLUtil.Url.generateTaobaoImageUrl(data.get(position).getImgurl(),TBKURLUtil.Url.TAOBAO_IMAGE_URL_SIZE_SMALL);
        BitmapLoadConfig config = new BitmapLoadConfig(false, true);
        MyApplication.imageLoader.displayImage(imgurl, viewHoder.order_img,
                MyApplication.imageOptionsNoGoods);
        return convertView;
    }


    /**
     * Per-row cache of the five child views, created once per inflated row and kept as that row's
     * tag.
     */
    private class ViewHolder {
        TextView order_num;
        TextView order_content;
        ImageView order_img;
        TextView tb_money;
        TextView order_time;
    }
}
