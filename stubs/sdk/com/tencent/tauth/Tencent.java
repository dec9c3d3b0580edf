// Stand-in for the QQ Connect SDK's sign-in entry (com.tencent.tauth.Tencent). No QQ app is asked:
// login completes the listener on the main thread with {openid, access_token, expires_in}. The
// openid is "qq-" plus an id made once and kept in the app's preferences ("qq_stub", key "openid"),
// so it stays the same for one installation; a run or test may put its own openid there first.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private static final long EXPIRES_IN = 7776000;// seconds

	private final Context context;
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences preferences = context.getSharedPreferences("qq_stub", Context.MODE_PRIVATE);
		String id = preferences.getString("openid", null);
		if (id == null) {
			id = "qq-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			preferences.edit().putString("openid", id).commit();
		}
		final JSONObject result = new JSONObject();
		try {
			result.put("openid", id);
			result.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			result.put("expires_in", String.valueOf(EXPIRES_IN));
			setOpenId(id);
			setAccessToken(result.getString("access_token"), result.getString("expires_in"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(result);
			}
		});
		return 0;
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return login(activity, scope, listener);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	// The stand-in answers login at once, so no activity result ever carries a sign-in.
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
