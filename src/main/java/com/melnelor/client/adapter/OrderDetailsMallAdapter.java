/*
 * Binds a list of mall order records to rows of the mall_order_item layout. Inflated rows are
 * reused through a ViewHolder stored as each row's tag. The list passed to the constructor is kept
 * by reference and read on every call, so the row count and row contents follow whatever that list
 * holds when the list view next asks. For each row, getView first picks the status label, rebate
 * text and colors from the record's status code. It then fills in the order number, amount,
 * tracking time and picture.
 */
package com.melnelor.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.OrderDetailMall;

import java.util.ArrayList;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

@SuppressLint("ResourceAsColor")
public class OrderDetailsMallAdapter extends BaseAdapterEx<OrderDetailMall> {
    /**
     * Backing list read by getCount and getView. It is stored as given, not copied, and must not
     * be null because getCount calls size() on it.
     */
    private ArrayList<OrderDetailMall> data;
    private Context context;

    public OrderDetailsMallAdapter(Context context, ArrayList<OrderDetailMall> data) {
        this.context = context;
        this.data = data;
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
        // A null convertView means the list has no recycled row to offer, so the layout is
        // inflated, its seven child views are looked up once, and they are cached in a new holder.
        // A recycled row reuses the holder from its tag and skips findViewById.
        if (convertView == null) {
            viewHoder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mall_order_item, null);
            viewHoder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            viewHoder.order_money = (TextView) convertView.findViewById(R.id.order_money);
            viewHoder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHoder.tv_fanli = (TextView) convertView.findViewById(R.id.tv_fanli);
            viewHoder.order_time = (TextView) convertView.findViewById(R.id.order_time);
            viewHoder.order_img = (ImageView) convertView.findViewById(R.id.order_img);
            viewHoder.order_fanli = (TextView) convertView.findViewById(R.id.order_fanli);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHolder) convertView.getTag();
        }

        // Status is compared as a string. "2" shows the pending-rebate label and amount in the
        // boot color. "1" shows the paid-rebate label and amount in the update_unclicked color.
        // "0" shows the invalid-order text and blanks the amount. Any other value, including null,
        // leaves the texts and colors the recycled row already had.
        String status = data.get(position).getStatus();
        if ("2".equals(status)) {
            viewHoder.tv_status.setText("待返利");
            viewHoder.tv_status.setTextColor(context.getResources().getColor(R.color.boot));
            viewHoder.tv_fanli.setText(data.get(position).getOrder_fanli());
            viewHoder.tv_fanli.setTextColor(context.getResources().getColor(R.color.boot));
            viewHoder.order_fanli.setText("待返利：");
        } else if ("1".equals(status)) {
            viewHoder.tv_status.setText("已返利");
            viewHoder.tv_status.setTextColor(context.getResources().getColor(R.color.update_unclicked));
            viewHoder.tv_fanli.setText(data.get(position).getOrder_fanli());
            viewHoder.order_fanli.setText("已返利：");
            viewHoder.tv_fanli.setTextColor(context.getResources().getColor(R.color.update_unclicked));
        } else if ("0".equals(status)) {
            viewHoder.tv_status.setText("订单失效");
            viewHoder.tv_status.setTextColor(context.getResources().getColor(R.color.re_cate_sort_text));
            viewHoder.order_fanli.setText("订单已失效");
            viewHoder.tv_fanli.setText("");
        }

        // Fixed labels prefix the order number, amount and tracking time. The date and time parts
        // are joined with a single space.
        viewHoder.tv_order_num.setText("订单号：" + data.get(position).getOrder_num());
        viewHoder.order_money.setText("订单金额：" + data.get(position).getOrder_money());
        viewHoder.order_time.setText("跟单时间：" + data.get(position).getOrder_date() + " "
                + data.get(position).getOrder_time());

        // A null or empty URL cancels any load still pending for this recycled ImageView and
        // clears its drawable, so a picture requested for an earlier row is not shown here. A
        // non-empty URL is loaded through the shared image loader with the no-goods display
        // options.
        String imgurl = data.get(position).getImgurl();
        BitmapLoadConfig config = new BitmapLoadConfig(false, true);
        if (!TextUtils.isEmpty(imgurl))
            MyApplication.imageLoader.displayImage(imgurl, viewHoder.order_img,
                    MyApplication.imageOptionsNoGoods);
        else {
            MyApplication.imageLoader.cancelDisplayTask(viewHoder.order_img);
            viewHoder.order_img.setImageDrawable(null);
        }

        return convertView;
    }


    /**
     * Caches one row's child views so recycled rows skip the lookups. It is created once per
     * inflated row and stored as that row's tag.
     */
    private class ViewHolder {
        TextView tv_order_num;
        TextView order_money;
        TextView tv_status;
        TextView tv_fanli;
        TextView order_time;
        ImageView order_img;
        TextView order_fanli;
    }
}
