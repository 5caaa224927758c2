/*
 * Displays the user's stored Alipay account and bank card number and lets the user open screens to
 * change them. Both values come from MyApplication.sp. Long card numbers are shown in spaced
 * groups, and the labels are updated from the results of the edit screens. Umeng MobclickAgent is
 * notified on resume and pause.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AccountNumber_Activity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_alipay,tv_cardNo;
	private LinearLayout layout_update_alipay;
	private LinearLayout layout_update_card;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountnumber_activity);
		initView();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so that analytics sessions are recorded for this
        // screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	private void initView() {
		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		layout_update_alipay=(LinearLayout) findViewById(R.id.layout_update_alipay);
		layout_update_card=(LinearLayout) findViewById(R.id.layout_update_card);
		findViewById(R.id.ll_left).setOnClickListener(this);
		layout_update_alipay.setOnClickListener(this);
		layout_update_card.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_left);
		tv_title.setText("收款账号");

		tv_alipay=(TextView) findViewById(R.id.tv_alipay);
		String alipay_num = MyApplication.sp.getAlipay();
		// The text "null" and the empty string both mean unbound; getAlipay must not return null,
		// or equals would throw.
		if (!alipay_num.equals("null") && !alipay_num.equals("")) {
			tv_alipay.setText(MyApplication.sp.getAlipay());
		}else{
			tv_alipay.setText("未绑定");
		}

		tv_cardNo=(TextView) findViewById(R.id.tv_cardNo);
		String card_num = MyApplication.sp.getBankNum();
		if (!card_num.equals("null") && !card_num.equals("")) {
			// Numbers shorter than 12 characters are shown as stored; longer ones are grouped by
			// setBankCardNum.
			if (card_num.length() < 12) {
				tv_cardNo.setText(card_num);
			}else{
				setBankCardNum(card_num);
			}
		}else{
			tv_cardNo.setText("未绑定");
		}
	}

	// Shows the card number split into groups of four digits
	public void setBankCardNum(String num){
		String card_num = "";
		// For example, a 19-digit number gives groups of 4, 4, 4, 4 and 3. A 12-to-15-digit number
		// gives three groups of 4 and the rest, which is empty at exactly 12 digits and leaves a
		// trailing space.
		if (num.length() > 16 || num.length() == 16) {
			card_num = num.substring(0, 4) + " " + num.substring(4, 8) + " " + num.substring(8, 12) + " " + num.substring(12, 16) + " " + num.substring(16 , num.length());
		}else if(num.length() > 10 && num.length() < 16){
			card_num = num.substring(0, 4) + " " + num.substring(4, 8) + " " + num.substring(8, 12) + " " + num.substring(12, num.length());
		}

		tv_cardNo.setText(card_num);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		// Opens UpdateBankCard_Activity with request code 0, and the next case opens
		// UpdateAlipay_Activity with request code 1, both sliding in from the right.
		case R.id.layout_update_alipay:
			intent.setClass(this, UpdateBankCard_Activity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		case R.id.layout_update_card:
			intent.setClass(this, UpdateAlipay_Activity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored entirely, including the call to super.
		if (data != null && !"".equals(data)) {
			// Dispatch uses resultCode, not requestCode. A result of 0 sets the Alipay label from
			// "alipay_account", and 1 sets the card label from "bank_account" without four-digit
			// grouping.
			switch (resultCode) {
			case 0:
				tv_alipay.setText(data.getStringExtra("alipay_account"));
				break;
			case 1:
				tv_cardNo.setText(data.getStringExtra("bank_account"));
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
