package com.melnelor.client.util;

import java.io.UnsupportedEncodingException;

/**
 * The initial of a name for the A-Z mall index: a Latin letter stands for itself, a Chinese
 * character gives the initial of its pinyin, from its place in GB2312, whose first-level
 * characters are ordered by pinyin. Anything else gives "#".
 */
public class ChineseCharToEn {

	// GB2312 area-position codes where each initial's characters begin; the last one ends them.
	private static final int[] SECTION_START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/** The upper-case initial of the first character of str, or "#"; never null. */
	public String getFirstLetter(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		try {
			byte[] gb = String.valueOf(c).getBytes("GB2312");
			if (gb.length == 2) {
				int code = ((gb[0] & 0xff) - 160) * 100 + (gb[1] & 0xff) - 160;
				for (int i = 0; i < INITIALS.length(); i++) {
					if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
						return String.valueOf(INITIALS.charAt(i));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "#";
	}
}
