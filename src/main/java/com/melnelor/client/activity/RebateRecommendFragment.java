/*
 * Shows six fixed recommendation slots, each with a price label and an image, and opens the goods
 * detail screen for the slot that is tapped. onCreateView inflates the layout, builds the image
 * options and registers the fragment as the click listener of all six slot containers. fillRec
 * then binds entries 0 to 5 of the given list to slots 0 to 5 and keeps the list in ads for
 * onClick. fillRec must run after onCreateView, because it looks up its views through mMainView.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.GoodsFLGDetailAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class RebateRecommendFragment extends BaseFragment implements
		View.OnClickListener {
	private View mMainView;
	/**
	 * These options are built in onCreateView and used for all six images in fillRec.
	 */
	private DisplayImageOptions imageOptionsNoGoods;
	
	/**
	 * Set only by fillRec, and slot i always reads index i.
	 */
	private ArrayList<GoodsFLGDetailAds> ads;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.rebatebuy_goods_rec_fragment,
		        container, false);
		// Images are cached in memory and on disk, and the nothing_icon placeholder shows while
		// each image loads.
		imageOptionsNoGoods = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.nothing_icon).build();
		
		// The six slot containers map one to one to list indexes 0 to 5 in onClick.
		mMainView.findViewById(R.id.ll_rec_0).setOnClickListener(this);
		mMainView.findViewById(R.id.ll_rec_1).setOnClickListener(this);
		mMainView.findViewById(R.id.ll_rec_2).setOnClickListener(this);
		mMainView.findViewById(R.id.ll_rec_3).setOnClickListener(this);
		mMainView.findViewById(R.id.ll_rec_4).setOnClickListener(this);
		mMainView.findViewById(R.id.ll_rec_5).setOnClickListener(this);
		
		return mMainView;
	}

	public void fillRec(ArrayList<GoodsFLGDetailAds> ades) {
		// The list needs at least six entries. With four entries, for example, slots 0 to 3 get
		// their prices, then ads.get(4) throws IndexOutOfBoundsException before any image request
		// is made.
		this.ads = ades;
		((TextView)mMainView.findViewById(R.id.tv_rec_0)).setText(ads.get(0).getPrice());
		((TextView)mMainView.findViewById(R.id.tv_rec_1)).setText(ads.get(1).getPrice());
		((TextView)mMainView.findViewById(R.id.tv_rec_2)).setText(ads.get(2).getPrice());
		((TextView)mMainView.findViewById(R.id.tv_rec_3)).setText(ads.get(3).getPrice());
		((TextView)mMainView.findViewById(R.id.tv_rec_4)).setText(ads.get(4).getPrice());
		((TextView)mMainView.findViewById(R.id.tv_rec_5)).setText(ads.get(5).getPrice());
		BitmapLoadConfig picconfig = new BitmapLoadConfig(false, true);
		// displayImage loads asynchronously, so the six requests are queued here and each
		// ImageView is filled when its image arrives.
		MyApplication.imageLoader.displayImage(ads.get(0).getPic_url(),
				(ImageView) mMainView.findViewById(R.id.img_rec_0),
				imageOptionsNoGoods);
		MyApplication.imageLoader.displayImage(ads.get(1).getPic_url(),
				(ImageView) mMainView.findViewById(R.id.img_rec_1),
				imageOptionsNoGoods);
		MyApplication.imageLoader.displayImage(ads.get(2).getPic_url(),
				(ImageView) mMainView.findViewById(R.id.img_rec_2),
				imageOptionsNoGoods);
		MyApplication.imageLoader.displayImage(ads.get(3).getPic_url(),
				(ImageView) mMainView.findViewById(R.id.img_rec_3),
				imageOptionsNoGoods);
		MyApplication.imageLoader.displayImage(ads.get(4).getPic_url(),
				(ImageView) mMainView.findViewById(R.id.img_rec_4),
				imageOptionsNoGoods);
		MyApplication.imageLoader.displayImage(ads.get(5).getPic_url(),
				(ImageView) mMainView.findViewById(R.id.img_rec_5),
				imageOptionsNoGoods);
	}

	@Override
	public void onClick(View v) {
		// Relies on fillRec having set ads. Each slot opens the detail screen with that entry's
		// goodkey as the "goodkey" extra.
		switch (v.getId()) {
		case R.id.ll_rec_0:
			startActivity(new Intent(context, RebateBuyDetailActivity1.class).putExtra("goodkey", ads.get(0).getGoodkey()));
			break;
		case R.id.ll_rec_1:
			startActivity(new Intent(context, RebateBuyDetailActivity1.class).putExtra("goodkey", ads.get(1).getGoodkey()));
			break;
		case R.id.ll_rec_2:
			startActivity(new Intent(context, RebateBuyDetailActivity1.class).putExtra("goodkey", ads.get(2).getGoodkey()));
			break;
		case R.id.ll_rec_3:
			startActivity(new Intent(context, RebateBuyDetailActivity1.class).putExtra("goodkey", ads.get(3).getGoodkey()));
			break;
		case R.id.ll_rec_4:
			startActivity(new Intent(context, RebateBuyDetailActivity1.class).putExtra("goodkey", ads.get(4).getGoodkey()));
			break;
		case R.id.ll_rec_5:
			startActivity(new Intent(context, RebateBuyDetailActivity1.class).putExtra("goodkey", ads.get(5).getGoodkey()));
			break;
		}
	}
}
