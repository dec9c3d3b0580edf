/*
 * Static checks that tolerate null: every pattern test goes through matches, which returns false
 * for null and requires the whole string to fit the pattern.
 */
package com.ixmetia.battery.tianneng.util;

import java.util.regex.Pattern;

/**
 * 常用判断：空串、输入格式（账号密码、中文姓名、手机号、邮箱）
 */
public class ConstantUtil {

	public static boolean isEmpty(String str) {
		// Whitespace counts as content here, so " " is not empty, unlike ExampleUtil.isEmpty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	// null 转为空串
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	// 只含字母和数字
	public static boolean isCharOrNum(String str) {
		return matches("[A-Za-z0-9]+", str);
	}

	// 2-8 个汉字
	public static boolean ChineseNameValidate(String name) {
		return matches("[\\u4e00-\\u9fa5]{2,8}", name);
	}

	// 手机号：1 开头，第二位 3-9，共 11 位
	public static boolean isMobileNO(String mobile) {
		// An 11-digit number starting 13 passes; one starting 12, or one with 10 digits, fails.
		return matches("1[3-9]\\d{9}", mobile);
	}

	public static boolean isEmail(String email) {
		return matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}", email);
	}

	private static boolean matches(String regex, String str) {
		return str != null && Pattern.matches(regex, str);
	}
}
