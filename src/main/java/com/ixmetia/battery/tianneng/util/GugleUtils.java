/*
 * Shows the given message in a short Toast on the given context.
 */
package com.ixmetia.battery.tianneng.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class GugleUtils {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
