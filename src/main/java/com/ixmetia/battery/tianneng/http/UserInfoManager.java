package com.ixmetia.battery.tianneng.http;

import android.os.Handler;

import com.ixmetia.battery.tianneng.bean.StarUserInfo;

/**
 * The signed-in user's own record. Runs on the caller's thread, answers through its Handler.
 */
public class UserInfoManager {

	public static void queryPerson(String url, String userCode, Handler handler) {
		queryPerson(url, userCode, handler, 15);
	}

	/** The StarUserInfo comes back under the given what; a failure as 12 with its text. */
	public static void queryPerson(String url, String userCode, Handler handler, int what) {
		HttpHelper.bean(url, HttpHelper.map("userCode", userCode), handler, what, 12, StarUserInfo.class);
	}

	/** Sends every field the user has; success carries the server's message. */
	public static void modifyAccountInfo(String url, StarUserInfo userInfo, Handler handler) {
		HttpHelper.message(url, HttpHelper.params(userInfo), handler, 11, 12);
	}
}
