/*
 * Shopping search screen built around one text box. Every text change calls execuSerarch, which
 * asks the suggest endpoint for completions and lists them in search_listview, while
 * collection_listview shows search terms saved earlier in the local SearchCollection table.
 * Submitting the box, or tapping a suggestion or saved term, builds a mobile search URL carrying
 * the user's uid and opens a web activity. A logged-in user goes straight there and a new term is
 * saved; a logged-out user gets rt_dialog instead. content_s, urlString and titleString are
 * written just before rt_dialog.show() and read back in its listener, so they must be set first.
 */
package com.melnelor.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.adapter.MySearchAdapter;
import com.melnelor.client.adapter.MysearchcollAdapter;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.SearchCollection;
import com.melnelor.client.view.RedirectTipsDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchList_Activity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private ImageView img_back, img_search;
	private LinearLayout tips,title_layout;
	private LinearLayout layout_back;
	private LinearLayout search1, search2, search3;
	private ListView search_listview, collection_listview;
	private MySearchAdapter adapter;
	private EditText edit_search;
	/**
	 * Suggestion rows, each map holding tv_content and tv_count. The list is replaced by each
	 * parsed reply and is also the list handed to the adapter, so a tapped position in
	 * search_listview indexes the same row here.
	 */
	private List<HashMap<String, String>> data;
	Login_Dialog dialog;
	/**
	 * Shown only to logged-out users; its listener receives state 0 to continue to the web page or
	 * state 1 to log in.
	 */
	private RedirectTipsDialog rt_dialog;
	private String titleString;
	/**
	 * Search URL ending in "&unid=" with the uid left off; state 0 appends the uid at click time,
	 * while state 1 passes it on unchanged.
	 */
	private String urlString;
	/**
	 * Raw, unencoded term of the pending search; the dialog's state 0 branch saves this value to
	 * the table.
	 */
	private String content_s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		initView();
		rt_dialog=new RedirectTipsDialog(this, new RedirectTipsDialog.RedirectTipsDialogListener() {
			
			@Override
			public void onClick(int state) {
				Intent intent = new Intent();
				switch (state) {
				case 0:
					intent.setClass(context,
							TbRegWebActivity1.class);
					intent.putExtra("from", "购物");
					// The uid is read when the user confirms, so the URL gets whatever uid is
					// stored at that moment.
					intent.putExtra("url", urlString+MyApplication.sp
							.getUid());
					rt_dialog.dismiss();
					SearchCollection collection=new SearchCollection();
					collection.setContent(content_s);
					// Duplicate check: every stored content goes into a set and the term is saved
					// only when absent, so searching "shoes" twice leaves one row.
					Set<String> set = new HashSet<String>();
					List<SearchCollection> list=MyApplication.db.findAll(SearchCollection.class);
					for (int i = 0; i < list.size(); i++) {
						set.add( list.get(i).getContent());
					}
					if(!set.contains(content_s))
					{
					    MyApplication.db.save(collection);
					}
					context.startActivity(intent);
					break;
				case 1:
					intent.setClass(context, Login_Activity.class);
					// Goes to the login screen with rt set to TO_SEARCH and the uid-less URL
					// instead of opening the page.
					intent.putExtra("rt", Login_Activity.TO_SEARCH);
					intent.putExtra("from", "购物");
					intent.putExtra("url", urlString);
					context.startActivity(intent);
					rt_dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SearchList_Activity.this,
						TbRegWebActivity1.class);
				String uid = MyApplication.sp.getUid();
				intent.putExtra("from", "购物");
				String q = null;
				try {
					// Encodes the suggestion text for the query string, for example "red shoes"
					// becomes "red+shoes".
					q = URLEncoder.encode(data.get(position).get("tv_content"), "utf8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String url = "http://ai.m.taobao.com/search.html?q="
						+ q
						+ "&pid=YOUR_TAOBAO_PID" + "&unid="
						+ uid;
				// Set before the login branch so both the direct save below and the dialog's state
				// 0 save store the same raw term.
				content_s=data.get(position).get("tv_content");
				if (MyApplication.sp.getIsLogin()) {
					intent.putExtra("url",  url);
					
					startActivity(intent);
					SearchCollection collection=new SearchCollection();
					collection.setContent(content_s);
					// Same duplicate check as in the dialog listener.
					Set<String> set = new HashSet<String>();
					List<SearchCollection> list=MyApplication.db.findAll(SearchCollection.class);
					for (int i = 0; i < list.size(); i++) {
						set.add( list.get(i).getContent());
					}
					if(!set.contains(content_s))
					{
					    MyApplication.db.save(collection);
					}
					
				} else {
					titleString=data.get(position).get("tv_content");
					// Without a uid here; the dialog listener adds it if the user continues.
					urlString="http://ai.m.taobao.com/search.html?q="
							+ q
							+ "&pid=YOUR_TAOBAO_PID" + "&unid=";
					rt_dialog.show();
					}

			}
		});
	}

	/**
	 * Binds views and listeners, then fills collection_listview from the stored terms or shows
	 * tips when none exist.
	 */
	private void initView() {
		search1 = (LinearLayout) findViewById(R.id.search1);
		search2 = (LinearLayout) findViewById(R.id.search2);
		search3 = (LinearLayout) findViewById(R.id.search3);
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(this);
		layout_back.setOnClickListener(this);
		title_layout.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);
		search_listview = (ListView) findViewById(R.id.search_listview);
		search_listview.setVerticalScrollBarEnabled(false);
		collection_listview = (ListView) findViewById(R.id.collection_listview);
		collection_listview.setVerticalScrollBarEnabled(false);

		img_search.setOnClickListener(this);
		tips = (LinearLayout) findViewById(R.id.tips);

		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action is handled; returning true marks it consumed,
				// while other actions return false and keep default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					InputMethodManager imm = (InputMethodManager) edit_search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);

					// Hides the soft keyboard after submitting so the results page is not covered.
					if (imm.isActive()) {

						imm.hideSoftInputFromWindow(edit_search
								.getApplicationWindowToken(), 0);

					}
					flag = true;
				}
				return flag;
			}
		});

		// Loaded once and declared final so the click listener can index it; terms saved during
		// this visit appear only when initView runs again.
		final List<SearchCollection> list = MyApplication.db
				.findAll(SearchCollection.class);
		if (list.size() == 0) {
			collection_listview.setVisibility(View.INVISIBLE);
			tips.setVisibility(View.VISIBLE);
		} else {
			collection_listview.setVisibility(View.VISIBLE);
			tips.setVisibility(View.INVISIBLE);
			MysearchcollAdapter adapter = new MysearchcollAdapter(this,
					R.layout.search_list_item1, list, 1);
			collection_listview.setAdapter(adapter);
			collection_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(SearchList_Activity.this,
									TbRegWebActivity1.class);
							String uid = MyApplication.sp.getUid();
							intent.putExtra("from", "购物");
							String q = null;
							try {
								q = URLEncoder.encode(list.get(position).getContent(), "utf8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							String url = "http://ai.m.taobao.com/search.html?q="
									+ q
									+ "&pid=YOUR_TAOBAO_PID"
									+ "&unid=" + uid;
							// A saved term is already in the table, so this path opens the page or
							// the dialog without saving anything.
							if (!MyApplication.sp.getIsLogin()) {
								// Here titleString gets the fixed label, whereas the suggestion
								// path stores the term itself.
								titleString="购物";
								content_s=list.get(position).getContent();
								urlString="http://ai.m.taobao.com/search.html?q="
										+ q
										+ "&pid=YOUR_TAOBAO_PID"
										+ "&unid=";
								rt_dialog.show();
								
								
							}else{
								intent.putExtra("url", url);
								startActivity(intent);
							}

						}
					});
		}
	}

	/**
	 * Puts the screen in the same state initView uses for an empty table: saved list hidden, tips
	 * shown.
	 */
	public void showView() {
		collection_listview.setVisibility(View.INVISIBLE);
		tips.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Closes the screen with the left-to-right exit animation.
		case R.id.layout_back:
			finish();
			overridePendingTransition(R.anim.in_lefttoright,
					R.anim.out_lefttoright);
			break;
		case R.id.img_search:
			search();
			break;
		case R.id.title_layout:
		     Intent i=new Intent(this,HelpDetail_Activity.class);
		     i.putExtra("id", "6");
		     startActivity(i);
		     break;
		}
	}

	/**
	 * Does nothing when the box is empty. Otherwise it opens TaoWebActivity with mall=true, unlike
	 * the list taps that use TbRegWebActivity1.
	 */
	public void search() {
		if (!TextUtils.isEmpty(edit_search.getText())) {
			Intent intent = new Intent(SearchList_Activity.this,
					TaoWebActivity.class);
			String uid = MyApplication.sp.getUid();
			String text = null;
			try {
				text = URLEncoder.encode(edit_search.getText().toString(),
						"utf8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			intent.putExtra("mall", true);
			intent.putExtra("from", "购物");
			// Example: typing "red shoes" with uid 42 yields q=red+shoes, then the pid parameter,
			// then &unid=42.
			String url = "http://ai.m.taobao.com/search.html?q=" + text
					+ "&pid=YOUR_TAOBAO_PID" + "&unid=" + uid;
			intent.putExtra("url",  url);
			// content_s keeps the raw typed text while the URL uses the encoded form, so the table
			// stores readable terms.
			content_s=edit_search.getText().toString();
			if (MyApplication.sp.getIsLogin()) {
				startActivity(intent);
				SearchCollection collection=new SearchCollection();
				collection.setContent(content_s);
				List<SearchCollection> list=MyApplication.db.findAll(SearchCollection.class);
				Set<String> set=new HashSet<String>();
				for (int i = 0; i < list.size(); i++) {
					set.add( list.get(i).getContent());
				}
				if(!set.contains(content_s))
				{
				    MyApplication.db.save(collection);
				}
			} else {
				// titleString receives the encoded text on this path.
				titleString=text;
				urlString="http://ai.m.taobao.com/search.html?q=" + text
						+ "&pid=YOUR_TAOBAO_PID" + "&unid=";
				rt_dialog.show();
			}
			}
	}

	/**
	 * Called on every text change. It hides tips first and only sends a request when netState is
	 * not -1; otherwise both lists keep their current visibility.
	 */
	public void execuSerarch() {
		tips.setVisibility(View.GONE);
		String text = null;
		try {
			text = URLEncoder.encode(edit_search.getText().toString(), "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Captured now so the reply handler can compare it with the box's text when the reply
		// arrives.
		final String typed = edit_search.getText().toString();
		if (MyApplication.netState != -1) {
			// The saved-terms list is hidden for as long as suggestions are being fetched or
			// shown.
			collection_listview.setVisibility(View.GONE);
			FinalHttp fh = new FinalHttp();
			fh.get(
					"http://suggest.taobao.com/sug?code=utf-8&callback="
							+ "&q=" + text, new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// A reply for text that has changed since is stale.
							if (!typed.equals(edit_search.getText().toString())) {
								return;
							}
							JSONArray array;
							try {
								String json = t.toString();
								if (!TextUtils.isEmpty(json)) {
									array = new JSONObject(t.toString())
											.getJSONArray("result");
									// Each reply builds a fresh list rather than appending to the
									// previous one.
									data = new ArrayList<HashMap<String, String>>();
									data.clear();
									// Each entry of result is a two-element array, e.g. ["phone
									// case","1200"] becomes tv_content "phone case" and tv_count
									// "1200".
									for (int i = 0; i < array.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONArray entry = array
												.getJSONArray(i);
										String item = entry.get(0).toString();
										String count = entry.get(1).toString();
										map.put("tv_content", item);
										map.put("tv_count", count);
										data.add(map);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// An empty list shows tips and hides search_listview; otherwise a new
							// adapter is bound with tv_content to tv_search and tv_count to
							// tv_count.
							if (data == null || data.size() == 0) {
								tips.setVisibility(View.VISIBLE);
								search_listview.setVisibility(View.INVISIBLE);
							} else {
								search_listview.setVisibility(View.VISIBLE);
								adapter = new MySearchAdapter(
										getApplicationContext(), data,
										R.layout.search_list_item,
										new String[] { "tv_content",
												"tv_count" }, new int[] {
												R.id.tv_search, R.id.tv_count });
								search_listview.setAdapter(adapter);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							// On failure only a toast appears; the lists and data keep their
							// previous state.
							Toast.makeText(getApplicationContext(), "获取数据失失败！",
									Toast.LENGTH_SHORT).show();
						}

					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired with the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the adapter and suggestion rows when the screen is destroyed.
		adapter = null;
		data = null;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 联网执行请求
		execuSerarch();
	}

	/**
	 * Two-button dialog: layout_cancel opens TbRegWebActivity with the given from and url, and
	 * layout_login opens Login_Activity. Each button then dismisses the dialog held in the
	 * activity's dialog field.
	 */
	private class Login_Dialog extends AlertDialog {
		String from, url;

		public Login_Dialog(Context context, int theme, String from, String url) {
			super(context, theme);
			this.from = from;
			this.url = url;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_reminder);

			LinearLayout layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
			LinearLayout layout_login = (LinearLayout) findViewById(R.id.layout_login);

			layout_cancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchList_Activity.this,
							TbRegWebActivity.class);
					intent.putExtra("from", from);
					intent.putExtra("url", url);
					startActivity(intent);
					dialog.dismiss();
				}
			});

			layout_login.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchList_Activity.this,
							Login_Activity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});

		}

	}

}
