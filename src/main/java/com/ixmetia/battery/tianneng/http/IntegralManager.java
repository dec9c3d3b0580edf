package com.ixmetia.battery.tianneng.http;

import android.os.Handler;

import com.ixmetia.battery.tianneng.bean.IntegralBean;
import com.ixmetia.battery.tianneng.bean.IntegralDetailsBean;

import org.json.JSONObject;

/**
 * Points on the sales server. Runs on the caller's thread, answers through its Handler.
 */
public class IntegralManager {

	public static void queryIngegral(String url, String userCode, Handler handler) {
		JSONObject reply = HttpHelper.request(url, HttpHelper.map("userCode", userCode), handler, -1);
		if (reply != null) {
			HttpHelper.send(handler, 15, HttpHelper.toBean(reply.optJSONObject("data"), IntegralBean.class));
		}
	}

	public static void queryIntegralDetail(String url, String userCode, String page, String pageSize,
			Handler handler) {
		JSONObject reply = HttpHelper.request(url,
				HttpHelper.map("userCode", userCode, "page", page, "pageSize", pageSize), handler, 1570);
		if (reply != null) {
			HttpHelper.send(handler, 1571, HttpHelper.toList(reply.optJSONArray("data"), IntegralDetailsBean.class));
		}
	}
}
