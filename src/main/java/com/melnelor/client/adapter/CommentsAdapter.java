/*
 * Binds Comment objects to rows showing the nickname, date and text, with ViewHolder recycling
 * through the row tag. getCount treats a null list as empty, so the adapter can be attached before
 * any comments are loaded.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.Comment;

public class CommentsAdapter extends BaseAdapterEx<Comment> {

	private LayoutInflater mInflater;
	private Context context;

	public CommentsAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = mList.get(position);
		// A recycled view must carry the ViewHoder attached by setTag below. All three fields are
		// rewritten on every call, so no text is left over from an earlier row.
		ViewHoder viewHoder = new ViewHoder();
		if (convertView != null) {
			viewHoder = (ViewHoder) convertView.getTag();
		} else {
			viewHoder = new ViewHoder();
			convertView = mInflater.inflate(R.layout.rebatebuy_comments, null);
			viewHoder.nick = (TextView) convertView
					.findViewById(R.id.comment_nick);
			viewHoder.date = (TextView) convertView
					.findViewById(R.id.comment_date);
			viewHoder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			convertView.setTag(viewHoder);
		}
		viewHoder.nick.setText(comment.getNick());
		viewHoder.date.setText(comment.getDate());
		viewHoder.content.setText(comment.getContent());

		return convertView;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	class ViewHoder {
		TextView nick;
		TextView date;
		TextView content;
	}

}
