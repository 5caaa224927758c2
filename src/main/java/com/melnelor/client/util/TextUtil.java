/*
 * Maps each char: 12288 to 32, and those between 65280 and 65375 down by 65248 (65297 becomes 49).
 */
package com.melnelor.client.util;

public class TextUtil {

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
