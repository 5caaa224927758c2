/*
 * Adds the recommendation and mall fragments at once, then asks the server for the goods detail.
 * When the detail arrives, the screen fills in the texts and image, shows the favourite switch,
 * turns on the buy and favourite clicks and passes the recommended goods to the recommendation
 * fragment. Toggling the favourite flips the local flag only after the server reports success.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.model.GoodsFLGDetail;
import com.melnelor.client.util.UserHelp;

/**
 * A rebate goods ("goodkey") in detail, from getGoodsDetail: its price, rebate and mall, "去购买"
 * to its rebate url, the favourite switch on the right of the title bar, then the recommended
 * goods (RebateRecommendFragment) and the malls (RebateCommentsFragment).
 */
public class RebateBuyDetailActivity1 extends BaseFragmentActivity implements View.OnClickListener,
		UserHelp.GetGoodsDetail, UserHelp.AddRemoveCollectionSuccess {

	private String goodkey;
	private GoodsFLGDetail detail;
	/**
	 * Kept so that the detail reply can pass it the recommended goods.
	 */
	private RebateRecommendFragment recFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebatebuy_detail_activity);
		goodkey = getIntent().getStringExtra("goodkey");
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((TextView) findViewById(R.id.tv_left)).setText(R.string.goods_detail);
		findViewById(R.id.ll_left).setOnClickListener(this);
		// Clicks on buy and favourite are wired only when the detail arrives, since both read
		// detail.
		findViewById(R.id.btn_buy).setEnabled(false);
		((TextView) findViewById(R.id.old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		recFragment = new RebateRecommendFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.rec_fragment, recFragment)
				.add(R.id.comments_fragment, new RebateCommentsFragment()).commit();
		UserHelp.GetGoodsDetail(context, goodkey, this);
	}

	@Override
	public void onGetGoodsDetailSuccess(GoodsFLGDetail goodsDetail) {
		detail = goodsDetail;
		((TextView) findViewById(R.id.title)).setText(detail.getTitle());
		((TextView) findViewById(R.id.price)).setText("￥" + detail.getPrice());
		((TextView) findViewById(R.id.old_price)).setText("￥" + detail.getPrice_old());
		((TextView) findViewById(R.id.rebate_rate)).setText("返利：" + detail.getFanli());
		((TextView) findViewById(R.id.volume)).setText("销量：" + detail.getVolume());
		((TextView) findViewById(R.id.mall_name)).setText(detail.getMall_name());
		MyApplication.imageLoader.displayImage(detail.getPic_url(), (ImageView) findViewById(R.id.image),
				MyApplication.imageOptionsNoGoods);
		// The favourite switch stays hidden until the detail tells whether the goods are already a
		// favourite.
		showFav();
		findViewById(R.id.ll_right).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.btn_buy).setEnabled(true);
		recFragment.fillRec(detail.getAds());
	}

	private void showFav() {
		TextView fav = (TextView) findViewById(R.id.tv_right);
		fav.setVisibility(View.VISIBLE);
		// Only "1" means a favourite; any other value, null included, shows 收藏.
		fav.setText("1".equals(detail.getIsfav()) ? "已收藏" : "收藏");
	}

	@Override
	public void onAddRemoveCollectionSuccess(boolean success) {
		if (success) {
			// Flips the local flag, "1" to "0" or anything else to "1", only when the server
			// reports success.
			detail.setIsfav("1".equals(detail.getIsfav()) ? "0" : "1");
			showFav();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.ll_right:
			// favourites are a user's: log in first, and come back here (rt 5)
			if (!MyApplication.sp.getIsLogin()) {
				// This screen closes, so the login screen gets the goodkey as "url" to find the
				// goods again.
				startActivity(new Intent(context, Login_Activity.class).putExtra("rt", Login_Activity.TO_FANLIGOU).putExtra("url", goodkey));
				finish();
			} else if ("1".equals(detail.getIsfav())) {
				UserHelp.DelCollection(context, goodkey, this);
			} else {
				UserHelp.AddCollection(context, goodkey, this);
			}
			break;
		case R.id.btn_buy:
			Intent intent = new Intent(context, TaoWebActivity.class);
			intent.putExtra("from", "购物");
			// Opens the rebate url from the detail in the web screen, sliding in from the right.
			intent.putExtra("url", detail.getFan_url());
			startActivity(intent);
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		}
	}
}
