package com.ixmetia.battery.tianneng.http;

import android.os.Handler;

import com.ixmetia.battery.tianneng.bean.AreaBean;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sign-in, sign-up and account calls. Every method runs on the caller's thread and answers only
 * through the caller's Handler.
 */
public class LoginOrSignUpManager {

	public static void login(String url, StarUserInfo userInfo, Handler handler) {
		if (HttpHelper.request(url, HttpHelper.params(userInfo), handler, 6) != null) {
			HttpHelper.send(handler, 5, null);
		}
	}

	/** A bound account comes back as 88 with its StarUserInfo; an openid bound to none as 44. */
	public static void thirdlogin(String url, StarUserInfo userInfo, Handler handler) {
		JSONObject reply = HttpHelper.request(url, HttpHelper.params(userInfo), handler, 6);
		if (reply == null) {
			return;
		}
		if (reply.isNull("data")) {
			HttpHelper.send(handler, 44, null);
		} else {
			HttpHelper.send(handler, 88, HttpHelper.toBean(reply.optJSONObject("data"), StarUserInfo.class));
		}
	}

	/** WeChat's token service answers in its own shape: {"openid": ...} or {"errcode": ..., "errmsg": ...}. */
	public static void getWxopenid(String url, String appId, String secret, String code, String grantType,
			Handler handler) {
		try {
			JSONObject reply = HttpHelper.post(url, HttpHelper.map("appid", appId, "secret", secret, "code", code,
					"grant_type", grantType));
			if (reply.isNull("openid")) {
				HttpHelper.send(handler, 6, "微信授权失败：" + reply.optString("errmsg"));
			} else {
				HttpHelper.send(handler, 1568, reply.optString("openid"));
			}
		} catch (IOException e) {
			HttpHelper.send(handler, 6, "网络连接失败");
		} catch (JSONException e) {
			HttpHelper.send(handler, 6, "微信授权失败");
		}
	}

	public static void activateAccount(String url, String userCode, String activationCode, String qqopenid,
			String wxopenid, Handler handler) {
		if (HttpHelper.request(url, HttpHelper.map("userCode", userCode, "activationCode", activationCode,
				"qqopenid", qqopenid, "wxopenid", wxopenid), handler, 3) != null) {
			HttpHelper.send(handler, 4, null);
		}
	}

	/** Success carries the activation code. */
	public static void signUp(String url, StarUserInfo userInfo, Handler handler) {
		JSONObject reply = HttpHelper.request(url, HttpHelper.params(userInfo), handler, 2);
		if (reply != null) {
			HttpHelper.send(handler, 1, HttpHelper.data(reply));
		}
	}

	/** 71: the code is free, 72: it is taken. A network error says neither. */
	public static void registering(String url, String userCode, Handler handler) {
		try {
			boolean free = HttpHelper.post(url, HttpHelper.map("userCode", userCode)).optBoolean("success");
			HttpHelper.send(handler, free ? 71 : 72, null);
		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}

	public static void getArea(String url, Handler handler) {
		HttpHelper.list(url, null, handler, 13, -1, AreaBean.class);
	}

	public static void changePwd(String url, StarUserInfo userInfo, Handler handler) {
		if (HttpHelper.request(url, HttpHelper.params(userInfo), handler, 10) != null) {
			HttpHelper.send(handler, 9, null);
		}
	}

	public static void validatePwd(String url, StarUserInfo userInfo, Handler handler) {
		if (HttpHelper.request(url, HttpHelper.params(userInfo), handler, 8) != null) {
			HttpHelper.send(handler, 7, null);
		}
	}

	/** The children come back with userId = the child's login code. A failure only closes the dialog (82). */
	public static void queryChildAccounts(String url, String parentUserCode, Handler handler) {
		HttpHelper.list(url, HttpHelper.map("userCode", parentUserCode), handler, 1001, 82, StarUserInfo.class);
	}

	public static void deleteChild(String url, String parentUserCode, String childUserId, Handler handler) {
		if (HttpHelper.request(url, HttpHelper.map("userCode", parentUserCode, "userId", childUserId), handler,
				82) != null) {
			HttpHelper.send(handler, 81, null);
		}
	}

	/** The child's password goes as typed; the server stores its MD5. */
	public static void signUpChild(String url, String parentUserCode, String userCode, String userPwd,
			String userName, String userPhone, String areaId, Handler handler) {
		HttpHelper.message(url, HttpHelper.map("parentUserCode", parentUserCode, "userCode", userCode, "userPwd",
				userPwd, "userName", userName, "userPhone", userPhone, "areaId", areaId), handler, 101, 102);
	}
}
