/*
 * Small checks used around push setup: blank strings, the characters allowed in a tag or alias,
 * and whether an active network is connected.
 */
package com.ixmetia.battery.tianneng.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送相关的小工具：网络判断、别名校验
 */
public class ExampleUtil {

	public static boolean isEmpty(String str) {
		// Unlike ConstantUtil.isEmpty, a string of only whitespace counts as empty here.
		return str == null || str.trim().length() == 0;
	}

	// 别名只能含字母、数字、下划线和 @!#$&*+=.|
	public static boolean isValidTagAndAlias(String str) {
		return str != null && Pattern.matches("[\\w@!#$&*+=.|]+", str);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
