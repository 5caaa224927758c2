/*
 * Fills list rows from GoodsJYH items held in the inherited mList. It inflates zuji_item only when
 * no recycled row is offered, and keeps the row's child views in a ViewHoder stored as the row's
 * tag. Each bind writes the date, title and price. It shows the old price and middle_line only for
 * a usable old price, and loads a small image through the application-wide image loader. It then
 * picks the rebate caption and amount from the tejie flag, the commission rate and the goodkey
 * prefix.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.util.TBKURLUtil;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class ZujiAdapter extends BaseAdapterEx<GoodsJYH> {
	private LayoutInflater mInflater;
	private Context context;

	public ZujiAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder = null;
		// position comes from the list view and stays below getCount, which is mList's size.
		GoodsJYH goods = mList.get(position);
		if (convertView != null) {
			// Only rows inflated below reach here, and each got its holder from setTag, so the
			// cast holds.
			viewHoder = (ViewHoder) convertView.getTag();

		} else {
			viewHoder = new ViewHoder();
			convertView = mInflater.inflate(R.layout.zuji_item, null);
			viewHoder.title = (TextView) convertView.findViewById(R.id.zuji_title);
			viewHoder.new_price = (TextView) convertView.findViewById(R.id.zuji_new_price);
			viewHoder.old_price = (TextView) convertView.findViewById(R.id.zuji_old_price);
			viewHoder.rebate = (TextView) convertView.findViewById(R.id.zuji_rate);
			viewHoder.date = (TextView) convertView.findViewById(R.id.zuji_date);
			viewHoder.middle_line = (TextView) convertView.findViewById(R.id.middle_line);
			viewHoder.rebate_tip = (TextView) convertView.findViewById(R.id.tv_rebate_tip);
			viewHoder.ll_commission_rate = (LinearLayout) convertView.findViewById(R.id.ll_commission_rate);
			viewHoder.pic = (ImageView) convertView.findViewById(R.id.zuji_img);
			convertView.setTag(viewHoder);
		}

		viewHoder.date.setText(goods.getDate() + "浏览" );
		viewHoder.title.setText(goods.getTitle());
		viewHoder.new_price.setText(goods.getPrice() + "");
		// getPrice_old must be non-null. An empty or "0" value hides the old price with INVISIBLE,
		// which keeps its space in the row, while "39.9" shows as "￥39.9".
		if (! goods.getPrice_old().equals("") && ! goods.getPrice_old().equals("0")) {
			viewHoder.old_price.setText("￥" + goods.getPrice_old());
			// recycled rows may have been hidden for an item without an old price
			viewHoder.old_price.setVisibility(View.VISIBLE);
			viewHoder.middle_line.setVisibility(View.VISIBLE);
		} else {
			viewHoder.old_price.setVisibility(View.INVISIBLE);
			viewHoder.middle_line.setVisibility(View.INVISIBLE);
		}
		BitmapLoadConfig config = new BitmapLoadConfig(false, true);
		MyApplication.imageLoader.displayImage(TBKURLUtil.Url.generateTaobaoImageUrl(goods.getPic_url() ,TBKURLUtil.Url.TAOBAO_IMAGE_URL_SIZE_SMALL), viewHoder.pic ,MyApplication .imageOptionsNoGoods);
		// The null test runs first so the equals calls never run on null; null, "0" or "" all fall
		// to the no-rebate branch below.
		if (goods.getCommission_rate() != null && ! goods.getCommission_rate().equals("0") && ! goods.getCommission_rate().equals("")) {
			if(goods.getTejie() == 1){
				viewHoder.rebate_tip.setText("购买后赠送");
				viewHoder.rebate.setText("100集分宝");
			}else{
				// The goodkey prefix picks the unit. "1000_12" with rate "50" gives "50集分宝" under
				// 实返, and "999_" or "0_" give 集分宝 under the 购买后最高返 caption. Any other key, such as
				// "88" with rate "5", gives "5%".
				if(goods.getGoodkey().startsWith("1000_")){
					viewHoder.rebate_tip.setText("实返");
					viewHoder.rebate.setText(goods.getCommission_rate() + "集分宝");
				}else if(goods.getGoodkey().startsWith("999_") || goods.getGoodkey().startsWith("0_")){
					viewHoder.rebate_tip.setText("购买后最高返");
					viewHoder.rebate.setText(goods.getCommission_rate() + "集分宝");
				}else{
					viewHoder.rebate_tip.setText("购买后最高返");
					viewHoder.rebate.setText(goods.getCommission_rate() + "%");
				}
			}
		} else {
			viewHoder.rebate_tip.setText("无返利");
			// Cleared so a recycled row never keeps an earlier item's amount.
			viewHoder.rebate.setText("");
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	class ViewHoder {
		TextView title;
		TextView new_price;
		TextView old_price;
		TextView middle_line;
		TextView rebate;
		TextView date;
		TextView rebate_tip;
		LinearLayout ll_commission_rate;
		ImageView pic;
	}
}
