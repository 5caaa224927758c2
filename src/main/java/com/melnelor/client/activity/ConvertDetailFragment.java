/*
 * Renders one tab of an item's detail pager from a string array. Type 0 shows each string as an
 * image URL loaded into a screen-wide ImageView. Type 1 shows a header followed by numbered text
 * rows. newInstance stores the type and array in public fields, and onCreateView inflates the
 * layout and calls setData to append the children, which requires data to be non-null.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseFragment;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public final class ConvertDetailFragment extends BaseFragment {

	private View mMainView;
	private LinearLayout mLL;

	public int type;
	public String[] data;

	private BitmapLoadConfig config;

	public static ConvertDetailFragment newInstance(int type,String[] data) {
		final ConvertDetailFragment fragment = new ConvertDetailFragment();
		fragment.type = type;
		fragment.data =data;
		return fragment;
	}

	@SuppressWarnings("deprecation")
	public void setData()
	{
		int count = data.length;
		TextView tv = new TextView(getActivity());
		tv.setBackgroundResource(R.color.white);
		// A white spacer 70 dp tall (140 px at density 2) is appended after the content of every
		// type. For an unknown type it is the only child.
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)(70*MyApplication.density)));
		if(type==0){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyApplication.screenWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < count; i++) {
				ImageView iv = new ImageView(getActivity());
				iv.setLayoutParams(lp);
				if(i==0){
					// Only the first image gets a 10 dp top gap.
					iv.setPadding(0, (int)(10*MyApplication.density), 0, 0);
				}
				iv.setBackgroundResource(R.color.white);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mLL.addView(iv);
				MyApplication.imageLoader.displayImage(data[i], iv);
			}
		}else if(type==1){
			TextView textview = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.convert_detail_text_textview, null);
			mLL.addView(textview);
			for (int i = 0; i < count; i++) {
				// Rows are numbered from 1, so the third string shows "3、" before its text.
				LinearLayout row = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.convert_detail_text_linnearlayout, null);
				((TextView)row.findViewById(R.id.times)).setText((i+1)+"、");
				((TextView)row.findViewById(R.id.content)).setText(data[i]);
				mLL.addView(row);
			}
		}
		mLL.addView(tv);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = new BitmapLoadConfig(false, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mMainView=inflater.inflate(R.layout.convert_detail_fragment, container, false);
		mLL = (LinearLayout)mMainView.findViewById(R.id.ll_layout);
		// setData must run after mLL is found, since it adds every child to it.
		setData();
		return mMainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
