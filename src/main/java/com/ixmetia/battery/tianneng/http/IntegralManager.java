/*
 * Both calls build their form fields with HttpHelper.map and hand them, the caller's Handler, two
 * message codes and a bean class to HttpHelper. queryIngegral expects one IntegralBean, and
 * queryIntegralDetail expects a page of IntegralDetailsBean rows.
 */
package com.ixmetia.battery.tianneng.http;

import android.os.Handler;

import com.ixmetia.battery.tianneng.bean.IntegralBean;
import com.ixmetia.battery.tianneng.bean.IntegralDetailsBean;

/**
 * Points on the sales server. Runs on the caller's thread, answers through its Handler.
 */
public class IntegralManager {

	public static void queryIngegral(String url, String userCode, Handler handler) {
		HttpHelper.bean(url, HttpHelper.map("userCode", userCode), handler, 15, -1, IntegralBean.class);
	}

	public static void queryIntegralDetail(String url, String userCode, String page, String pageSize,
			Handler handler) {
		HttpHelper.list(url, HttpHelper.map("userCode", userCode, "page", page, "pageSize", pageSize), handler, 1571,
				1570, IntegralDetailsBean.class);
	}
}
