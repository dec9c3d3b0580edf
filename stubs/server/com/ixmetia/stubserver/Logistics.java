// Stands in for the backend's logistics service over one store of waybills (a dealer's faulty batteries
// returned to a factory org, signed there; each signed battery then waits as 全新电池 / 服务电池 / 原样返回) and
// compensation shipments (the factory sends batteries back; status "3" until the dealer signs, then "4").
package com.ixmetia.stubserver;

import static com.ixmetia.stubserver.StubServer.codes;
import static com.ixmetia.stubserver.StubServer.empty;
import static com.ixmetia.stubserver.StubServer.need;
import static com.ixmetia.stubserver.StubServer.ok;
import static com.ixmetia.stubserver.StubServer.strings;

import com.ixmetia.stubserver.StubServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Logistics {

	private final StubServer s;

	Logistics(StubServer s) {
		this.s = s;
		// returns, dealer side
		s.route("addLogistics.do", this::addReturn);
		s.route("queryLogisticsFH1.do", p -> returns(p, w -> !w.has("signTime") && by(w, p), true));
		s.route("queryReturnSigned.do", p -> returns(p, w -> w.has("signTime") && (empty(p.get("userCode")) ? of(w, p) : by(w, p)),
				!empty(p.get("userCode"))));
		// returns, factory side
		s.route("queryLogisticsFH2.do", p -> returns(p, w -> !w.has("signTime") && of(w, p) && matches(w, p.get("barcode")), false));
		s.route("queryWaybilldetail.do", p -> ok("", waybill(findWaybill(p.get("id")), false)));
		s.route("validateBatteryno.do", p -> {
			String code = need(p, "barcode", "请输入电池条码");
			if (s.battery(code) == null) {
				throw new Fail("电池条码不存在：" + code);
			}
			if (!empty(p.get("id")) && !strings(findWaybill(p.get("id")).getJSONArray("barCodes")).contains(code)) {
				throw new Fail("该电池不在运单中：" + code);
			}
			return ok("", null);
		});
		s.route("checkEdu.do", p -> ok("", check(findOpenWaybill(p.get("id")), codes(p.get("barCodes")))));
		s.route("WaybilSign.do", this::sign);
		// compensation, factory side
		s.route("queryWaitBp.do", this::waitForPay);
		s.route("queryWaitBpDealer.do", this::waitPerDealer);
		s.route("queryWaitBpByUser.do", this::waitOfDealer);
		s.route("bpcheck.do", this::bpCheck);
		s.route("BpSave.do", this::bpSave);
		s.route("queryBpFh.do", p -> shipments(p, b -> of(b, p) && matches(b, p.get("barcode"))));
		s.route("queryBpSigned2.do", p -> shipments(p, b -> of(b, p) && b.optString("status").equals("4")));
		// compensation, dealer side
		s.route("queryNoBpSign.do", p -> shipments(p, b -> by(b, p) && b.optString("status").equals("3") && matches(b, p.get("barcode"))));
		s.route("queryBpSigned1.do", p -> shipments(p, b -> by(b, p) && b.optString("status").equals("4")));
		s.route("BpQs.do", p -> {
			JSONObject b = s.find("shipments", "id", p.get("id"));
			if (b == null || !b.optString("status").equals("3")) {
				throw new Fail("该补赔运单不存在或已签收");
			}
			b.put("status", "4").put("bpqstime", StubServer.now());
			return ok("签收成功", null);
		});
	}

	private static boolean by(JSONObject o, Map<String, String> p) {
		return o.optString("userCode").equalsIgnoreCase(p.get("userCode"));
	}

	/** Of this org. queryReturnSigned.do also takes orgId instead of userCode: the factory's signed history. */
	private static boolean of(JSONObject o, Map<String, String> p) {
		return o.optString("orgId").equals(p.get("orgId"));
	}

	/** An optional filter: the waybill number or one of the bar codes. */
	private static boolean matches(JSONObject o, String code) {
		return empty(code) || o.optString("transportNum").equalsIgnoreCase(code.trim())
				|| strings(o.optJSONArray("barCodes")).contains(code.trim()) || strings(o.optJSONArray("idCodes")).contains(code.trim());
	}

	private JSONObject findWaybill(String id) throws Fail {
		JSONObject w = s.find("waybills", "id", id);
		if (w == null) {
			throw new Fail("运单不存在");
		}
		return w;
	}

	private JSONObject findOpenWaybill(String id) throws Fail {
		JSONObject w = findWaybill(id);
		if (w.has("signTime")) {
			throw new Fail("该运单已签收");
		}
		return w;
	}

	private Object returns(Map<String, String> p, Predicate<JSONObject> test, boolean dealerView) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray rows = StubServer.page(s.where("waybills", test), "sendTime", p);
		for (int i = 0; i < rows.length(); i++) {
			out.put(waybill(rows.getJSONObject(i), dealerView));
		}
		return ok("", out);
	}

	/** A waybill as TransportDetailBean; the dealer sees the factory's address and phone, the factory the dealer's. */
	private JSONObject waybill(JSONObject w, boolean dealerView) throws Exception {
		JSONObject u = s.user(w.getString("userCode"));
		JSONObject org = s.org(w.getString("orgId"));
		List<String> pending = new ArrayList<String>();
		int nw = 0, sv = 0;
		for (JSONObject it : items(w)) {
			if (!it.has("bpId")) {
				nw += it.optString("type").equals("全新电池") ? 1 : 0;
				sv += it.optString("type").equals("服务电池") ? 1 : 0;
				if (it.optString("type").equals("原样返回")) {
					pending.add(it.optString("barCode"));
				}
			}
		}
		return StubServer.pick(w, "id", "sendTime", "signTime", "transportType", "transportNum")
				.put("transportName", s.carrier(w.optString("transportType")))
				.put("batteryNum", String.valueOf(w.getJSONArray("barCodes").length()))
				.put("allNum", String.valueOf(w.getJSONArray("barCodes").length()))
				.put("sjnums", String.valueOf(items(w).size())).put("returnFactorySignTime", w.optString("signTime"))
				.put("usercode", u.getString("userCode")).put("userName", u.optString("userName"))
				.put("fhCity", s.city(u)).put("areaName", s.areaText(u))
				.put("orgName", org == null ? "" : org.optString("orgName"))
				.put("address", dealerView ? (org == null ? "" : org.optString("address")) : u.optString("address"))
				.put("phone", dealerView ? (org == null ? "" : org.optString("phone")) : u.optString("userPhone"))
				.put("bpnewnums", String.valueOf(nw)).put("bpservicenums", String.valueOf(sv))
				.put("canybpnums", String.valueOf(nw + sv)).put("originalnums", String.valueOf(pending.size()))
				.put("idList", strings(pending));
	}

	private static List<JSONObject> items(JSONObject w) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = w.optJSONArray("items");
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	private Object addReturn(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		if (s.org(p.get("orgId")) == null) {
			throw new Fail("收货工厂不存在");
		}
		String type = need(p, "transportType", "请选择快递公司");
		String num = need(p, "transportNum", "请输入运单号");
		List<String> codes = codes(p.get("barCodes"));
		if (codes.isEmpty()) {
			throw new Fail("请至少扫入一组电池");
		}
		for (String c : codes) {
			if (s.battery(c) == null) {
				throw new Fail("电池条码不存在：" + c);
			}
		}
		s.list("waybills").put(new JSONObject().put("id", s.nextId("w")).put("userCode", u.getString("userCode"))
				.put("orgId", p.get("orgId")).put("transportType", type).put("transportNum", num)
				.put("barCodes", strings(codes)).put("sendTime", StubServer.now()));
		return ok("发货成功", null);
	}

	/** The scanned codes against the waybill: counts, codes not in it, and how the received ones are compensated. */
	private JSONObject check(JSONObject w, List<String> scanned) throws Exception {
		List<String> in = strings(w.getJSONArray("barCodes"));
		List<String> notIn = new ArrayList<String>();
		int got = 0, nw = 0, sv = 0;
		for (String c : scanned) {
			if (!in.contains(c)) {
				notIn.add(c);
				continue;
			}
			got++;
			String kind = Service.compensation(s.battery(c));
			nw += kind.equals("全新电池") ? 1 : 0;
			sv += kind.equals("服务电池") ? 1 : 0;
		}
		String hint = "运单共" + in.size() + "组电池，实收" + got + "组：全新电池" + nw + "组，服务电池" + sv + "组，原样返回"
				+ (got - nw - sv) + "组" + (notIn.isEmpty() ? "" : "；" + notIn.size() + "组不在运单内");
		return new JSONObject().put("id", w.getString("id")).put("allNum", String.valueOf(in.size()))
				.put("sjnums", String.valueOf(got)).put("newnums", String.valueOf(nw)).put("servicenums", String.valueOf(sv))
				.put("notexists", String.valueOf(notIn.size())).put("notexistsmsg", String.join(",", notIn)).put("msgHint", hint);
	}

	private Object sign(Map<String, String> p) throws Exception {
		JSONObject w = findOpenWaybill(p.get("id"));
		JSONArray items = new JSONArray();
		List<String> in = strings(w.getJSONArray("barCodes"));
		List<String> done = new ArrayList<String>();
		for (String c : codes(p.get("barCodes"))) {
			if (in.contains(c) && !done.contains(c)) {
				done.add(c);
				items.put(new JSONObject().put("barCode", c).put("type", Service.compensation(s.battery(c))));
			}
		}
		if (items.length() == 0) {
			throw new Fail("扫入的电池都不在该运单中");
		}
		w.put("items", items).put("signTime", StubServer.now());
		return ok("签收成功", null);
	}

	/** Pending (not yet shipped back) items of the org's signed waybills, by dealer. */
	private List<JSONObject> pending(String orgId, String dealer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject w : s.where("waybills", w -> w.has("signTime") && orgId != null && orgId.equals(w.optString("orgId"))
				&& (dealer == null || dealer.equalsIgnoreCase(w.optString("userCode"))))) {
			for (JSONObject it : items(w)) {
				if (!it.has("bpId")) {
					out.add(it);
				}
			}
		}
		return out;
	}

	private Object waitForPay(Map<String, String> p) throws Exception {
		String name = p.get("businessName");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : s.where("waybills", w -> w.has("signTime") && of(w, p))) {
			JSONObject bean = waybill(w, false);
			boolean open = StubServer.num(bean.optString("canybpnums"), 0) + StubServer.num(bean.optString("originalnums"), 0) > 0;
			if (open && (empty(name) || bean.optString("userName").contains(name.trim()))) {
				rows.add(bean);
			}
		}
		return ok("", StubServer.page(rows, "sendTime", p));
	}

	private Object waitPerDealer(Map<String, String> p) throws Exception {
		Map<String, int[]> per = new LinkedHashMap<String, int[]>();
		for (JSONObject w : s.where("waybills", w -> w.has("signTime") && of(w, p))) {
			int[] n = per.computeIfAbsent(w.getString("userCode"), k -> new int[2]);
			for (JSONObject it : items(w)) {
				if (!it.has("bpId")) {
					n[0] += it.optString("type").equals("全新电池") ? 1 : 0;
					n[1] += it.optString("type").equals("服务电池") ? 1 : 0;
				}
			}
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, int[]> e : per.entrySet()) {
			int[] n = e.getValue();
			if (n[0] + n[1] > 0) {
				JSONObject u = s.user(e.getKey());
				out.put(new JSONObject().put("userName", u.optString("userName")).put("phone", u.optString("userPhone"))
						.put("allNum", String.valueOf(n[0] + n[1])).put("bpnewnums", String.valueOf(n[0]))
						.put("bpservicenums", String.valueOf(n[1])));
			}
		}
		return ok("", out);
	}

	private Object waitOfDealer(Map<String, String> p) throws Exception {
		List<String> originals = new ArrayList<String>();
		JSONArray beans = new JSONArray();
		int nw = 0, sv = 0;
		for (JSONObject it : pending(p.get("orgId"), need(p, "targetUserCode", "缺少经销商账号"))) {
			String type = it.optString("type");
			if (type.equals("原样返回")) {
				originals.add(it.optString("barCode"));
			} else {
				nw += type.equals("全新电池") ? 1 : 0;
				sv += type.equals("服务电池") ? 1 : 0;
				beans.put(new JSONObject().put("idcode", it.optString("barCode")).put("codeStatus", type));
			}
		}
		return ok("", new JSONObject().put("bpnewnums", String.valueOf(nw)).put("bpservicenums", String.valueOf(sv))
				.put("originalnums", String.valueOf(originals.size())).put("idCodes", strings(originals))
				.put("canybpnums", String.valueOf(nw + sv)).put("codeBeans", beans));
	}

	/** ["true"|"false", message]: the batteries scanned must be known and as many as the pending ones ticked. */
	private Object bpCheck(Map<String, String> p) throws Exception {
		List<String> codes = codes(p.get("barCodes"));
		int nw = StubServer.num(p.get("newNum"), 0), sv = StubServer.num(p.get("serviceNum"), 0);
		String msg = null;
		for (String c : codes) {
			if (msg == null && s.battery(c) == null) {
				msg = "电池条码不存在：" + c;
			}
		}
		if (msg == null && nw + sv == 0) {
			msg = "请勾选需要补赔的电池";
		} else if (msg == null && codes.size() != nw + sv) {
			msg = "扫入电池" + codes.size() + "组，与勾选的待补赔电池" + (nw + sv) + "组数量不符";
		}
		JSONArray out = new JSONArray().put(msg == null ? "true" : "false");
		return ok("", out.put(msg != null ? msg : "本次补赔全新电池" + nw + "组，服务电池" + sv + "组，共" + codes.size() + "组，确认发货？"));
	}

	private Object bpSave(Map<String, String> p) throws Exception {
		String orgId = need(p, "orgId", "缺少工厂");
		String dealer = s.user(p.get("targetUserCode")).getString("userCode");
		String num = need(p, "waybillNo", "请输入运单号");
		List<String> sent = codes(p.get("barCodes"));
		List<String> ticked = codes(p.get("idCodes"));
		if (sent.isEmpty() || ticked.isEmpty()) {
			throw new Fail(sent.isEmpty() ? "请至少扫入一组补赔电池" : "请勾选需要补赔的电池");
		}
		List<JSONObject> pend = pending(orgId, dealer);
		List<JSONObject> paid = new ArrayList<JSONObject>();
		for (String c : ticked) {
			JSONObject hit = null;
			for (JSONObject it : pend) {
				hit = it.optString("barCode").equals(c) && !it.optString("type").equals("原样返回") ? it : hit;
			}
			if (hit == null) {
				throw new Fail("该电池不在待补赔列表中：" + c);
			}
			paid.add(hit);
		}
		int nw = 0, sv = 0;
		List<String> originals = new ArrayList<String>();
		for (JSONObject it : pend) {
			if (it.optString("type").equals("原样返回")) {
				originals.add(it.optString("barCode"));
				paid.add(it);
			}
		}
		String id = s.nextId("bp");
		for (JSONObject it : paid) {
			nw += it.optString("type").equals("全新电池") ? 1 : 0;
			sv += it.optString("type").equals("服务电池") ? 1 : 0;
			it.put("bpId", id);
		}
		List<String> ways = new ArrayList<String>();
		for (JSONObject w : s.where("waybills", w -> w.has("items") && items(w).stream().anyMatch(it -> id.equals(it.optString("bpId"))))) {
			ways.add(w.getString("id"));
		}
		s.list("shipments").put(new JSONObject().put("id", id).put("orgId", orgId).put("userCode", dealer)
				.put("senderCode", p.containsKey("userCode") ? p.get("userCode") : "")
				.put("transportType", p.containsKey("carrier") ? p.get("carrier") : "").put("transportNum", num)
				.put("barCodes", strings(sent)).put("idCodes", strings(ticked)).put("originalCodes", strings(originals))
				.put("waybillIds", strings(ways)).put("payNewBattery", String.valueOf(nw)).put("payServiceBattery", String.valueOf(sv))
				.put("originalnums", String.valueOf(originals.size())).put("bptime", StubServer.now()).put("status", "3"));
		return ok("补赔电池发货成功", null);
	}

	private Object shipments(Map<String, String> p, Predicate<JSONObject> test) throws Exception {
		JSONArray rows = StubServer.page(s.where("shipments", test), "bptime", p);
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			out.put(shipment(rows.getJSONObject(i), !empty(p.get("userCode"))));
		}
		return ok("", out);
	}

	/** A compensation shipment as TransportDetailBean, with the send time and size of the returns it answers. */
	private JSONObject shipment(JSONObject b, boolean dealerView) throws Exception {
		JSONObject u = s.user(b.getString("userCode"));
		JSONObject org = s.org(b.getString("orgId"));
		String sendTime = "";
		int all = 0;
		for (String wid : strings(b.optJSONArray("waybillIds"))) {
			JSONObject w = s.find("waybills", "id", wid);
			if (w != null) {
				all += w.getJSONArray("barCodes").length();
				sendTime = sendTime.isEmpty() || w.optString("sendTime").compareTo(sendTime) < 0 ? w.optString("sendTime") : sendTime;
			}
		}
		int n = b.getJSONArray("barCodes").length() + StubServer.num(b.optString("originalnums"), 0);
		return StubServer.pick(b, "id", "bptime", "bpqstime", "status", "transportType", "transportNum", "payNewBattery",
				"payServiceBattery", "originalnums").put("transportName", s.carrier(b.optString("transportType")))
				.put("sendTime", sendTime).put("allNum", String.valueOf(all)).put("usercode", u.getString("userCode"))
				.put("userName", u.optString("userName")).put("fhCity", s.city(u)).put("address", u.optString("address"))
				.put("orgName", org == null ? "" : org.optString("orgName"))
				.put("phone", dealerView ? (org == null ? "" : org.optString("phone")) : u.optString("userPhone"))
				.put("fhtime", b.optString("bptime")).put("fcqstime", b.optString("bpqstime"))
				.put("shnums", String.valueOf(n)).put("cynums", "0");
	}

	/** The carrier's events for one waybill number, for the tracking page. */
	static List<String[]> track(StubServer s, String type, String num) throws Exception {
		List<String[]> ev = new ArrayList<String[]>();
		Predicate<JSONObject> t = o -> o.optString("transportNum").equalsIgnoreCase(num)
				&& (empty(type) || o.optString("transportType").equals(type));
		for (JSONObject w : s.where("waybills", t)) {
			JSONObject org = s.org(w.optString("orgId"));
			ev.add(new String[] {w.optString("sendTime"), s.user(w.optString("userCode")).optString("userName") + " 已发货（" + s.city(s.user(w.optString("userCode"))) + "）"});
			if (w.has("signTime")) {
				ev.add(new String[] {w.optString("signTime"), (org == null ? "" : org.optString("orgName")) + " 已签收"});
			}
		}
		for (JSONObject b : s.where("shipments", t)) {
			JSONObject org = s.org(b.optString("orgId"));
			JSONObject u = s.user(b.optString("userCode"));
			ev.add(new String[] {b.optString("bptime"), (org == null ? "" : org.optString("orgName")) + " 已发货"});
			if (b.has("bpqstime")) {
				ev.add(new String[] {b.optString("bpqstime"), u.optString("userName") + " 已签收（" + s.city(u) + "）"});
			}
		}
		ev.sort((a, b) -> b[0].compareTo(a[0]));
		return ev;
	}
}
