package com.ixmetia.battery.tianneng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/** Starts the stub server afresh for each test and puts the app in the state a login leaves. */
public final class TestSupport {
	public static final String PASSWORD = "123456";
	public static final String PASSWORD_MD5 = "e10adc3949ba59abbe56e057f20f883e";
	private static StubServer server;

	private TestSupport() {
	}

	/** A fresh server on the app's port, seeded from data.json; waits while another run holds the port. */
	public static void startServer() throws Exception {
		stopServer();
		for (int i = 0; ; i++) {
			try {
				server = StubServer.start(8090);
				return;
			} catch (BindException e) {
				if (i == 600) throw e;
				Thread.sleep(500);
			}
		}
	}

	public static void stopServer() {
		if (server != null) server.stop();
		server = null;
	}

	/** The user's profile and function codes in StarApplication and the "tianneng" preferences, as login leaves them. */
	public static StarUserInfo loginAs(String userCode) throws Exception {
		StarApplication app = (StarApplication) RuntimeEnvironment.getApplication();
		JSONObject person = HttpHelper.post(BaseActivity.BASE_URL + "queryperson.do", HttpHelper.map("userCode", userCode));
		StarUserInfo user = HttpHelper.toBean(person.getJSONObject("data"), StarUserInfo.class);
		app.setUserInfo(user);
		JSONObject codes = HttpHelper.post(BaseActivity.BASE_URL + "queryAppResourcesByUsercode.do", HttpHelper.map("userCode", userCode))
				.getJSONObject("data");
		HashMap<String, String> functionCode = new HashMap<String, String>();
		for (Iterator<String> keys = codes.keys(); keys.hasNext();) {
			String key = keys.next();
			functionCode.put(key, codes.getString(key));
		}
		app.setFunctionCode(functionCode);
		app.getSharedPreferences("tianneng", Context.MODE_PRIVATE).edit().putString("usercode", userCode)
				.putString("userpwd", PASSWORD_MD5).putString("password", PASSWORD).putString("username", user.getUserName())
				.commit();
		return user;
	}

	/** Takes the device off the network, as the screens' network check sees it. */
	public static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Scrolls to the end of the list and drags upward, as a user pulls for the next page. */
	public static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View last = list.getChildAt(list.getChildCount() - 1);
		list.scrollListBy(Math.max(0, last.getBottom() - list.getHeight()));
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
	}

	/** Idles the main looper until the condition holds (the app's threads answer through Handlers), at most 10 s. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(50);
		}
		return false;
	}
}
