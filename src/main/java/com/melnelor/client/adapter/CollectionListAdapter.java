/*
 * Shows collected goods with title, prices, sales volume, a rebate label and an image, and
 * supports selecting several items. Selection is a fixed flag array indexed by list position.
 * onChoice toggles one flag, onGetGoodsKey joins the selected items' keys, and onDelete removes
 * the selected items and then resets through onClear. The height of the first measured row is kept
 * in a shared field and used to size every row's selection overlay. The first and smode flags are
 * stored here for callers to read and set; onClear and onDelete reset them.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.GoodsFLG;
import com.melnelor.client.util.TBKURLUtil;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class CollectionListAdapter extends BaseAdapterEx<GoodsFLG> {

	private LayoutInflater mInflater;
	private boolean[] isChoice;
	private Context context;
	private boolean first;
	private boolean smode;

	public CollectionListAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Selection covers positions 0 through 999 only. getView, onChoice and the scans below all
		// index this array by position.
		isChoice = new boolean[1000];
		for (int i = 0; i < isChoice.length; i++) {
			isChoice[i] = false;
		}
		this.context = context;
		first = true;
		smode = false;
	}

	public boolean getSmode() {
		return smode;
	}

	public void setSmode(boolean smode) {
		this.smode = smode;
	}

	public boolean getFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	private int height;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}

	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. Each row's selection
		// state, text and overlay size are therefore rebuilt from scratch each time.
		final View v = mInflater.inflate(R.layout.item_collection, null);
		if (isChoice[position]) {
			v.findViewById(R.id.item_selected).setVisibility(View.VISIBLE);
			v.findViewById(R.id.item_selected_0).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.item_selected).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.item_selected_0).setVisibility(View.INVISIBLE);
		}
		((TextView) v.findViewById(R.id.title)).setText(mList.get(position)
				.getTitle());
		((TextView) v.findViewById(R.id.price)).setText(Double
				.toString(mList.get(position).getPrice()));
		((TextView) v.findViewById(R.id.volume)).setText("销量："
				+ mList.get(position).getVolume());
		((TextView) v.findViewById(R.id.old_price)).setText("￥"
				+ mList.get(position).getPrice_old());
		// A null, "0" or "null" rate shows a generic rebate label. A rate longer than four
		// characters is cut to its first four, so "12.345" becomes "返利12.3%". Shorter values are
		// shown whole, so "5" becomes "返利5%".
		if (mList.get(position).getCommission_rate() == null
				|| mList.get(position).getCommission_rate().equals("0")
				|| mList.get(position).getCommission_rate().equals("null")) {
			((TextView) v.findViewById(R.id.rebate_rate)).setText("有返利");
		} else if (mList.get(position).getCommission_rate().length() > 4)
			((TextView) v.findViewById(R.id.rebate_rate))
					.setText("返利"
							+ mList.get(position).getCommission_rate()
									.substring(0, 4) + "%");
		else
			((TextView) v.findViewById(R.id.rebate_rate)).setText("返利"
					+ mList.get(position).getCommission_rate() + "%");

		final ViewTreeObserver vto = v.findViewById(R.id.item)
				.getViewTreeObserver();

		// measure the item height once, then size the selection overlay to it
		if (height == 0) {
			// Until height is non-zero, each new row registers its own layout listener. Each
			// listener removes itself after its first layout pass. The first pass to finish sets
			// the shared height, and later rows skip straight to the else branch.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					height = v.findViewById(R.id.item).getHeight();
					v.findViewById(R.id.item_selected).setLayoutParams(
							new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, height));
					v.findViewById(R.id.item).getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});
		} else
			v.findViewById(R.id.item_selected).setLayoutParams(
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							height));

		new BitmapLoadConfig(false, true);
		// The image URL is built by TBKURLUtil from the item's pic_url with the normal picture
		// strategy, and shown with the shared no-goods image options.
		MyApplication.imageLoader
				.displayImage(TBKURLUtil.Url.generateTaobaoImageUrl(mList.get(
						position).getPic_url(), TBKURLUtil
						.getNormalPicStratege(false)), (ImageView) v
						.findViewById(R.id.image),
						MyApplication.imageOptionsNoGoods);

		return v;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * j counts the items already removed, so i - j maps an original position onto the shrinking
	 * list. Example with [A,B,C,D,E] and positions 1 and 3 selected: i=1 removes B, leaving
	 * [A,C,D,E] and j=1. Then i=3 removes index 2, which is D, leaving [A,C,E].
	 */
	public void onDelete() {
		int j = 0;
		for (int i = 0; i < isChoice.length; i++) {
			if (isChoice[i]) {
				mList.remove(i - j);
				j++;
			}
		}
		smode = false;
		notifyDataSetChanged();
		// After removal the flags still point at the old positions, so onClear wipes them. It also
		// sets first back to true.
		onClear();
	}

	public void onClear() {
		for (int i = 0; i < isChoice.length; i++) {
			isChoice[i] = false;
		}
		smode = false;
		first = true;
		notifyDataSetChanged();
	}

	public void onChoice(int pos) {
		isChoice[pos] = !isChoice[pos];
		notifyDataSetChanged();
	}

	/**
	 * Keys of the selected items are joined with commas in position order, and the trailing comma
	 * is dropped. Positions 0 and 2 with keys "a" and "c" give "a,c". With nothing selected the
	 * result is the empty string.
	 */
	public String onGetGoodsKey() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < isChoice.length; i++) {
			if (isChoice[i]) {
				s.append(mList.get(i).getGoodkey());
				s.append(",");
			}
		}
		if (s.length() > 0)
			s.deleteCharAt(s.length() - 1);
		return s.toString();
	}

}
