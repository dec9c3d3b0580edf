/*
 * Turns server time strings into the caller's pattern, trying digits as epoch milliseconds before
 * the two text formats.
 */
package com.ixmetia.battery.tianneng.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换
 */
public class DateFormat {

	/**
	 * 把服务器给的时间（"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd" 或毫秒数）按 pattern 输出；
	 * 为空或无法识别时返回 ""
	 */
	public static String getHaveTime(String time, String pattern) {
		if (time == null || time.trim().length() == 0) {
			return "";
		}
		time = time.trim();
		Date date = null;
		if (time.matches("\\d{9,18}")) {
			date = new Date(Long.parseLong(time));
		} else {
			// parse accepts a valid date followed by extra text, so a value with hours and minutes
			// but no seconds fails here. It then matches the date-only format and loses its time.
			date = parse(time, "yyyy-MM-dd HH:mm:ss");
			if (date == null) {
				date = parse(time, "yyyy-MM-dd");
			}
		}
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Non-lenient parsing rejects a thirteenth month rather than rolling it into the next
		// year.
		format.setLenient(false);
		try {
			return format.parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
