/*
 * Shows eight tiles, each of which opens a fixed shopping channel in TbRegWebActivity1 with the
 * user's uid appended to the channel URL. onRedirect maps the tapped tile to a label and a base
 * URL whose query ends with the unid parameter. A logged-in user is sent straight to the web
 * screen with a slide animation. A logged-out user gets a dialog instead, and the label and URL
 * wait in fromString and urlString until the dialog's listener opens either the web screen or
 * Login_Activity.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.view.RedirectTipsDialog;

public class Mall_TB_Fragment extends BaseFragment implements View.OnClickListener {
	private View mMainView;
	private View view;
	/**
	 * fromString and urlString hold the label and base URL of the last tile tapped while logged
	 * out; the dialog listener reads them, so each new tap overwrites the pending choice.
	 */
	private RedirectTipsDialog dialog;
	private String fromString;
	private String urlString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new RedirectTipsDialog(getActivity(), new RedirectTipsDialog.RedirectTipsDialogListener() {
			@Override
			public void onClick(int state) {
				Intent intent = new Intent();
				switch (state) {
				case 0:
					// Continuing without login still appends whatever uid the preferences hold.
					intent.setClass(context, TbRegWebActivity1.class);
					intent.putExtra("from", fromString);
					intent.putExtra("url", urlString + MyApplication.sp.getUid());
					dialog.dismiss();
					context.startActivity(intent);
					((BaseFragmentActivity) context).overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
					break;
				case 1:
					intent.setClass(context, Login_Activity.class);
					// Login receives the base URL without the uid, plus the rt code, while case 0
					// sends the web screen the URL with the uid.
					intent.putExtra("rt", Login_Activity.TO_TAOBAOSHANGCHENG);
					intent.putExtra("from", fromString);
					intent.putExtra("url", urlString);
					context.startActivity(intent);
					dialog.dismiss();
					break;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.mall_tb_fragment, container, false);
		// onRedirect's switch covers exactly these eight ids, so every tap on them sets both
		// extras.
		mMainView.findViewById(R.id.rl_tb_0).setOnClickListener(this);
		mMainView.findViewById(R.id.rl_tb_1).setOnClickListener(this);
		mMainView.findViewById(R.id.rl_tb_2).setOnClickListener(this);
		mMainView.findViewById(R.id.rl_tb_3).setOnClickListener(this);
		mMainView.findViewById(R.id.rl_tb_4).setOnClickListener(this);
		mMainView.findViewById(R.id.rl_tb_5).setOnClickListener(this);
		mMainView.findViewById(R.id.rl_tb_6).setOnClickListener(this);
		mMainView.findViewById(R.id.rl_tb_7).setOnClickListener(this);
		return mMainView;
	}

	@Override
	public void onClick(View v) {
		onRedirect(v);
	}

	private void onRedirect(View v) {
		Intent intent = new Intent(getActivity(), TbRegWebActivity1.class);
		// An id matching no case would leave both extras null.
		switch (v.getId()) {
		case R.id.rl_tb_0:
			intent.putExtra("from", "购物");
			intent.putExtra("url", "http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=");
			break;
		case R.id.rl_tb_1:
			intent.putExtra("from", "天猫");
			intent.putExtra("url", "http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID&unid=");
			break;
		case R.id.rl_tb_2:
			intent.putExtra("from", "充值中心");
			intent.putExtra("url", "http://wvs.m.taobao.com?pid=YOUR_TAOBAO_PID&backHiddenFlag=1&unid=");
			break;
		case R.id.rl_tb_3:
			intent.putExtra("from", "天天特价");
			intent.putExtra("url", "http://m.taobao.com/channel/chn/mobile/tejia_taoke.php?pid=YOUR_TAOBAO_PID&unid=");
			break;
		case R.id.rl_tb_4:
			intent.putExtra("from", "淘金币");
			intent.putExtra("url", "http://h5.m.taobao.com/vip/index3.html?pid=YOUR_TAOBAO_PID&unid=");
			break;
		case R.id.rl_tb_5:
			intent.putExtra("from", "清仓秒杀");
			intent.putExtra("url", "http://h5.m.taobao.com/qing/index.html?pid=YOUR_TAOBAO_PID&unid=");
			break;
		case R.id.rl_tb_6:
			intent.putExtra("from", "淘宝旅行");
			intent.putExtra("url", "http://m.trip.taobao.com/trip/index.html?pid=YOUR_TAOBAO_PID&unid=");
			break;
		case R.id.rl_tb_7:
			intent.putExtra("from", "类目浏览");
			intent.putExtra("url", "http://h5.m.taobao.com/category/index.html?pid=YOUR_TAOBAO_PID&unid=");
			break;
		}
		// When logged out, the choice is kept in the fields and the dialog decides what opens.
		if (MyApplication.sp.getIsLogin() == false) {
			urlString = intent.getStringExtra("url");
			fromString = intent.getStringExtra("from");
			dialog.show();
		} else {
			// Every base URL ends with unid=, so appending the uid completes the query string.
			intent.putExtra("url", intent.getStringExtra("url") + MyApplication.sp.getUid());
			getActivity().startActivity(intent);
			((BaseFragmentActivity) context).overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
		}
	}

	/**
	 * These lifecycle overrides add nothing beyond the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
