/*
 * Regex checks for e-mail, mobile number and bank card; Pattern.matches throws on null input.
 */
package com.melnelor.client.util;

import java.util.regex.Pattern;

public class StringMatch {

	public static boolean isEmail(String str) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	public static boolean isPhone(String str) {
		// Eleven digits: 1, then 3-9, then nine more.
		return Pattern.matches("^1[3-9]\\d{9}$", str);
	}

	/**
	 * 银行卡号：16-19位数字，Luhn校验
	 */
	public static boolean checkBankCard(String cardId) {
		if (!Pattern.matches("^\\d{16,19}$", cardId)) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < cardId.length(); i++) {
			int k = cardId.charAt(cardId.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				k *= 2;
				// Every second digit from the right is doubled; 8 becomes 16, then 7.
				if (k > 9) {
					k -= 9;
				}
			}
			sum += k;
		}
		return sum % 10 == 0;
	}
}
