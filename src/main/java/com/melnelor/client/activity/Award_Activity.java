/*
 * Shows the invitation award totals passed in by the launching intent, plus a pull-to-refresh list
 * of invited users fetched page by page from the server. initView fills the header and, when a
 * network is available, requests page 1 and installs the adapter. Pull-down resets page to 1 and
 * sets isRefresh, so the response replaces the list; pull-up advances page, so the response
 * appends to it. The response handler parses each entry into list_data, which the inner adapter
 * reads directly by position.
 */
package com.melnelor.client.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.net.FRequestUtil;
import com.melnelor.client.util.NetHelper;
import com.melnelor.client.view.LoadDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Award_Activity extends Activity implements OnClickListener {

	private ImageView img_back;
	private TextView title_text, award_money, award_person;

	/**
	 * Rows shared by the response handler and the adapter; each map holds the string keys
	 * "username", "money" and "fanli".
	 */
	private List<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();
	private DisplayImageOptions imageOptionsNoGoods;
	private ListView mlistView;
	Invitation_Adapter adapter;
	/**
	 * Page of the latest request: pull-up increments it and pull-down resets it to 1.
	 */
	private int page = 1;
	private PullToRefreshListView listview_award;
	/**
	 * Makes the loading dialog appear for the first request only, not for later pulls.
	 */
	private boolean isFirst = true;
	/**
	 * isRefresh makes the next response clear list_data before adding rows; isPull is set on
	 * pull-up but is not read in this class.
	 */
	private boolean isRefresh = false,isPull=false;
	private Dialog load_dialog;
	private String money,person;
	private LinearLayout layout_invitation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award_activity);
		
		money = getIntent().getStringExtra("money");
		person = getIntent().getStringExtra("person");
		
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		imageOptionsNoGoods = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnLoading(R.drawable.home_user_icon).build();
		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		title_text = (TextView) findViewById(R.id.tv_left);
		title_text.setText("我的奖励");
		award_money = (TextView) findViewById(R.id.text_money);
		award_person = (TextView) findViewById(R.id.text_person);
		
		// The literal text "null" (not a null reference) is displayed as 0.
		if("null".equals(money)){
			award_money.setText("0");
		}else{
			award_money.setText(money);
		}
		if("null".equals(person)){
			award_person.setText("0");
		}else{
			award_person.setText(person);
		}
		layout_invitation  =(LinearLayout) findViewById(R.id.layout_invitation);

		listview_award = (PullToRefreshListView) findViewById(R.id.listview_award);
		mlistView = listview_award.getRefreshableView();
		load_dialog = LoadDialog.createLoadingDialog(Award_Activity.this);

		findViewById(R.id.ll_left).setOnClickListener(this);
		layout_invitation.setOnClickListener(this);

		// When getCurrentNetType returns -1, only a toast is shown and no request, adapter or
		// refresh listener is set up, so the list stays empty.
		if (-1 == NetHelper.getCurrentNetType(this)) {
			Toast.makeText(this, "链接网络失败，请检查您的网络！", Toast.LENGTH_LONG).show();
		} else {
			getInvitationData(page);
			adapter = new Invitation_Adapter(getApplicationContext());
			mlistView.setAdapter(adapter);

			// BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
			listview_award.setMode(Mode.BOTH);
			listview_award.setOnRefreshListener(new OnRefreshListener2() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					isRefresh = true;
					isPull=false;
					page = 1;
					getInvitationData(page);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					isRefresh = false;
					isPull=true;
					page = page + 1;
					getInvitationData(page);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		// The empty-state layout also closes the screen when tapped.
		case R.id.layout_invitation:
			finish();
			break;
		}
	}

	/**
	 * Posts uid, ver and page to the invite-info endpoint. The parameter shadows the page field,
	 * so the callback's page == 1 test refers to the page this request asked for, not to any later
	 * value of the field.
	 */
	private void getInvitationData(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("ver", "2.0");
		map.put("page", page + "");

		if (isFirst) {
			load_dialog.show();
			isFirst = false;
		}
		FRequestUtil.post("Award_Activity", "http://www.client-api.example/MobileApi/getUserInviteinfo", map,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						if (load_dialog.isShowing()) {
							load_dialog.dismiss();
						}
						// Only a pull-down clears the old rows; the initial load and pull-ups
						// append.
						if (isRefresh) {
							list_data.clear();
						}
						Log.v("Log.v", response);
						try {
							JSONObject jsonobj = new JSONObject(response.toString());
							// Expects data.moneylog to be an array; a missing key or a wrong type
							// throws JSONException, which skips the rest of this handler.
							JSONArray array = jsonobj.getJSONObject("data").getJSONArray("moneylog");

							int len = array.length();
							// An empty first page swaps the list for the invitation layout; an
							// empty later page just adds no rows.
							if (len == 0 && page == 1) {
								layout_invitation.setVisibility(View.VISIBLE);
								listview_award.setVisibility(View.INVISIBLE);
							}
							
							for (int i = 0; i < len; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = array.getJSONObject(i);
								String username = item.getString("username"); 
								// The server field remoney is stored under "money" and mmoney
								// under "fanli", the keys getView reads.
								String money = item.getString("remoney");
								String fanli = item.getString("mmoney");

								map.put("username", username);
								map.put("money", money);
								map.put("fanli", fanli);
								list_data.add(map);
							}
							// Stops the pull indicator and redraws the rows from list_data.
							listview_award.onRefreshComplete();
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request error, list_data is left as it was; only the dialog and the
						// pull indicator are reset.
						load_dialog.dismiss();
						listview_award.onRefreshComplete();
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, 1);
	}

	/**
	 * Reads list_data directly, so getCount follows every change the response handler makes;
	 * getItem and getItemId return fixed placeholder values.
	 */
	private class Invitation_Adapter extends BaseAdapter {
		Context context;

		public Invitation_Adapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder = null;
			// Inflates a row only when there is no recycled view, and caches its three TextViews
			// in the tag for reuse.
			if (null == convertView) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(Award_Activity.this).inflate(R.layout.invitation_item, null);

				holder.holder_name = (TextView) convertView.findViewById(R.id.invitation_name);
				holder.holder_fanli = (TextView) convertView.findViewById(R.id.invitation_fan);
				holder.holder_money = (TextView) convertView.findViewById(R.id.invitation_money);

				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}

			holder.holder_name.setText(list_data.get(position).get("username"));
			String fanli = list_data.get(position).get("fanli");
			// Maps the integer fanli onto one of four labels. For example, 0 gives the "<1" label,
			// 50 gives "<100", 250 falls in 100..499 and gives "<500", and 600 gives ">500".
			int fan = Integer.parseInt(fanli);
			if(fan<1){
				holder.holder_fanli.setText("返利<"+1+"元");
			}else if(fan>=1&&(fan<100)){
				holder.holder_fanli.setText("返利<"+100+"元");
			}else if(fan>=100&&(fan<500)){
				holder.holder_fanli.setText("返利<"+500+"元");
			}else if(fan>=500){
				holder.holder_fanli.setText("返利>"+500+"元");
			}
			// Appends the currency unit to the raw money string.
			holder.holder_money.setText(list_data.get(position).get("money")+"元");
			return convertView;
		}

		private class MyHolder {
			TextView holder_name, holder_fanli,holder_money;
		}
	}
}
