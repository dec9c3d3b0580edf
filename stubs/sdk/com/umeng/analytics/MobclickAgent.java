// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the app only reports
// screen visits and asks for online settings; nothing is collected or sent, so every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
