package com.ixmetia.battery.tianneng.http;

import android.os.Handler;

import com.ixmetia.battery.tianneng.bean.StarUserInfo;

import org.json.JSONObject;

/**
 * The signed-in user's own record. Runs on the caller's thread, answers through its Handler.
 */
public class UserInfoManager {

	public static void queryPerson(String url, String userCode, Handler handler) {
		queryPerson(url, userCode, handler, 15);
	}

	/** The StarUserInfo comes back under the given what. */
	public static void queryPerson(String url, String userCode, Handler handler, int what) {
		JSONObject reply = HttpHelper.request(url, HttpHelper.map("userCode", userCode), handler, -1);
		if (reply != null) {
			HttpHelper.send(handler, what, HttpHelper.toBean(reply.optJSONObject("data"), StarUserInfo.class));
		}
	}

	/** Sends every field the user has; success carries the server's message. */
	public static void modifyAccountInfo(String url, StarUserInfo userInfo, Handler handler) {
		JSONObject reply = HttpHelper.request(url, HttpHelper.params(userInfo), handler, 12);
		if (reply != null) {
			HttpHelper.send(handler, 11, reply.optString("msg"));
		}
	}
}
