/*
 * Fills three cascading spinners: provinces load at start, picking a province loads its cities
 * (type 0), and picking a city loads its counties (type 1). Saving checks the required fields,
 * joins the chosen names with the street into one location string and sends the address to the
 * server. Only when the server confirms, in onSucess, are the values copied into preferences and
 * the screen closed or the exchange started.
 */
package com.melnelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.base.BaseActivity;
import com.melnelor.client.model.ConsigneeInfo;
import com.melnelor.client.model.ExchangeGoods;
import com.melnelor.client.model.MLocation;
import com.melnelor.client.model.MPLocation;
import com.melnelor.client.util.StringMatch;
import com.melnelor.client.util.UserHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 收货地址: consignee, phone, QQ, zip code and the location (province, city and county from
 * getTopArea/getSubArea, then the street), saved by updateAddress; the result 0 carries the
 * ConsigneeInfo as "data". Opened for the exchange of a posted goods (extras fromConvert, exGoods),
 * it then exchanges that goods and returns 1 when done.
 */
public class Address_Activity extends BaseActivity implements View.OnClickListener,
		UserHelp.GetLocationSucess, UserHelp.GetLocationPSucess, UserHelp.UpdateConsigneeInfoSucess {

	private EditText ed_consignee, ed_phone, ed_qq, ed_zip, ed_street;
	private Spinner province_spinner, city_spinner, county_spinner;
	private ArrayList<MPLocation> provinces;
	private ArrayList<MLocation> citys;
	private boolean fromConvert;
	private ExchangeGoods exGoods;
	/**
	 * The address sent by the last save, kept so that onSucess stores exactly what was sent.
	 */
	private ConsigneeInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);
		fromConvert = getIntent().getBooleanExtra("fromConvert", false);
		// Null unless an exchange opened this screen; it is only read when fromConvert is true.
		exGoods = (ExchangeGoods) getIntent().getSerializableExtra("exGoods");
		initView();
		UserHelp.GetLocationP(context, this);
	}

	private void initView() {
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		((TextView) findViewById(R.id.tv_left)).setText("收货地址");
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.layout_save).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_save)).setText(fromConvert ? "保存并兑换" : "保存");
		ed_consignee = (EditText) findViewById(R.id.ed_consignee);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_qq = (EditText) findViewById(R.id.ed_qq);
		ed_zip = (EditText) findViewById(R.id.ed_zip);
		ed_street = (EditText) findViewById(R.id.ed_street);
		province_spinner = (Spinner) findViewById(R.id.province_spinner);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		county_spinner = (Spinner) findViewById(R.id.county_spinner);
		// the saved address, as getUserInfo last gave it
		ed_consignee.setText(MyApplication.sp.getConsignee());
		ed_phone.setText(MyApplication.sp.getPhone());
		ed_qq.setText(MyApplication.sp.getQq());
		ed_zip.setText(MyApplication.sp.getZipCode());
		// The saved location is only a hint, so it does not count as filled in: the street has to
		// be typed again to pass the empty check.
		ed_street.setHint(MyApplication.sp.getLocation());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.layout_save:
			String consignee = ed_consignee.getText().toString().trim();
			String phone = ed_phone.getText().toString().trim();
			String street = ed_street.getText().toString().trim();
			// QQ and zip code may be left empty; consignee, phone and street may not.
			if (TextUtils.isEmpty(consignee) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(street)) {
				Toast.makeText(context, "有空选项，请检查！", Toast.LENGTH_SHORT).show();
			} else if (!StringMatch.isPhone(phone)) {
				Toast.makeText(context, "手机号码不正确！", Toast.LENGTH_SHORT).show();
			} else {
				StringBuilder location = new StringBuilder();
				// A spinner with no adapter gives a null selection and is skipped; the names are
				// joined with no separator, so province "P", city "C", no county and street "S"
				// give "PCS".
				for (Spinner s : new Spinner[] { province_spinner, city_spinner, county_spinner }) {
					if (s.getSelectedItem() != null) {
						location.append(s.getSelectedItem());
					}
				}
				info = new ConsigneeInfo(consignee, location.append(street).toString(),
						ed_zip.getText().toString().trim(), ed_qq.getText().toString().trim(), phone);
				// Nothing is stored locally here; the reply comes back through onSucess.
				UserHelp.UpdateConsigneeInfo(context, info, this);
			}
			break;
		}
	}

	@Override
	public void onSucess() {
		// Preferences change only after the server has accepted the address.
		MyApplication.sp.setConsignee(info.getConsignee());
		MyApplication.sp.setLocation(info.getLocation());
		MyApplication.sp.setZipCode(info.getZip_code());
		MyApplication.sp.setQq(info.getQq());
		MyApplication.sp.setPhone(info.getPhone());
		if (fromConvert) {
			// a posted goods is sent to the address just saved
			UserHelp.ExchangeGoods(context, exGoods.getId(), 0, "", new UserHelp.ExchangeGoodsSuccess() {
				@Override
				public void onExchangeGoodsSuccess(boolean success) {
					if (success) {
						setResult(1);
						finish();
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
			// Result 0 hands the saved ConsigneeInfo back to the caller.
			setResult(0, new Intent().putExtra("data", info));
			finish();
		}
	}

	@Override
	public void onGetLocationPSucess(ArrayList<MPLocation> list) {
		provinces = list;
		// A Spinner reports its first item as selected once it is laid out, so the cities of the
		// first province are requested without any tap.
		province_spinner.setAdapter(names(list));
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// a municipality's children are its districts, and theirs are none
				UserHelp.GetLocation(context, provinces.get(position).getId(), 0, Address_Activity.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onGetLocationSucess(ArrayList<MLocation> list, int type) {
		// The type echoes the one passed to GetLocation: 0 answers a city request, anything else a
		// county request.
		if (type == 0) {
			citys = list;
			city_spinner.setAdapter(names(list));
			// Clears the counties of the previous city, so they are not added to the location
			// before the new city's counties arrive.
			county_spinner.setAdapter(null);
			city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					UserHelp.GetLocation(context, citys.get(position).getId(), 1, Address_Activity.this);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			// An empty list leaves no adapter, so the county spinner selects nothing and adds
			// nothing to the location.
			county_spinner.setAdapter(list.isEmpty() ? null : names(list));
		}
	}

	/**
	 * Elements that are not MPLocation are cast to MLocation, so the list must hold only these two
	 * types.
	 */
	private ArrayAdapter<String> names(ArrayList<? extends Object> list) {
		ArrayList<String> names = new ArrayList<String>();
		for (Object o : list) {
			names.add(o instanceof MPLocation ? ((MPLocation) o).getName() : ((MLocation) o).getName());
		}
		return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent needs the onResume and onPause pair to measure the time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
