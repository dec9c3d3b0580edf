// Stands in for the backend's after-sales service: batteries by bar code (warranty, status), car models and
// dictionaries, fault test records (testupload.do, changeedu.do, queryrepairs*.do), battery recycling,
// statistics, the nearest service station and the user's points.
package com.ixmetia.stubserver;

import static com.ixmetia.stubserver.StubServer.need;
import static com.ixmetia.stubserver.StubServer.ok;

import com.ixmetia.stubserver.StubServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Service {

	/** Days a battery has been in use (from its production date). */
	static long usedDays(JSONObject b) {
		return Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(b.optString("productTime")), LocalDate.now()));
	}

	static boolean outOfWarranty(JSONObject b) {
		return b.optString("serviceTime").compareTo(StubServer.today()) < 0;
	}

	/** The status queryedu.do answers: "2" out of warranty, else its kind: 0 new, 1 turnover, 3 service, 4 maintenance. */
	static String status(JSONObject b) {
		return outOfWarranty(b) ? "2" : b.optString("status", "0");
	}

	/** What a signed-for returned battery is compensated with. */
	static String compensation(JSONObject b) {
		String st = b == null ? "2" : status(b);
		return st.equals("2") ? "原样返回" : st.equals("3") || st.equals("4") ? "服务电池" : "全新电池";
	}

	/** Recycling rule: only batteries out of warranty and not yet recycled; 100 yuan under three years of use, else 60. */
	static int recyclingPrice(JSONObject b) {
		return usedDays(b) < 3 * 365 ? 100 : 60;
	}

	private final StubServer s;

	Service(StubServer s) {
		this.s = s;
		s.route("querycar.do", p -> ok("", s.list("cars")));
		s.route("SystemWeb/getAllSystemDict.do", p -> {
			JSONArray d = s.db.getJSONObject("dicts").optJSONArray(need(p, "dictType", "缺少字典类型"));
			if (d == null) {
				throw new Fail("字典类型不存在");
			}
			return ok("", d);
		});
		s.route("queryedu.do", p -> {
			JSONObject b = known(p.get("barcode"));
			return ok("", StubServer.pick(b, "barCode", "productTime", "serviceTime", "payment_status")
					.put("id", b.getString("barCode")).put("equidCode", b.getString("barCode"))
					.put("usedTime", String.valueOf(usedDays(b))).put("status", status(b)));
		});
		s.route("testupload.do", this::upload);
		s.route("changeedu.do", this::change);
		s.route("queryrepairs.do", this::repairs);
		s.route("queryrepairsDetail.do", this::repairDetail);
		s.route("statistics2.do", this::statistics);
		s.route("batteryrecycling_check.do", this::recyclingCheck);
		s.route("add_batteryrecycling.do", this::recycle);
		s.route("query_batteryrecycling_flow.do", p -> {
			String code = s.user(p.get("userCode")).getString("userCode");
			return ok("", StubServer.page(s.where("recyclings", r -> code.equals(r.optString("userCode"))), "c_time", p));
		});
		s.route("querynearlyorg.do", p -> {
			String area = need(p, "areaId", "请先完善您的地区信息");
			List<JSONObject> l = s.where("orgs", o -> area.equals(o.optString("areaId")));
			if (l.isEmpty()) {
				String province = s.areaParentOf(area);
				l = s.where("orgs", o -> province != null && province.equals(s.areaParentOf(o.optString("areaId"))));
			}
			if (l.isEmpty()) {
				throw new Fail("您所在地区附近暂无服务站");
			}
			return ok("", StubServer.pick(l.get(0), "orgId", "orgName", "address", "phone"));
		});
		s.route("appnt/app_queryintegrals", p -> {
			int sum = 0;
			for (JSONObject i : integrals(p)) {
				int n = StubServer.num(i.optString("integrals"), 0);
				sum += i.optString("integrals_type").matches("[35]") ? -n : n;
			}
			return ok("", new JSONObject().put("all_integrals", String.valueOf(sum)));
		});
		s.route("appnt/app_queryintegrals_flow.do", p -> ok("", StubServer.page(integrals(p), "c_time", p)));
	}

	private List<JSONObject> integrals(Map<String, String> p) throws Exception {
		String code = s.user(p.get("userCode")).getString("userCode");
		return s.where("integrals", i -> code.equals(i.optString("userCode")));
	}

	private JSONObject known(String barcode) throws Fail {
		JSONObject b = s.battery(barcode);
		if (b == null) {
			throw new Fail("电池条码不存在");
		}
		return b;
	}

	private Object upload(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		JSONObject b = known(p.get("barCode"));
		String st = status(b);
		if (st.equals("2")) {
			throw new Fail("该电池已超过保修期限，不能申请更换。");
		}
		String text = st.equals("1") ? "换周转电池" : st.equals("3") ? "换服务电池" : st.equals("4") ? "换维护电池" : "换新电池";
		JSONObject r = new JSONObject().put("id", s.nextId("r")).put("userCode", u.getString("userCode"))
				.put("barCode", b.getString("barCode")).put("checkTime", StubServer.now()).put("status", text).put("newBarCode", "");
		for (String k : new String[] {"carType", "result", "batteryBadCode", "customerName", "customerPhone", "batteryNum"}) {
			r.put(k, p.containsKey(k) ? p.get(k) : "");
		}
		s.list("records").put(r);
		return ok("提交成功", r.getString("id"));
	}

	private Object change(Map<String, String> p) throws Exception {
		JSONObject r = s.find("records", "id", p.get("id"));
		if (r == null) {
			throw new Fail("检测记录不存在");
		}
		JSONObject b = s.battery(p.get("barcode"));
		if (b == null) {
			throw new Fail("新电池条码不存在");
		}
		String code = b.getString("barCode");
		if (code.equals(r.optString("barCode"))) {
			throw new Fail("新电池条码与故障电池条码相同");
		}
		if (!s.where("records", o -> o != r && code.equals(o.optString("newBarCode"))).isEmpty()) {
			throw new Fail("该电池已用于其他更换");
		}
		r.put("newBarCode", code).put("changeTime", StubServer.now());
		return ok("电池更换成功", null);
	}

	private List<JSONObject> records(String userCode) {
		return s.where("records", r -> userCode.equals(r.optString("userCode")));
	}

	/** One page of the user's records, newest first, grouped by month; total = the month's records in all. */
	private Object repairs(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		List<JSONObject> all = records(u.getString("userCode"));
		JSONArray rows = StubServer.page(new ArrayList<JSONObject>(all), "checkTime", p);
		JSONArray out = new JSONArray();
		JSONObject group = null;
		String groupMonth = "";
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			String month = r.getString("checkTime").substring(0, 7);
			if (!month.equals(groupMonth)) {
				groupMonth = month;
				int total = 0;
				for (JSONObject o : all) {
					total += o.optString("checkTime").startsWith(month) ? 1 : 0;
				}
				group = new JSONObject().put("year", Integer.parseInt(month.substring(0, 4)))
						.put("month", Integer.parseInt(month.substring(5))).put("total", total).put("deviceBeans", new JSONArray());
				out.put(group);
			}
			group.getJSONArray("deviceBeans").put(new JSONObject().put("id", r.getString("id"))
					.put("checkTime", r.getString("checkTime")).put("equidCode", r.optString("barCode"))
					.put("userName", u.optString("userName")).put("errorCode", r.optString("batteryBadCode"))
					.put("areaname", s.areaText(u)).put("status", r.optString("status")));
		}
		return ok("", out);
	}

	private Object repairDetail(Map<String, String> p) throws Exception {
		JSONObject r = s.find("records", "id", p.get("id"));
		if (r == null) {
			throw new Fail("检测记录不存在");
		}
		JSONObject u = s.user(r.optString("userCode"));
		JSONObject b = s.battery(r.optString("barCode"));
		String code = r.optString("barCode");
		String ret = "未返厂";
		for (JSONObject w : s.where("waybills", w -> StubServer.strings(w.optJSONArray("barCodes")).contains(code))) {
			ret = w.has("signTime") ? "已返厂" : "返厂中";
		}
		JSONObject car = s.find("cars", "value", r.optString("carType"));
		long months = b == null ? 0 : ChronoUnit.MONTHS.between(LocalDate.parse(b.optString("productTime")),
				LocalDate.parse(r.optString("checkTime").substring(0, 10)));
		return ok("", new JSONObject().put("returnStr", ret)
				.put("changeStr", r.optString("newBarCode").isEmpty() ? "未更换" : r.optString("newBarCode"))
				.put("boxcode", r.optString("batteryNum")).put("productTypeNo", b == null ? "" : b.optString("model"))
				.put("result", r.optString("result")).put("userName", u.optString("userName"))
				.put("errorcodestr", r.optString("batteryBadCode")).put("equidcode", code)
				.put("checktime", r.optString("checkTime")).put("carname", car == null ? r.optString("carType") : car.optString("text"))
				.put("buyername", r.optString("customerName")).put("areaname", s.areaText(u))
				.put("phone", r.optString("customerPhone")).put("customerName", r.optString("customerName"))
				.put("phone2", u.optString("userPhone"))
				.put("statusStr", (months > 15 ? "超15个月" : "15个月内") + "(" + r.optString("status") + ")"));
	}

	/**
	 * The user's figures from what the state holds. A dealer: replacements it recorded, batteries the
	 * factory received from it, compensation batteries sent to it, express money (10 yuan a returned
	 * battery), recycling money. A star plant: the same, seen from its org.
	 */
	private Object statistics(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		String code = u.getString("userCode");
		String org = u.optString("orgId");
		boolean plant = !StubServer.empty(org);
		List<JSONObject> recs = records(code);
		String month = StubServer.today().substring(0, 7);
		String threeMonths = LocalDate.now().withDayOfMonth(1).minusMonths(2).toString();
		int thisMonth = 0, three = 0, received = 0, sent = 0, bp = 0, money = 0;
		for (JSONObject r : recs) {
			thisMonth += r.optString("checkTime").startsWith(month) ? 1 : 0;
			three += r.optString("checkTime").compareTo(threeMonths) >= 0 ? 1 : 0;
		}
		for (JSONObject w : s.where("waybills", w -> plant ? org.equals(w.optString("orgId")) : code.equals(w.optString("userCode")))) {
			int n = w.getJSONArray("barCodes").length();
			sent += n;
			received += w.has("items") ? w.getJSONArray("items").length() : 0;
		}
		for (JSONObject b : s.where("shipments", b -> plant ? org.equals(b.optString("orgId")) : code.equals(b.optString("userCode")))) {
			bp += b.getJSONArray("barCodes").length();
		}
		for (JSONObject r : s.where("recyclings", r -> code.equals(r.optString("userCode")))) {
			money += StubServer.num(r.optString("recyclingprice"), 0);
		}
		return ok("", new JSONObject().put("all_changed_nums", String.valueOf(recs.size()))
				.put("received_nums", String.valueOf(received)).put("bp_nums", String.valueOf(bp))
				.put("ems_money", String.valueOf(plant ? 0 : sent * 10)).put("batteryrecycling_money", String.valueOf(money))
				.put("month_changed_nums", String.valueOf(thisMonth)).put("threemonths_changed_nums", String.valueOf(three)));
	}

	private Object recyclingCheck(Map<String, String> p) throws Exception {
		JSONObject b = known(p.get("barcode"));
		String st = status(b);
		String kind = b.optString("status");
		// 0/1 in warranty, 2 out of warranty, 3 a service battery in warranty
		String shown = st.equals("2") ? "2" : kind.equals("3") || kind.equals("4") ? "3" : kind.equals("1") ? "1" : "0";
		boolean allowed = st.equals("2") && !b.optBoolean("recycled");
		String msg = b.optBoolean("recycled") ? "该电池已回收" : allowed ? "回收价格：" + recyclingPrice(b) + "元" : "质保期内电池不回收";
		return ok("", StubServer.pick(b, "productTime", "serviceTime").put("usedTime", String.valueOf(usedDays(b)))
				.put("status", shown).put("recyclingmsg", msg).put("recyclingstatus", allowed ? "0" : "1")
				.put("idCode", b.getString("barCode")).put("recyclingprice", allowed ? String.valueOf(recyclingPrice(b)) : "0"));
	}

	private Object recycle(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		JSONObject b = known(p.get("idCode"));
		if (b.optBoolean("recycled")) {
			throw new Fail("该电池已回收，不能重复回收");
		}
		if (!outOfWarranty(b)) {
			throw new Fail("质保期内电池不回收");
		}
		b.put("recycled", true);
		s.list("recyclings").put(new JSONObject().put("id", s.nextId("rc")).put("userCode", u.getString("userCode"))
				.put("idCode", b.getString("barCode")).put("recyclingprice", String.valueOf(recyclingPrice(b)))
				.put("c_time", StubServer.now()).put("status", "已回收"));
		return ok("回收成功，回收价格" + recyclingPrice(b) + "元", null);
	}
}
