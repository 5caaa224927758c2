/*
 * Shows a one-time red-packet claim prompt with the user's avatar. Tapping the background posts a
 * claim request for the stored uid. A reply with status "1" swaps the prompt images for the
 * wyhb_ok success panel. Any other status, a parse failure or a network error closes the screen,
 * and finish is overridden so every exit uses the same fade-out animation. From the success panel
 * the user can open the invitation screen or just close.
 */
package com.melnelor.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.net.FRequestUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WyhbActivity extends Activity implements View.OnClickListener {

	private ImageView wyhb_bg, wyhb_x, wyhb_ok_x, wyhb_ok_invite, avatar;

	private RelativeLayout wyhb_ok;

	private DisplayImageOptions imageOptions;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyhb_activity);
		context = this;
		wyhb_bg = (ImageView) findViewById(R.id.wyhb_bg);
		wyhb_x = (ImageView) findViewById(R.id.wyhb_x);

		wyhb_ok_x = (ImageView) findViewById(R.id.wyhb_ok_x);
		wyhb_ok_invite = (ImageView) findViewById(R.id.wyhb_ok_invite);
		avatar = (ImageView) findViewById(R.id.img_user_icon);
		
		wyhb_ok = (RelativeLayout) findViewById(R.id.wyhb_ok);
		wyhb_bg.setOnClickListener(this);
		wyhb_x.setOnClickListener(this);
		wyhb_ok_x.setOnClickListener(this);
		wyhb_ok_invite.setOnClickListener(this);
		
		// While the avatar loads, or if loading fails, the default user icon is shown. Loaded
		// images are cached both in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.home_user_icon)
				.showImageOnFail(R.drawable.home_user_icon)
				.build();
		
		MyApplication.imageLoader
		.displayImage(MyApplication.sp.getAvatar(),
				avatar, imageOptions);
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wyhb_bg:
			this.getWyhb();
			break;
		case R.id.wyhb_x:
			this.finish();
			break;
		case R.id.wyhb_ok_invite:
			startActivity(new Intent(WyhbActivity.this, Invitation_Activity.class));
			// falls through to close this screen
		case R.id.wyhb_ok_x:
			this.finish();
			break;
		}
	}

	/**
	 * Every close path goes through here, including onGetWy(false) and the invite fall-through. So
	 * the fade-out transition applies however the screen is dismissed.
	 */
	@Override
	public void finish() {

		super.finish();
		overridePendingTransition(R.anim.noanim,
				R.anim.umeng_socialize_fade_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getWyhb() {
		// Only uid varies between requests; "aid" and "ver" are sent with fixed values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MyApplication.sp.getUid());
		params.put("aid", "1");
		params.put("ver", "2.0");
		FRequestUtil.post("no", "http://www.shop.example/MobileApi/responseActivity", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("getwyResponse", response);
						// The tip flag is cleared as soon as any response body arrives, before it
						// is parsed. A bad status or malformed JSON therefore still stops the
						// prompt from showing again. The error listener path does not clear it.
						MyApplication.sp.setwyTip(false);// 不显示红包
						JSONObject json;
						try {
							json = new JSONObject(response);
							// A missing "status" key throws JSONException, which lands in the
							// catch block and closes the screen. Any value other than "1" shows
							// the already-claimed toast first.
							if (json.getString("status").equals("1")) {
								onGetWy(true);
							} else {
								Toast.makeText(MyApplication.getInstance(),
										"您已领取过五元红包！", Toast.LENGTH_SHORT).show();
								onGetWy(false);
							}
						} catch (Exception e) {
							onGetWy(false);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onGetWy(false);
					}

				}, -1);

	}

	/**
	 * On success the prompt images are made INVISIBLE rather than GONE, so they keep their layout
	 * space while the success panel appears. On failure the screen just closes.
	 */
	private void onGetWy(boolean sucess) {
		if (sucess) {
			wyhb_bg.setVisibility(View.INVISIBLE);
			wyhb_x.setVisibility(View.INVISIBLE);
			wyhb_ok.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

}
