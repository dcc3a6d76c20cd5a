/*
 * Validates an 18-character resident id. It checks for 17 digits, a real birth date at positions
 * 7–14 that is not in the future, and a weighted check character at the end.
 */
package com.elbevel.createaccount.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位身份证号校验
 */
public class IdCardUtils {
	// 前17位的加权因子
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };
	// 校验码
	private static final String CHECK = "10X98765432";

	public static boolean confirmation(String idCard) {
		if (idCard == null || idCard.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idCard.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * WEIGHT[i];
		}
		// 出生日期
		String birth = idCard.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible values such as month 13 or day 32.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			if (date.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		char last = Character.toUpperCase(idCard.charAt(17));
		// Example: a weighted sum of 134 gives 134 % 11 = 2, so the last character must be X. A
		// lowercase x also passes.
		return last == CHECK.charAt(sum % 11);
	}
}
