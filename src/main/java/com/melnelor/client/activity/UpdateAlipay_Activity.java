/*
 * Lets the user change the bound bank card: account name, bank, card number, location, and login
 * password for confirmation. onCreate asks UserHelp for the bank list and the province list, and
 * their callbacks fill the spinners. Choosing a province loads its cities (type 0), or for four
 * fixed ids its districts (type 3), into the city spinner. Choosing a normal city loads counties
 * (type 1). Submitting validates with checkData, checks the password, then calls UpdateBankInfo.
 * On success it stores the card number and returns result code 1.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.Bank;
import com.melnelor.client.model.MLocation;
import com.melnelor.client.model.MPLocation;
import com.melnelor.client.model.UserInfo;
import com.melnelor.client.util.AESEncript;
import com.melnelor.client.util.StringMatch;
import com.melnelor.client.util.UserHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UpdateAlipay_Activity extends BaseActivity implements View.OnClickListener,
		UserHelp.GetBankListSucess, UserHelp.GetLocationSucess, UserHelp.GetLocationPSucess,
		UserHelp.UpdateBankInfoSucess {
	private EditText ed_name;
	private Spinner ed_bank_spin;
	private EditText ed_bank_num;
	private ImageView img_clear;
	private EditText ed_login_pwd;

	private ImageView img_back;
	private TextView tv_title;
	private LinearLayout layout_binder_card;
	private ArrayList<Bank> banks;
	private ArrayAdapter<String> spinAdapter;
	private ArrayList<MPLocation> provinces;
	private ArrayList<MLocation> citys;
	private ArrayList<MLocation> countys;
	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> countyAdapter;
	private Spinner province_spinner;
	private Spinner city_spinner;
	private Spinner county_spinner;
	private UserInfo mUserinfo;
	/**
	 * Province ids whose sub-locations are requested with type 3 and shown directly in the city
	 * spinner, with no county level.
	 */
	private final String beijing = "110000";
	private final String shanghai = "310000";
	private final String chongqing = "500000";
	private final String tianjin = "120000";

	/**
	 * Selected spinner positions, kept as indexes into banks, citys and countys; currCountyPos of
	 * -1 means the location id is taken from the city list.
	 */
	private Integer currBankPos = 0;
	private Integer currProvincePos = 0;
	private Integer currCityPos = 0;
	private Integer currCountyPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.mUserinfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
		setContentView(R.layout.updatealipay_activity);
		initView();
		UserHelp.GetBankList(context, this);
		UserHelp.GetLocationP(context, this);

	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.iv_left);
		img_back.setImageResource(R.drawable.selector_btn_back);
		tv_title = (TextView) findViewById(R.id.tv_left);
		tv_title.setText("修改银行卡账号");
		img_clear = (ImageView) findViewById(R.id.img_clear);
		img_clear.setOnClickListener(this);
		findViewById(R.id.ll_left).setOnClickListener(this);

		ed_name = (EditText) findViewById(R.id.ed_name);
		this.ed_bank_spin = (Spinner) findViewById(R.id.ed_bank_spin);
		this.ed_bank_num = (EditText) findViewById(R.id.ed_bank_num);
		this.ed_login_pwd = (EditText) findViewById(R.id.ed_login_pwd);
		this.province_spinner = (Spinner) findViewById(R.id.province_spinner);
		this.city_spinner = (Spinner) findViewById(R.id.city_spinner);
		this.county_spinner = (Spinner) findViewById(R.id.county_spinner);
		layout_binder_card = (LinearLayout) findViewById(R.id.layout_binder_card);
		layout_binder_card.setOnClickListener(this);

		this.ed_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(ed_name.getText().toString())) {
					img_clear.setVisibility(View.GONE);
				} else {
					img_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 每4位数字插入一个空格
		ed_bank_num.addTextChangedListener(new TextWatcher() {
			// lastlen is the digit count of the previous text with spaces removed; comparing it
			// with the new count tells typing from deleting.
			private int lastlen = 0;
			private String lastString = "";
			private int myend = 0;
			private StringBuilder sb = null;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// settingText is true when this call comes from the watcher's own setText, so it
				// only records the new digit count and clears the flag instead of reformatting
				// again.
				if (settingText) {
					lastlen = ed_bank_num.getText().toString()
							.replaceAll(" ", "").length();
					settingText = false;
				} else {
					sb = new StringBuilder();

					myend = ed_bank_num.getSelectionEnd();
					String strtrim = ed_bank_num.getText().toString()
							.replaceAll(" ", "");
					sb.append(strtrim);
					int len = strtrim.length();
					int i = 0;
					int j = 0;
					// Growing input puts a space after digit indexes 3, 7, 11 and 15, but not
					// after the last digit: "12345678" becomes "1234 5678", while "1234" gets no
					// space.
					if (len >= lastlen) {
						lastString = ed_bank_num.getText().toString();// 保存上一次的状态
						lastlen = len;
						for (i = 0; i < len - 1; i++) {
							if (i == 3 | i == 7 | i == 11 | i == 15) {
								j++;
								sb.insert(i + j, " ");
								settingText = true;
							}
						}

						if (settingText) {
							ed_bank_num.setText(sb.toString());
							// The cursor position was read before reformatting. Typing the fifth
							// digit turns "12345" (cursor 5) into "1234 5"; index 4 is a space, so
							// the cursor moves to 6, after the new digit.
							if (sb.charAt(myend - 1) == ' ') {
								ed_bank_num.setSelection(myend + 1);
							} else {
								ed_bank_num.setSelection(myend);
							}
						}
					} else {
						lastString = ed_bank_num.getText().toString();// 保存上一次的状态
						lastlen = len;

						// Shrinking to exactly four digits drops the trailing space: deleting from
						// "1234 5" leaves "1234 ", which is rewritten as "1234" with the cursor at
						// 4.
						if (len == 4) {
							settingText = true;
							myend = 4;
						} else {
							for (i = 0; i < len - 1; i++) {
								if (i == 3 | i == 7 | i == 11 | i == 15) {
									j++;
									sb.insert(i + j, " ");
									settingText = true;
								}
							}
						}

						if (settingText) {
							ed_bank_num.setText(sb.toString());
							// lastString holds the text before this reformat, so if a space sits
							// just before the cursor there, the cursor steps back one to stay
							// beside the same digit.
							if (myend > 0 && lastString.charAt(myend - 1) == ' ') {
								ed_bank_num.setSelection(myend - 1);
							} else {
								ed_bank_num.setSelection(myend);
							}

						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.img_clear:
			ed_name.getText().clear();
			break;
		case R.id.layout_binder_card:

			// Spaces are stripped, so validation and the server get digits only.
			final String card_num = ed_bank_num.getText().toString().replaceAll(" ", "");
			
			switch (checkData()) {
			case 0:
				
				// For third-party accounts with no stored password, the typed password is checked
				// by logging in with the stored email. The bank update is sent only from the login
				// success callback, and break skips the local check.
				if (MyApplication.sp.getIsThird() && MyApplication.sp.getPwd().equals("")) {
					UserHelp.login(context, MyApplication.sp.getEmail(),ed_login_pwd.getText().toString(),
						new UserHelp.LRFSucess() {
								@Override
								public void onLRFSucess() {
									UserHelp.UpdateBankInfo(context,
										ed_name.getText().toString(),
										currCountyPos == -1 ? citys.get(currCityPos).getId() : countys.get(currCountyPos).getId(),
										banks.get(currBankPos).getId(), card_num, UpdateAlipay_Activity.this);
						}});
					break;
				}
				try {
					// Otherwise the typed password is encrypted, hex-encoded and compared with the
					// stored value; a mismatch shows a toast, and an exception is only printed.
					if (AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(ed_login_pwd.getText().toString())).equals(MyApplication.sp.getPwd())) {
						UserHelp.UpdateBankInfo(context,
								ed_name.getText().toString(),
								currCountyPos == -1 ? citys.get(currCityPos).getId() : countys.get(currCountyPos).getId(),
								banks.get(currBankPos).getId(), card_num, this);
					} else {
						Toast.makeText(context, "密码错误！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(context, "账户名不能为空！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "银行卡账号不能为空！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "银行卡账号不正确！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "密码错误！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Returns 0 when valid, 1 for an empty name, 2 for an empty card number, and 3 when
	 * StringMatch.checkBankCard rejects the digits; the first failing check decides.
	 */
	public int checkData() {
		int flag = 0;
		String card_num = ed_bank_num.getText().toString().replaceAll(" ", "");
		if (ed_name.getText().toString().equals("")) {
			flag = 1;
		} else if (card_num.equals("")) {
			flag = 2;
		} else if (!StringMatch.checkBankCard(card_num)) {
			flag = 3;
		}
		return flag;
	}

	@Override
	public void onSucess(ArrayList<Bank> list) {
		banks = list;
		// Names are built in list order, so a spinner position indexes banks directly.
		String[] data = new String[banks.size()];
		for (int i = 0; i < list.size(); i++) {
			data[i] = banks.get(i).getName();
		}
		spinAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, data);
		ed_bank_spin.setAdapter(spinAdapter);
		ed_bank_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				currBankPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onGetLocationPSucess(ArrayList<MPLocation> list) {
		provinces = list;
		String[] data = new String[provinces.size()];
		for (int i = 0; i < list.size(); i++) {
			data[i] = provinces.get(i).getName();
		}
		provinceAdapter = new ArrayAdapter<String>(UpdateAlipay_Activity.this, R.layout.item_spinner, data);
		province_spinner.setAdapter(provinceAdapter);
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				/* 初始化 */
				currProvincePos = position;

				// 直辖市直接查询区县（type 3），其余省份查询城市（type 0）
				if (!provinces.get(position).getId().equals(beijing) && !provinces.get(position).getId().equals(tianjin) && !provinces.get(position).getId().equals(shanghai) && !provinces.get(position).getId().equals(chongqing)) {
					UserHelp.GetLocation( UpdateAlipay_Activity.this, provinces.get(position).getId(), 0, UpdateAlipay_Activity.this);
				} else {
					UserHelp.GetLocation(context, provinces.get(position).getId(), 3, UpdateAlipay_Activity.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public void onGetLocationSucess(ArrayList<MLocation> list, int type) {
		// Type 0 is the city list of a normal province; picking a city requests its counties as
		// type 1.
		if (type == 0) {
			citys = list;
			String[] data = new String[citys.size()];
			for (int i = 0; i < list.size(); i++) {
				data[i] = citys.get(i).getName();
			}
			this.cityAdapter = new ArrayAdapter<String>(UpdateAlipay_Activity.this, R.layout.item_spinner, data);
			this.city_spinner.setAdapter(this.cityAdapter);
			this.city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					currCityPos = position;
					/* 查询区县 */
					UserHelp.GetLocation(context, citys.get(position).getId(), 1, UpdateAlipay_Activity.this);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else if (type == 1) {
			// Type 1 is the county list; the county spinner's position feeds the submitted
			// location id.
			countys = list;

			String[] data = new String[countys.size()];
			for (int i = 0; i < list.size(); i++) {
				data[i] = countys.get(i).getName();
			}
			countyAdapter = new ArrayAdapter<String>(
					UpdateAlipay_Activity.this, R.layout.item_spinner, data);
			county_spinner.setAdapter(countyAdapter);
			county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					currCountyPos = position;

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			// Any other type (3 here) puts districts in the city spinner and sets currCountyPos to
			// -1. It also detaches the county listener so a selection cannot overwrite -1, and
			// picking a district leaves a single empty county entry.
			currCountyPos = -1;
			county_spinner.setOnItemSelectedListener(null);
			citys = list;
			String[] data = new String[citys.size()];
			for (int i = 0; i < list.size(); i++) {
				data[i] = citys.get(i).getName();
			}
			this.cityAdapter = new ArrayAdapter<String>(UpdateAlipay_Activity.this, R.layout.item_spinner, data);
			this.city_spinner.setAdapter(this.cityAdapter);
			this.city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					currCityPos = position;
					String[] temp = { "" };
					countyAdapter = new ArrayAdapter<String>(context, R.layout.item_spinner, temp);
					county_spinner.setAdapter(countyAdapter);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

	}

	@Override
	public void onUpdateBankInfoSucess() {
		Toast.makeText(getApplicationContext(), "绑定成功！", Toast.LENGTH_SHORT)
				.show();
		Intent intent = new Intent();
		// The stored and returned number is the displayed text, spaces included.
		MyApplication.sp.setBankNum(ed_bank_num.getText().toString());
		intent.putExtra("bank_account", ed_bank_num.getText().toString());
		setResult(1, intent);
		finish();
	}

	/**
	 * Shared between the card-number watcher and its own setText calls, which re-enter
	 * afterTextChanged.
	 */
	private boolean settingText = false;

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
}
