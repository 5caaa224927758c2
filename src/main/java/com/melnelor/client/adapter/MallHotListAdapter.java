/*
 * Shows malls three to a list row, each cell with a logo and rebate text, and sends taps to an
 * in-app web page. getCount packs the list into rows of three, and getView maps row n to items 3n,
 * 3n+1 and 3n+2, hiding cells past the end. When the user is logged in, a tap opens the web
 * activity straight away. Otherwise the tap saves the mall's name and URL in nameString and
 * urlString and shows the shared redirect dialog, whose buttons read those fields. For URLs with a
 * certain fragment, a tip dialog comes first while the saved tip flag is on.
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
import com.melnelor.client.activity.Login_Activity;
import com.melnelor.client.activity.TaoWebActivity;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.model.Mall;
import com.melnelor.client.view.DialogTipsDialog;
import com.melnelor.client.view.RedirectTipsDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MallHotListAdapter extends BaseAdapterEx<Mall> {
	private DisplayImageOptions imageOptions;
	private LayoutInflater mInflater;
	private Context mcontext;
	/**
	 * A single dialog is built in the constructor and reused for every tap. Its listener reads
	 * nameString and urlString when clicked, so both must be set before show().
	 */
	private RedirectTipsDialog dialog;
	private DialogTipsDialog dialogTip;
	/**
	 * Name and URL of the last tapped mall that needed login; OnItemClickListener writes them just
	 * before dialog.show().
	 */
	private String nameString;
	private String urlString;

	public MallHotListAdapter(Context context) {
		mcontext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The transitions below cast context to BaseFragmentActivity, so the adapter must be built
		// with such an activity.
		dialog = new RedirectTipsDialog(context,
				new RedirectTipsDialog.RedirectTipsDialogListener() {
					@Override
					public void onClick(int state) {
						Intent intent = new Intent();
						switch (state) {
						// "Not logging in for now": opens the web page for the saved mall, marked
						// as a mall page with the "mall" extra.
						case RedirectTipsDialog.CANCLE: // 先不登录
							intent = intent
									.setClass(context, TaoWebActivity.class);
							intent.putExtra("from", nameString);
							intent.putExtra("url", urlString);
							intent.putExtra("mall", true);
							dialog.dismiss();
							mcontext.startActivity(intent);
							((BaseFragmentActivity) context)
									.overridePendingTransition(R.anim.in_righttoleft,
											R.anim.out_righttoleft);
							break;
						// "Go and log in": the login screen gets a return target along with the
						// mall name and URL, so the flow can continue to the mall after login.
						case RedirectTipsDialog.LOGIN: // 前去登录
							dialog.dismiss();
							intent.setClass(context, Login_Activity.class);
							intent.putExtra("rt", Login_Activity.TO_SHANGCHENG);
							intent.putExtra("from", nameString);
							intent.putExtra("url", urlString);
							// For one particular mall name the "url" extra is overwritten with a
							// fixed mobile homepage, because a second putExtra with the same key
							// replaces the first.
							if (nameString.equals("京东")) {
								intent.putExtra("url", "http://m.jd.com");
							}
							mcontext.startActivity(intent);
							((BaseFragmentActivity) context)
									.overridePendingTransition(R.anim.in_righttoleft,
											R.anim.out_righttoleft);
							break;
						}
					}
				});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: row 2 covers items 6, 7 and 8. With 7 items, only the left cell is filled; the
		// middle and right cells become INVISIBLE, which keeps their space so the row stays
		// aligned.
		int lPosition = position * 3;
		int mPosition = position * 3 + 1;
		int rPosition = position * 3 + 2;
		boolean lflag = false;
		boolean mflag = false;
		boolean rflag = false;
		if (mList.size() > lPosition) {
			lflag = true;
		}
		if (mList.size() > mPosition) {
			mflag = true;
		}
		if (mList.size() > rPosition) {
			rflag = true;
		}
		ViewHoder viewHoder;
		// A recycled row reuses the holder stored in its tag, and each visible cell then has its
		// text, image and listener set again below.
		if (convertView != null) {
			viewHoder = (ViewHoder) convertView.getTag();
		} else {
			viewHoder = new ViewHoder();
			convertView = mInflater.inflate(R.layout.item_mall, null);
			viewHoder.leftImageView = (ImageView) convertView
					.findViewById(R.id.mall_icon_left);
			viewHoder.middleImageView = (ImageView) convertView
					.findViewById(R.id.mall_icon_middle);
			viewHoder.rightImageView = (ImageView) convertView
					.findViewById(R.id.mall_icon_right);
			viewHoder.leftTextView = (TextView) convertView
					.findViewById(R.id.mall_tips_left_rate);
			viewHoder.middleTextView = (TextView) convertView
					.findViewById(R.id.mall_tips_middle_rate);
			viewHoder.rightTextView = (TextView) convertView
					.findViewById(R.id.mall_tips_right_rate);
			viewHoder.leftItem = (RelativeLayout) convertView
					.findViewById(R.id.mall_item_left);
			viewHoder.middleItem = (RelativeLayout) convertView
					.findViewById(R.id.mall_item_middle);
			viewHoder.rightItem = (RelativeLayout) convertView
					.findViewById(R.id.mall_item_right);
			convertView.setTag(viewHoder);
		}
		// The options are rebuilt on every call. They cache images in memory and on disk and show
		// a placeholder while loading.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.nothing_icon).build();
		if (lflag) {
			viewHoder.leftItem.setVisibility(View.VISIBLE);
			viewHoder.leftTextView.setText(mList.get(lPosition).getFanli());
			// List positions 0, 1 and 2 always fall in row 0's left, middle and right cells, so
			// those three use bundled drawables instead of loading a logo URL.
			if (lPosition == 0) {
				viewHoder.leftImageView.setImageResource(R.drawable.mal_tb);
			} else {
				MyApplication.imageLoader.displayImage(mList.get(lPosition)
						.getLogo(), viewHoder.leftImageView, imageOptions);
			}
			// A fresh listener on each bind captures this item's URL and name, so a recycled cell
			// never opens the item it showed before.
			viewHoder.leftItem.setOnClickListener(new OnItemClickListener(mList
					.get(lPosition).getFanli_url(), mList.get(lPosition)
					.getMall_name()));
		} else {
			viewHoder.leftItem.setVisibility(View.INVISIBLE);
		}
		if (mflag) {
			viewHoder.middleItem.setVisibility(View.VISIBLE);
			viewHoder.middleTextView.setText(mList.get(mPosition).getFanli());
			if (mPosition == 1) {
				viewHoder.middleImageView.setImageResource(R.drawable.mal_tj);
			} else {
				MyApplication.imageLoader.displayImage(mList.get(mPosition)
						.getLogo(), viewHoder.middleImageView, imageOptions);
			}
			viewHoder.middleItem.setOnClickListener(new OnItemClickListener(
					mList.get(mPosition).getFanli_url(), mList.get(mPosition)
							.getMall_name()));
		} else {
			viewHoder.middleItem.setVisibility(View.INVISIBLE);
		}
		if (rflag) {
			viewHoder.rightItem.setVisibility(View.VISIBLE);
			viewHoder.rightTextView.setText(mList.get(rPosition).getFanli());
			if (rPosition == 2) {
				viewHoder.rightImageView.setImageResource(R.drawable.mal_lx);
			} else {
				MyApplication.imageLoader.displayImage(mList.get(rPosition)
						.getLogo(), viewHoder.rightImageView, imageOptions);
			}
			viewHoder.rightItem.setOnClickListener(new OnItemClickListener(mList
					.get(rPosition).getFanli_url(), mList.get(rPosition)
					.getMall_name()));
		} else {
			viewHoder.rightItem.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Ceiling division over rows of three: 7 items give 7/3 = 2 plus 1 = 3 rows, 6 items give
		// 2 rows, and a null list gives 0.
		return (mList == null) ? 0
				: (mList.size() % 3 == 0) ? mList.size() / 3
						: mList.size() / 3 + 1;
	}

	/**
	 * Views of one row's three cells, kept as the row's tag.
	 */
	class ViewHoder {
		RelativeLayout leftItem, middleItem, rightItem;
		ImageView leftImageView, middleImageView, rightImageView;
		TextView leftTextView, middleTextView, rightTextView;
	}

	/**
	 * The intent is prepared in the constructor so a logged-in tap only has to start it; url and
	 * name are kept for the login-dialog path.
	 */
	class OnItemClickListener implements View.OnClickListener {
		private Intent intent = new Intent();
		private String url;
		private String name;

		public OnItemClickListener(String url, String name) {
			intent.putExtra("from", name);
			intent.putExtra("url", url);
			intent.putExtra("mall", true);
			this.name = name;
			this.url = url;
			intent.setClass(mcontext, TaoWebActivity.class);
		}

		@Override
		public void onClick(View v) {
			// The tip appears only when the URL has this fragment and the saved tip flag is still
			// on. Choice 1 clears the flag so later taps skip the tip, and every choice then
			// follows the same login check as the branches below.
			if (url.contains("trip.taobao")
					&& MyApplication.sp.getTTTip()) {
				dialogTip = new DialogTipsDialog(mcontext,
						new DialogTipsDialog.RedirectTipsDialogListener() {
							@Override
							public void onClick(int state) {
								switch (state) {
								case 1: // 不再提示
									MyApplication.sp
											.setTTTip(false);
									break;
								default:
									break;
								}
								dialogTip.dismiss();
								if (!MyApplication.sp.getIsLogin()) {
									nameString = name;
									urlString = url;
									dialog.show();
								} else {
									mcontext.startActivity(intent);
									((BaseFragmentActivity) mcontext)
											.overridePendingTransition(
													R.anim.in_righttoleft,
													R.anim.out_righttoleft);
								}
							}
						});
				dialogTip.show();
			} else if (!MyApplication.sp.getIsLogin()) {
				nameString = name;
				urlString = url;
				dialog.show();
			} else {
				mcontext.startActivity(intent);
				((BaseFragmentActivity) mcontext)
						.overridePendingTransition(R.anim.in_righttoleft,
								R.anim.out_righttoleft);
			}
		}
	}
}
