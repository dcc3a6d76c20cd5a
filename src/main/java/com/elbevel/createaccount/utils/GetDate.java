/*
 * Each getInstance call refreshes the three static fields with today's date, so read them after
 * calling it.
 */
package com.elbevel.createaccount.utils;

import java.util.Calendar;

/**
 * 当前日期，月份从0开始（与DatePickerDialog一致）
 */
public class GetDate {
	public static int year;
	public static int month;
	public static int day;

	public static GetDate getInstance() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		return new GetDate();
	}
}
