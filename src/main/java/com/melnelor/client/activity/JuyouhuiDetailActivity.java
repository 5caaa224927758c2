/*
 * Shows what the list passed in at once, then asks the server for the full detail and redraws with
 * it, adding one bordered label per tag. The buy button stays disabled until the detail arrives,
 * because buying reads the rebate url from that detail.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.GoodsJYH;
import com.melnelor.client.model.GoodsJYHDetail;
import com.melnelor.client.model.Tag;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.BorderTextView;

/**
 * A Juyouhui goods ("goods", a GoodsJYH) in detail: what the intent brings is shown at once, and
 * getJYHGood fills in the rest with the goods' labels. "去购买" opens its rebate url.
 */
public class JuyouhuiDetailActivity extends BaseActivity implements View.OnClickListener,
		UserHelp.GetJuyouhuiDetail {

	private GoodsJYH goods;
	/**
	 * Null until the detail reply arrives; onClick reads it, which is why the buy button starts
	 * disabled.
	 */
	private GoodsJYHDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juyouhui_detail_activity);
		((TextView) findViewById(R.id.tv_left)).setText("商品详情");
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.btn_buy).setEnabled(false);
		((TextView) findViewById(R.id.oldprice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		goods = (GoodsJYH) getIntent().getSerializableExtra("goods");
		// The list's price is a double, so 20.0 shows as "￥20.0", while the detail later sends its
		// price as a string.
		show(goods.getTitle(), Double.toString(goods.getPrice()), goods.getPrice_old(), goods.getPic_url());
		UserHelp.GetJuyouhuiDetail(context, goods.getId(), this);
	}

	private void show(String title, String price, String priceOld, String picUrl) {
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.price)).setText("￥" + price);
		((TextView) findViewById(R.id.oldprice)).setText("￥" + priceOld);
		MyApplication.imageLoader.displayImage(picUrl, (ImageView) findViewById(R.id.image),
				MyApplication.imageOptionsNoGoods);
	}

	@Override
	public void onGetJuyouhuiSuccess(GoodsJYHDetail goodsDetail) {
		detail = goodsDetail;
		show(detail.getTitle(), detail.getPrice(), detail.getPrice_old(), detail.getPic_url());
		LinearLayout tags = (LinearLayout) findViewById(R.id.layout_tags);
		// Clears earlier tags so that a repeated reply does not add them twice.
		tags.removeAllViews();
		for (Tag tag : detail.getAttrs()) {
			// Color.parseColor throws IllegalArgumentException for a colour string it cannot read,
			// such as an empty one.
			TextView tv = new BorderTextView(context, Color.parseColor(tag.getBorde_color()));
			tv.setText(tag.getName());
			tv.setTextColor(Color.parseColor(tag.getColor()));
			// 4 dp in pixels, used both as side padding and as the gap after each tag.
			int pad = (int) (4 * MyApplication.density);
			tv.setPadding(pad, 0, pad, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = pad;
			tags.addView(tv, lp);
		}
		findViewById(R.id.btn_buy).setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.btn_buy:
			Intent intent = new Intent(context, TaoWebActivity.class);
			intent.putExtra("from", "购物");
			intent.putExtra("url", detail.getFanli_url());
			intent.putExtra("back_flag", false);
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		}
	}
}
