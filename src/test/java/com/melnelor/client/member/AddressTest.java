/*
 * Checks the address form against the stub server as the seeded member. Spinners are chosen level
 * by level, waiting for each list to fill after its parent is picked, and then the typed fields
 * are saved. A save from the member centre stores the joined address on the user, shows a toast
 * and returns it with result 0. A save reached with an exchange goods also lowers that goods'
 * stock to 29 and returns result 1. An empty field or a short phone is refused with a toast and
 * leaves the stored address as seeded.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.melnelor.client.R;
import com.melnelor.client.activity.Address_Activity;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.model.ConsigneeInfo;
import com.melnelor.client.model.ExchangeGoods;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The consignee address: from the member centre, and before the exchange of a posted goods. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Applies keep to the store sections that the member tests change, because these tests write
	 * addresses and stock.
	 */
	@Rule
	public final TestRule store = keep(Member.SECTIONS);

	@Before
	public void setUp() throws Exception {
		// Each test runs as the seeded member, so saves land on that user's record.
		logIn(Member.UID);
	}

	@Test
	public void theAddressPickedAndTypedIsSavedAndReturned() throws Exception {
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		center.findViewById(R.id.layout_address).performClick();
		Address_Activity address = Robolectric.buildActivity(Address_Activity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		// The county list fills only after the city is chosen, and pick waits for that.
		pick(address, "广东省", "深圳市", "南山区");
		((EditText) address.findViewById(R.id.ed_consignee)).setText("王五");
		((EditText) address.findViewById(R.id.ed_phone)).setText("13800138000");
		((EditText) address.findViewById(R.id.ed_street)).setText("科技园路8号");

		address.findViewById(R.id.layout_save).performClick();
		// The save makes a server round trip, so the test waits for the screen to finish instead
		// of asserting right after the click.
		waitFor(address::isFinishing);

		// The stored address is province, city, county and street joined with no separators.
		assertEquals("广东省深圳市南山区科技园路8号", find("users", "uid", Member.UID).get("location").getAsString());
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// Result code 0 here, with the saved consignee in the "data" extra.
		assertEquals(0, shadowOf(address).getResultCode());
		ConsigneeInfo info = (ConsigneeInfo) shadowOf(address).getResultIntent().getSerializableExtra("data");
		assertEquals("13800138000", info.getPhone());
		assertEquals("广东省深圳市南山区科技园路8号", info.getLocation());
	}

	@Test
	public void aPostedGoodsIsExchangedOnceTheAddressIsSaved() throws Exception {
		// The goods with id 5, read from the store and parsed into the model passed as the
		// "exGoods" extra.
		ExchangeGoods goods = new Gson().fromJson(find("exchange_goods", "id", "5"), ExchangeGoods.class);
		Address_Activity address = Robolectric.buildActivity(Address_Activity.class,
				new Intent().putExtra("fromConvert", true).putExtra("exGoods", goods)).setup().get();
		// Only two levels are picked; the null county stops pick after the city.
		pick(address, "北京市", "朝阳区", null);
		((EditText) address.findViewById(R.id.ed_consignee)).setText("王五");
		((EditText) address.findViewById(R.id.ed_phone)).setText("13800138000");
		((EditText) address.findViewById(R.id.ed_street)).setText("建国路1号");

		address.findViewById(R.id.layout_save).performClick();
		waitFor(address::isFinishing);

		assertEquals("北京市朝阳区建国路1号", find("users", "uid", Member.UID).get("location").getAsString());
		// The exchange must leave this goods' stock at 29.
		assertEquals("29", find("exchange_goods", "id", "5").get("in_stock").getAsString());
		// Result 1 tells this exchange path apart from the plain save's 0.
		assertEquals(1, shadowOf(address).getResultCode());
	}

	@Test
	public void anIncompleteAddressOrAWrongPhoneIsNotSent() throws Exception {
		Address_Activity address = Robolectric.buildActivity(Address_Activity.class).setup().get();
		// With every field empty, the refusal toast is read straight after the click, with no
		// wait.
		address.findViewById(R.id.layout_save).performClick();
		assertEquals("有空选项，请检查！", ShadowToast.getTextOfLatestToast());

		((EditText) address.findViewById(R.id.ed_consignee)).setText("王五");
		((EditText) address.findViewById(R.id.ed_street)).setText("科技园路8号");
		((EditText) address.findViewById(R.id.ed_phone)).setText("1380013");
		// A seven-digit phone fails the check even with the other typed fields filled.
		address.findViewById(R.id.layout_save).performClick();
		assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
		assertFalse(address.isFinishing());
		// The location still holds the seeded address, so neither attempt saved anything.
		assertEquals("广东省广州市天河区体育西路1号", find("users", "uid", Member.UID).get("location").getAsString());
	}

	/** Chooses the province, then the city and the county as they arrive; county null: none may come. */
	private static void pick(Activity a, String province, String city, String county) throws Exception {
		Spinner[] spinners = {a.findViewById(R.id.province_spinner), a.findViewById(R.id.city_spinner), a.findViewById(R.id.county_spinner)};
		String[] names = {province, city, county};
		// Stops at the first null name, so a null county skips only the last spinner.
		for (int i = 0; i < 3 && names[i] != null; i++) {
			Spinner s = spinners[i];
			String name = names[i];
			// A name may not be listed yet, so the loop waits for it, selects it, and then waits
			// until the selection has taken.
			waitFor(() -> indexOf(s, name) >= 0);
			s.setSelection(indexOf(s, name));
			waitFor(() -> name.equals(s.getSelectedItem()));
		}
	}

	private static int indexOf(Spinner s, String name) {
		// A spinner with no adapter yet counts as not found, and the method returns -1.
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
			if (name.equals(s.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}
}
