/*
 * Mall lookup screen that searches the local mall table as the user types. Each text change and
 * each tap on the search icon runs executeSearch. It queries for names containing the trimmed
 * text, shows the rows through the inner adapter, and shows text_tips when nothing matches.
 * Tapping a row opens GloableWebActivity with that mall's name and fanli URL.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.Mall;

import java.util.List;

public class SearchMall_Activity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private ImageView img_back, img_search;
	private EditText ed_text;
	private LinearLayout layout_back;
	private TextView text_tips;
	private ListView listView;
	/**
	 * Rows from the last query; the item-click listener reads this field by position, and it is
	 * the same list given to the adapter.
	 */
	private List<Mall> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmall_activity);
		initView();
	}

	private void initView() {
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		text_tips = (TextView) findViewById(R.id.text_tips);
		ed_text = (EditText) findViewById(R.id.edit_search_mall);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_search = (ImageView) findViewById(R.id.img_search);
		listView = (ListView) findViewById(R.id.mall_listview);

		img_search.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		ed_text.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.img_search:
			executeSearch();
			break;
		}
	}

	private void executeSearch() {
		// Trimmed first, so text of only spaces runs no query and the previous results stay on
		// screen.
		String name = ed_text.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			// escape quotes so the name cannot break out of the SQL literal
			String sql = "select*from mall where mall_name like" + "'%" + name.replace("'", "''")
					+ "%'";
			data = MyApplication.db.findAllBySql(Mall.class, sql);
			// The tip is shown on zero rows, but the adapter is still replaced below, so the list
			// empties too.
			if (data.size() == 0) {
				text_tips.setVisibility(View.VISIBLE);
			} else {
				text_tips.setVisibility(View.INVISIBLE);
			}
			MySearchAdapter adapter = new MySearchAdapter(data);
			listView.setAdapter(adapter);
			// Re-registered on each search; it reads the data field, which always holds the list
			// of the adapter just set.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchMall_Activity.this,
							GloableWebActivity.class);
					intent.putExtra("from", data.get(position).getMall_name());
					intent.putExtra("url", data.get(position).getFanli_url());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change re-runs the query; emptying the box leaves the last results shown.
		executeSearch();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Binds Mall rows to searchmall_item views: logo, name and fanli text.
	 */
	private class MySearchAdapter extends BaseAdapter {
		List<Mall> data;

		public MySearchAdapter(List<Mall> data) {
			this.data = data;

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and id 0; clicks use the activity's data list instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflates only when no recycled view is supplied and caches the three child views in
			// the tag, so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.searchmall_item, null);
				holder.iv_logo = (ImageView) convertView
						.findViewById(R.id.mall_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.mall_name);
				holder.tv_fanli = (TextView) convertView
						.findViewById(R.id.mall_tips_rate);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			// The image loader fetches the logo URL into the recycled ImageView.
			MyApplication.imageLoader.displayImage(data.get(position).getLogo(), holder.iv_logo);
			 holder.name.setText(data.get(position).getMall_name());
			 holder.tv_fanli.setText(data.get(position).getFanli());
			return convertView;
		}

		class ViewHolder {
			ImageView iv_logo;
			TextView name;
			TextView tv_fanli;
		}

	}
}
