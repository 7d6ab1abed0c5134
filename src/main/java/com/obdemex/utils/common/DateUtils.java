/*
 * Converts between strings and Dates with SimpleDateFormat patterns, building a new formatter on
 * every call. Null input gives null when parsing and "" when formatting, rather than throwing.
 */
package com.obdemex.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 按格式把字符串解析为日期，解析失败时返回null
	 */
	public static Date parseStringDateToDate(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按格式把日期转为字符串
	 */
	public static String parseLongDateToStringDate(Date date, String pattern) {
		return parseDateToString(date, pattern);
	}

	/**
	 * 按格式把日期转为字符串
	 */
	public static String parseDateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 毫秒时间转为"yyyy-MM-dd HH:mm"
	 */
	public static String getTime(long time) {
		// The text uses the device's default time zone, so the same millis can print differently
		// on devices set to other zones.
		return parseDateToString(new Date(time), "yyyy-MM-dd HH:mm");
	}
}
