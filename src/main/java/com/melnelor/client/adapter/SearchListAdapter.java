/*
 * Shows search results from the inherited mList as rows of the search_result_item layout, writing
 * each result's title. Rows are recycled through a ViewHoder kept in each row's tag.
 * setSearchContent stores a query string on the adapter.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.SearchGoods;

public class SearchListAdapter extends BaseAdapterEx<SearchGoods> {
    private LayoutInflater mInflater;
    private String searchContent = "";
    private Context context;

    public SearchListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Replaces the stored query string as given, including null or empty values.
     */
    public void setSearchContent(String content) {
        searchContent = content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchGoods sg = mList.get(position);
        ViewHoder viewHoder = null;
        // A recycled row already carries its holder as its tag. Only a fresh row is inflated and
        // has its title and count views looked up and cached.
        if (convertView != null) {
            viewHoder = (ViewHoder) convertView.getTag();
        } else {
            viewHoder = new ViewHoder();
            convertView = mInflater.inflate(R.layout.search_result_item, null);
            viewHoder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHoder.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(viewHoder);
        }
        viewHoder.title.setText(sg.getTitle());

        viewHoder.title.setText(sg.getTitle());

        return convertView;
    }

    /**
     * Per-row cache of the title and count views, created once per inflated row.
     */
    class ViewHoder {
        TextView title;
        TextView count;
    }
}
