// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface). It keeps whether push is
// started or stopped (in the app's preferences, as the SDK keeps it across restarts) and answers
// setAliasAndTags on the main thread. No push service runs: a push arrives as the broadcast the SDK
// would send to the app's receiver (the ACTION_* intents with the EXTRA_* values below), which a run
// or test sends itself.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRAS = "cn.jpush.android.EXTRA";

	private static SharedPreferences state(Context context) {
		return context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		state(context).edit().putBoolean("inited", true).commit();
	}

	public static void stopPush(Context context) {
		state(context).edit().putBoolean("stopped", true).commit();
	}

	public static void resumePush(Context context) {
		state(context).edit().putBoolean("stopped", false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return !state(context).getBoolean("inited", false) || state(context).getBoolean("stopped", false);
	}

	// 0 = set; 6003 = alias with characters the push service refuses; 6004 = alias over 40 bytes.
	// A null alias leaves it unchanged and "" clears it.
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code;
		if (alias == null || alias.length() == 0) {
			code = 0;
		} else if (!alias.matches("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]+")) {
			code = 6003;
		} else if (alias.getBytes(StandardCharsets.UTF_8).length > 40) {
			code = 6004;
		} else {
			code = 0;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}
}
