/*
 * Gathers unrelated static helpers for the client. One attaches a TextWatcher that regroups a
 * phone number's digits as 3-4-4 with spaces. Another fetches a Taobao or Tmall goods page with
 * FRequestUtil, takes its title and re-adds the footprint through UserHelp. The last two wrap
 * AESEncript's hex conversion and strip whitespace from a string.
 */
package com.melnelor.client.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnelor.client.net.FRequestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 手机号输入时按 3-4-4 加空格，如 "138 0013 8000"
	 */
	public static void fillTelSpeace(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are stripped first, so the grouping is rebuilt from the bare digits on
				// every edit, e.g. "1380013" becomes "138 0013".
				String num = s.toString().replace(" ", "");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < num.length(); i++) {
					// Length is not capped, so digits past the eleventh stay in the last group,
					// e.g. "138001380001" gives "138 0013 80001".
					if (i == 3 || i == 7) {
						sb.append(' ');
					}
					sb.append(num.charAt(i));
				}
				// The replace calls this method again, which then finds nothing to change.
				if (!sb.toString().equals(s.toString())) {
					s.replace(0, s.length(), sb.toString());
				}
			}
		});
	}

	/**
	 * 服务器不认识该商品时，取淘宝/天猫商品页的标题，带着商品信息重新添加足迹。goodkey 为 "0_id"(淘宝) 或 "999_id"(天猫)
	 */
	public static void getTBDetail(final String goodkey, final UserHelp.AddTraceListener listener) {
		// indexOf gives -1 when there is no underscore, so substring(0) takes the whole key as the
		// id.
		String id = goodkey.substring(goodkey.indexOf("_") + 1);
		// Only the "999_" prefix picks the Tmall page; any other key, including "0_", goes to the
		// Taobao page.
		String url = goodkey.startsWith("999_") ? "http://detail.m.tmall.com/item.htm?id=" + id
				: "http://h5.m.taobao.com/awp/core/detail.htm?id=" + id;
		FRequestUtil.get("no", url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The first title element is used; with none, the title sent is the empty string.
				Matcher m = Pattern.compile("<title>([^<]*)</title>").matcher(response);
				Map<String, String> map = new HashMap<String, String>();
				map.put("goodkey", goodkey);
				map.put("title", m.find() ? m.group(1).trim() : "");
				UserHelp.AddTraceWithGoods(map, listener);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the failure path reports here; on success the listener is handed on to
				// AddTraceWithGoods.
				if (listener != null)
					listener.onAddTraceBack(false);
			}
		}, false, -1);
	}

	/**
	 * 小写十六进制
	 */
	public static String parseByte2HexStr(byte[] buf) {
		return AESEncript.bytesToHex(buf);
	}

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		// In Java's regex syntax \s also matches carriage return, form feed and vertical tab.
		return Pattern.compile("\\s").matcher(str).replaceAll("");
	}
}
