package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.Mall;

import java.util.ArrayList;
import java.util.List;

/**
 * All malls, one row each in the order given (sorted by initial), with logo, name and rebate.
 * The sections of the index are the initials as they come in the list.
 */
public class MallAllListAdapter extends BaseAdapterEx<Mall> implements SectionIndexer {
	private LayoutInflater mInflater;

	public MallAllListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.searchmall_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.mall_img);
			holder.name = (TextView) convertView.findViewById(R.id.mall_name);
			holder.fanli = (TextView) convertView.findViewById(R.id.mall_tips_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Mall mall = mList.get(position);
		MyApplication.imageLoader.displayImage(mall.getLogo(), holder.logo);
		holder.name.setText(mall.getMall_name());
		holder.fanli.setText(mall.getFanli());
		return convertView;
	}

	private List<String> sections() {
		List<String> sections = new ArrayList<String>();
		for (Mall mall : mList) {
			if (!sections.contains(mall.getInitial())) {
				sections.add(mall.getInitial());
			}
		}
		return sections;
	}

	@Override
	public Object[] getSections() {
		return sections().toArray();
	}

	/** The first row of the section, or of the next one that has rows; the last row past the end. */
	@Override
	public int getPositionForSection(int section) {
		List<String> sections = sections();
		for (int i = 0; i < mList.size(); i++) {
			if (sections.indexOf(mList.get(i).getInitial()) >= section) {
				return i;
			}
		}
		return Math.max(mList.size() - 1, 0);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mList.size()) {
			return 0;
		}
		return sections().indexOf(mList.get(position).getInitial());
	}

	class ViewHolder {
		ImageView logo;
		TextView name;
		TextView fanli;
	}
}
