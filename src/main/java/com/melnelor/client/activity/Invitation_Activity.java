/*
 * On opening, if a network is available, posts the user's uid to the invitation endpoint, shows
 * the reward and friend count from the reply, and keeps both raw strings for the records screen.
 * The records screen gets whatever the fields hold when it is opened, which is "null" if no reply
 * has arrived.
 */
package com.melnelor.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite friends: shows the reward and the number of invited friends from getUserInviteinfo,
 * shares an invitation text, and opens the invitation records
 * (Award_Activity, extras "money" and "person" as the server sent them).
 */
public class Invitation_Activity extends Activity implements OnClickListener {

	private ImageView img_back;
	private TextView title_text, text_money, text_person;
	/**
	 * Shown when the request starts and dismissed by both the success and the error listener.
	 */
	private Dialog load_dialog;
	// org.json gives "null" for a JSON null; Award_Activity shows it as 0.
	private String money = "null", person = "null";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		title_text = (TextView) findViewById(R.id.tv_left);
		title_text.setText("邀请好友");
		text_money = (TextView) findViewById(R.id.text_money);
		text_person = (TextView) findViewById(R.id.text_person);
		load_dialog = LoadDialog.createLoadingDialog(Invitation_Activity.this);

		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.layout_award).setOnClickListener(this);
		findViewById(R.id.btn_invite).setOnClickListener(this);

		// -1 means no network; then no request is sent, and the texts and fields keep their
		// starting values.
		if (-1 == NetHelper.getCurrentNetType(this)) {
			Toast.makeText(this, "链接网络失败，请检查您的网络！", Toast.LENGTH_LONG).show();
		} else {
			getInviteInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.layout_award:
			// Sends the raw strings, which can still be "null" before a reply or after a failed
			// one.
			Intent intent = new Intent(this, Award_Activity.class);
			intent.putExtra("money", money);
			intent.putExtra("person", person);
			startActivity(intent);
			break;
		case R.id.btn_invite:
			// Hands a plain-text message to any app that can share it, through a chooser titled
			// 邀请好友.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, "我在用" + getString(R.string.app_name)
					+ "购物拿返利，一起来拿返利吧！");
			startActivity(Intent.createChooser(send, "邀请好友"));
			break;
		}
	}

	private void getInviteInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.sp.getUid());
		map.put("ver", "2.0");
		map.put("page", "1");
		load_dialog.show();
		FRequestUtil.post("Invitation_Activity", "http://www.client-api.example/MobileApi/getUserInviteinfo", map,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						load_dialog.dismiss();
						try {
							// A reply without a data object or without one of its keys throws
							// JSONException; that is only printed, and the screen keeps what it
							// showed before.
							JSONObject data = new JSONObject(response).getJSONObject("data");
							money = data.getString("money");
							person = data.getString("person");
							// For {"money":null} getString gives "null", which is shown as "0",
							// while the field keeps "null" for the records screen.
							text_money.setText("null".equals(money) ? "0" : money);
							text_person.setText("null".equals(person) ? "0" : person);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The failure is only logged; the texts keep their earlier values and
						// nothing is retried.
						load_dialog.dismiss();
						Log.i("Volley", Volley.NETSTATE + "error");
					}
				}, 1);
	}
}
