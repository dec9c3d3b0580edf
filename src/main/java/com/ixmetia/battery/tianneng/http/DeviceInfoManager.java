/*
 * Posts each battery, message, dictionary and logistics request through HttpHelper and reports the
 * outcome only by sending Handler messages. The network call blocks until the reply arrives. Most
 * methods use one of three HttpHelper shapes: list sends the reply's data array as beans, bean
 * sends one bean (null when data is missing), and message sends the server's msg text. On failure,
 * the failWhat code carries the server's msg or a network or parse text, and a failWhat of -1
 * means failures are not reported at all. Several codes are shared by different methods, so a
 * Handler must know which request it made.
 */
package com.ixmetia.battery.tianneng.http;

import android.os.Handler;

import com.ixmetia.battery.tianneng.bean.BankBean;
import com.ixmetia.battery.tianneng.bean.BatteryCodeBean;
import com.ixmetia.battery.tianneng.bean.BatteryRecyclingBean;
import com.ixmetia.battery.tianneng.bean.BatteryRecyclingRecordBean;
import com.ixmetia.battery.tianneng.bean.CarInfo;
import com.ixmetia.battery.tianneng.bean.DeviceBean;
import com.ixmetia.battery.tianneng.bean.MaintainBean;
import com.ixmetia.battery.tianneng.bean.MaintranDetailBean;
import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.bean.OrgInfo;
import com.ixmetia.battery.tianneng.bean.PrePayBean;
import com.ixmetia.battery.tianneng.bean.StatisticsBean;
import com.ixmetia.battery.tianneng.bean.TransportBean;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Battery service, messages, dictionaries and logistics. Every method runs on the caller's thread
 * and answers only through the caller's Handler; lists always come back as mutable ArrayLists.
 */
public class DeviceInfoManager {

	/**
	 * Builds a LinkedHashMap holding the key, page and pageSize, in that order. The map is
	 * mutable, so callers add extra parameters with put. A null value, such as a null barcode, is
	 * skipped when posting.
	 */
	private static Map<String, String> page(String key, String value, String page, String pageSize) {
		return HttpHelper.map(key, value, "page", page, "pageSize", pageSize);
	}

	public static void statistics(String url, String userCode, Handler handler) {
		// With failWhat -1 a failed request sends nothing, so the Handler hears only on success:
		// 3090 with a StatisticsBean, or with null if data is missing.
		HttpHelper.bean(url, HttpHelper.map("userCode", userCode), handler, 3090, -1, StatisticsBean.class);
	}

	public static void queryrepairsDetail(String url, String id, Handler handler) {
		HttpHelper.bean(url, HttpHelper.map("id", id), handler, 110, -1, MaintranDetailBean.class);
	}

	public static void queryRepairs(String url, Handler handler, String userCode, String page, String pageSize) {
		HttpHelper.list(url, page("userCode", userCode, page, pageSize), handler, 30, 31, MaintainBean.class);
	}

	public static void queryBatteryRecyclingRecord(String url, String userCode, String page, String pageSize,
			Handler handler) {
		HttpHelper.list(url, page("userCode", userCode, page, pageSize), handler, 1573, 1572, BatteryRecyclingRecordBean.class);
	}

	public static void queryDeviceRecyclingInfo(String url, Handler handler, String barcode) {
		// Shares 18 and 23 with queryDeviceDetailInfo, but 18 carries a BatteryRecyclingBean here
		// and a DeviceBean there.
		HttpHelper.bean(url, HttpHelper.map("barcode", barcode), handler, 18, 23, BatteryRecyclingBean.class);
	}

	public static void addBatteryRecycling(String url, Handler handler, String userCode, String idCode,
			String recyclingPrice) {
		// 19 carries the server's msg on success and 20 carries the refusal or network text.
		// uploadResultInfo uses the same two codes, but its 19 carries data instead of msg.
		HttpHelper.message(url, HttpHelper.map("userCode", userCode, "idCode", idCode, "recyclingprice", recyclingPrice),
				handler, 19, 20);
	}

	public static void queryCar(String url, Handler handler) {
		// A null parameter map posts an empty body.
		HttpHelper.list(url, null, handler, 17, -1, CarInfo.class);
	}

	public static void queryDeviceDetailInfo(String url, Handler handler, String barcode) {
		HttpHelper.bean(url, HttpHelper.map("barcode", barcode), handler, 18, 23, DeviceBean.class);
	}

	/**
	 * 19 carries the id of the registered fault record; a refusal comes back as 20 with the
	 * server's reason (shown in a dialog), a network error as 1575 (a toast).
	 */
	public static void uploadResultInfo(String url, Handler handler, String barCode, String carType, String result,
			String batteryBadCode, String customerName, String customerPhone, String userCode, String batteryNum) {
		try {
			// Calls post directly rather than request, so network and parse errors go to 1575
			// instead of 20.
			JSONObject reply = HttpHelper.post(url, HttpHelper.map("barCode", barCode, "carType", carType, "result",
					result, "batteryBadCode", batteryBadCode, "customerName", customerName, "customerPhone",
					customerPhone, "userCode", userCode, "batteryNum", batteryNum));
			if (reply.optBoolean("success")) {
				// HttpHelper.data gives data as text, or null when it is absent or JSON null.
				HttpHelper.send(handler, 19, HttpHelper.data(reply));
			} else {
				HttpHelper.send(handler, 20, reply.optString("msg"));
			}
		} catch (IOException e) {
			HttpHelper.send(handler, 1575, "网络连接失败");
		} catch (JSONException e) {
			HttpHelper.send(handler, 1575, "服务器数据有误");
		}
	}

	public static void changeDeviceBarcode(String url, Handler handler, String id, String barcode) {
		HttpHelper.message(url, HttpHelper.map("id", id, "barcode", barcode), handler, 21, 22);
	}

	/** Marks a message read; nothing is answered. */
	public static void readMsg(String url, String id, Handler handler) {
		// The reply is discarded and failWhat -1 keeps errors silent, so the caller never learns
		// whether the request worked.
		HttpHelper.request(url, HttpHelper.map("id", id), handler, -1);
	}

	public static void queryNoReadList(String url, String userCode, Handler handler) {
		// Shares 500 with queryWatiByUser: here the object is a list of MessageBean, there a
		// single BatteryCodeBean.
		HttpHelper.list(url, HttpHelper.map("userCode", userCode), handler, 500, -1, MessageBean.class);
	}

	/** The function codes of the user's account: asks url2 when it is given, else url. */
	public static void queryAppResource(String url, String url2, String userCode, Handler handler) {
		// A null or empty url2 falls back to url; failures are silent because failWhat is -1.
		JSONObject reply = HttpHelper.request(url2 == null || url2.equals("") ? url : url2,
				HttpHelper.map("userCode", userCode), handler, -1);
		JSONObject data = reply == null ? null : reply.optJSONObject("data");
		// When data is missing or is not an object, nothing is sent at all. Each value becomes
		// text through optString, e.g. {"a":1} gives "a" -> "1".
		if (data != null) {
			HashMap<String, String> functionCode = new HashMap<String, String>();
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				functionCode.put(key, data.optString(key));
			}
			HttpHelper.send(handler, 5003, functionCode);
		}
	}

	public static void queryBankList(String url, Handler handler) {
		// The same dictionary request as queryTransportIds, with dictType bank instead of
		// transport.
		HttpHelper.list(url, HttpHelper.map("dictType", "bank"), handler, 91, -1, BankBean.class);
	}

	public static void queryTransportIds(String url, Handler handler) {
		HttpHelper.list(url, HttpHelper.map("dictType", "transport"), handler, 61, -1, TransportBean.class);
	}

	public static void queryWaybillDetail(String url, Handler handler, String waybillId) {
		// 410 carries one TransportDetailBean here, but queryWatiForPay sends a list under 410.
		HttpHelper.bean(url, HttpHelper.map("id", waybillId), handler, 410, -1, TransportDetailBean.class);
	}

	/** Only a bar code the server rejects is answered (1121 with the bar code). */
	public static void validateBatteryNo(String url, String barcode, Handler handler) {
		try {
			// A success reply, an IOException and a JSONException all send nothing. Only a reply
			// whose success is not true sends 1121 with the bar code.
			if (!HttpHelper.post(url, HttpHelper.map("barcode", barcode)).optBoolean("success")) {
				HttpHelper.send(handler, 1121, barcode);
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}

	public static void checkEdu(String url, Handler handler, String waybillId, Set<Map.Entry<String, String>> barCodes) {
		// barCodes posts each entry's key joined by commas and skips the header row. 421 carries
		// one TransportDetailBean and 423 carries the failure text.
		HttpHelper.bean(url, HttpHelper.map("id", waybillId, "barCodes", HttpHelper.barCodes(barCodes)), handler, 421, 423,
				TransportDetailBean.class);
	}

	/** Signs for the returned waybill: 999 / 998 with the message. */
	public static void waybillSign(String url, Handler handler, String waybillId,
			Set<Map.Entry<String, String>> barCodes) {
		HttpHelper.message(url, HttpHelper.map("id", waybillId, "barCodes", HttpHelper.barCodes(barCodes)), handler, 999, 998);
	}

	public static void queryWatiByUser(String url, Handler handler, String orgId, String targetUserCode) {
		HttpHelper.bean(url, HttpHelper.map("orgId", orgId, "targetUserCode", targetUserCode), handler, 500, -1,
				BatteryCodeBean.class);
	}

	/** 606 carries ["true"|"false", message]. */
	public static void bpcheck(String url, Handler handler, LinkedHashMap<String, String> barCodes, String newNum,
			String serviceNum) {
		// A LinkedHashMap picks the Map overload of barCodes, which joins the keys in insertion
		// order. String.class turns each data element into its text.
		HttpHelper.list(url, HttpHelper.map("barCodes", HttpHelper.barCodes(barCodes), "newNum", newNum, "serviceNum",
				serviceNum), handler, 606, 623, String.class);
	}

	public static void BpSave(String url, Handler handler, String orgId, String targetUserCode, String userCode,
			String waybillNo, String carrier, Set<Map.Entry<String, String>> barCodes,
			Set<Map.Entry<String, String>> idCodes) {
		// barCodes and idCodes both post entry keys only, so the values in these sets are never
		// sent. 623 is also queryNoBpSign's success code.
		HttpHelper.message(url, HttpHelper.map("orgId", orgId, "targetUserCode", targetUserCode, "userCode", userCode,
				"waybillNo", waybillNo, "carrier", carrier, "barCodes", HttpHelper.barCodes(barCodes), "idCodes",
				HttpHelper.barCodes(idCodes)), handler, 624, 623);
	}

	public static void queryLogisticsFH(String url, Handler handler, String userCode, String page, String pageSize) {
		HttpHelper.list(url, page("userCode", userCode, page, pageSize), handler, 200, -1, TransportDetailBean.class);
	}

	public static void queryLogisticsFH2(String url, Handler handler, String orgId, String page, String pageSize,
			String barcode) {
		Map<String, String> params = page("orgId", orgId, page, pageSize);
		// put adds barcode after page and pageSize; a null barcode is left out of the body.
		params.put("barcode", barcode);
		HttpHelper.list(url, params, handler, 210, -1, TransportDetailBean.class);
	}

	public static void queryReturnSigned(String url, Handler handler, String userCode, String page, String pageSize) {
		HttpHelper.list(url, page("userCode", userCode, page, pageSize), handler, 310, -1, TransportDetailBean.class);
	}

	public static void queryWatiForPay(String url, Handler handler, String orgId, String page, String pageSize,
			String businessName) {
		Map<String, String> params = page("orgId", orgId, page, pageSize);
		params.put("businessName", businessName);
		HttpHelper.list(url, params, handler, 410, -1, TransportDetailBean.class);
	}

	public static void queryNoBpSign(String url, Handler handler, String userCode, String page, String pageSize,
			String barcode) {
		Map<String, String> params = page("userCode", userCode, page, pageSize);
		params.put("barcode", barcode);
		// 623 here is a success list, while bpcheck and BpSave use 623 for failures.
		HttpHelper.list(url, params, handler, 623, -1, TransportDetailBean.class);
	}

	public static void queryBpFh(String url, Handler handler, String orgId, String page, String pageSize,
			String barcode) {
		Map<String, String> params = page("orgId", orgId, page, pageSize);
		params.put("barcode", barcode);
		HttpHelper.list(url, params, handler, 709, -1, TransportDetailBean.class);
	}

	public static void queryBpSigned1(String url, Handler handler, String userCode, String page, String pageSize) {
		HttpHelper.list(url, page("userCode", userCode, page, pageSize), handler, 924, -1, TransportDetailBean.class);
	}

	public static void queryBpSigned2(String url, Handler handler, String orgId, String page, String pageSize) {
		HttpHelper.list(url, page("orgId", orgId, page, pageSize), handler, 824, -1, TransportDetailBean.class);
	}

	public static void queryNearByOrgId(String url, Handler handler, String areaId) {
		// 51 carries one OrgInfo and 52 carries the failure text.
		HttpHelper.bean(url, HttpHelper.map("areaId", areaId), handler, 51, 52, OrgInfo.class);
	}

	/** Signs for received compensation batteries; 724 reloads the list awaiting signature. */
	public static void BpQs(String url, Handler handler, String id) {
		// request returns null on any failure, and failWhat -1 keeps that silent, so only a
		// success sends 724, with a null object.
		if (HttpHelper.request(url, HttpHelper.map("id", id), handler, -1) != null) {
			HttpHelper.send(handler, 724, null);
		}
	}

	public static void queryWaitBpDealer(String url, String orgId, Handler handler) {
		HttpHelper.list(url, HttpHelper.map("orgId", orgId), handler, 201, -1, PrePayBean.class);
	}

	/** A new return to the factory (addLogistics.do): 400 / 401 with the message. barCodes: codes or map entries. */
	public static void addReturnFactory(String url, Handler handler, String userCode, String orgId,
			String transportType, String transportNum, Collection<?> barCodes) {
		// HttpHelper.barCodes takes each element, or an entry's key, as a code and drops the
		// header row, e.g. [header, "A1", "B2"] joins to "A1,B2".
		HttpHelper.message(url, HttpHelper.map("userCode", userCode, "orgId", orgId, "transportType", transportType,
				"transportNum", transportNum, "barCodes", HttpHelper.barCodes(barCodes)), handler, 400, 401);
	}
}
