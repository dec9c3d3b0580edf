// Stands in for the backend's account service: login with MD5 passwords, QQ/WeChat openid binding and
// WeChat's token exchange, registration with activation codes, passwords, profiles, child accounts,
// function codes, the area tree and the user's messages.
package com.ixmetia.stubserver;

import static com.ixmetia.stubserver.StubServer.empty;
import static com.ixmetia.stubserver.StubServer.need;
import static com.ixmetia.stubserver.StubServer.ok;

import com.ixmetia.stubserver.StubServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registers the account request handlers on the shared StubServer, each taking the request's
 * parameter map and reading or changing JSON records in the server's "users", "messages", "areas"
 * and "cars" lists and its "roles" table. A handler rejects a request by throwing Fail with the
 * reply text and otherwise returns ok(text, data), except the WeChat token route, which answers
 * with a bare JSON object. Order matters: register.do creates an inactive account and returns its
 * six-digit activation code, testing.do must match that code to activate it, and login.do and
 * ThirdPartyLogin.do refuse inactive accounts. Login and activation also move any given QQ or
 * WeChat openid to this account, removing it from every other account.
 */
final class Accounts {

	private static final String[] OPENIDS = {"qqopenid", "wxopenid"};
	/** Profile fields registerComplete.do may change. */
	private static final String[] PROFILE = {"userName", "userPhone", "area", "areaId", "address", "userType", "cardType",
			"bankName", "bankCard", "bankUserName", "taobaoCard", "taobaoUserName", "email", "userIdentityCard", "carInfos"};
	private static final String[] PERSON = {"userCode", "userPwd", "userName", "userPhone", "areaId", "address", "orgId",
			"userType", "cardType", "bankName", "bankCard", "bankUserName", "taobaoCard", "taobaoUserName", "email",
			"userIdentityCard", "qqopenid", "wxopenid", "deviceNumber"};

	private final StubServer s;
	private final Random random = new Random();

	Accounts(StubServer s) {
		this.s = s;
		s.route("login.do", this::login);
		s.route("ThirdPartyLogin.do", this::thirdLogin);
		s.route("sns/oauth2/access_token", this::wxToken);
		s.route("register.do", this::register);
		s.route("registering.do", p -> {
			if (s.find("users", "userCode", need(p, "userCode", "请输入账号")) != null) {
				throw new Fail("该账号已注册");
			}
			return ok("该账号可用", null);
		});
		s.route("testing.do", this::activate);
		s.route("getArea.do", p -> ok("", s.areaTree(s.list("areas"))));
		s.route("modifyPwd.do", p -> {
			s.user(p.get("userCode")).put("userPwd", need(p, "userPwd", "请输入新密码").toLowerCase());
			return ok("密码修改成功", null);
		});
		s.route("pwdValidate.do", p -> {
			JSONObject u = s.user(p.get("userCode"));
			if (!u.optString("userPhone").equals(p.get("userPhone")) || !u.optString("userName").equals(p.get("userName"))) {
				throw new Fail("姓名或手机号与账号不符");
			}
			return ok("验证成功", null);
		});
		s.route("queryperson.do", p -> ok("", person(s.user(p.get("userCode")))));
		s.route("registerComplete.do", this::saveProfile);
		s.route("queryAppResource.do", this::functionCodes);
		s.route("queryAppResourcesByUsercode.do", this::functionCodes);
		s.route("queryChildAccounts.do", this::children);
		s.route("addChildAccount.do", this::addChild);
		s.route("deleteChildAccount.do", p -> {
			JSONObject c = s.find("users", "userCode", p.get("userId"));
			if (c == null || !c.optString("parentUserCode").equalsIgnoreCase(p.get("userCode"))) {
				throw new Fail("子账号不存在");
			}
			remove("users", c);
			return ok("删除成功", null);
		});
		s.route("queryNoReadList.do", p -> {
			String code = s.user(p.get("userCode")).getString("userCode");
			return ok("", new JSONArray(s.where("messages", m -> m.optString("userCode").equals(code) && m.optBoolean("unreadStatus"))));
		});
		s.route("readMsg.do", p -> {
			JSONObject m = s.find("messages", "id", p.get("id"));
			if (m == null) {
				throw new Fail("消息不存在");
			}
			m.put("unreadStatus", false);
			return ok("", null);
		});
	}

	private Object login(Map<String, String> p) throws Exception {
		JSONObject u = s.user(need(p, "userCode", "请输入账号"));
		if (!StubServer.pwdOk(u, p.get("userPwd"))) {
			throw new Fail("密码错误");
		}
		if (!u.optBoolean("active")) {
			throw new Fail("账号未激活，请先输入激活码激活");
		}
		bind(u, p);
		if (!empty(p.get("deviceNumber"))) {
			u.put("deviceNumber", p.get("deviceNumber"));
		}
		return ok("登录成功", null);
	}

	/** Binds each openid given to this account, taking it from any account that held it. */
	private void bind(JSONObject u, Map<String, String> p) throws Exception {
		for (String key : OPENIDS) {
			String id = p.get(key);
			if (!empty(id)) {
				for (JSONObject other : s.where("users", o -> id.equals(o.optString(key)))) {
					other.remove(key);
				}
				u.put(key, id);
			}
		}
	}

	private Object thirdLogin(Map<String, String> p) throws Exception {
		String key = !empty(p.get("qqopenid")) ? "qqopenid" : !empty(p.get("wxopenid")) ? "wxopenid" : null;
		if (key == null) {
			throw new Fail("缺少openid");
		}
		List<JSONObject> l = s.where("users", o -> p.get(key).equals(o.optString(key)) && o.optBoolean("active"));
		if (l.isEmpty()) {
			return ok("该账号尚未绑定", null);
		}
		return ok("登录成功", StubServer.pick(l.get(0), "userCode", "userPwd"));
	}

	/** WeChat's own reply shape. The WeChat stand-in hands out codes "wxcode-<id>", which stand for openid "wx-<id>". */
	private Object wxToken(Map<String, String> p) throws Exception {
		String code = p.get("code");
		if (code == null || !code.startsWith("wxcode-") || code.length() == 7) {
			return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
		}
		String id = code.substring(7);
		return new JSONObject().put("access_token", "token-" + id).put("expires_in", 7200)
				.put("refresh_token", "refresh-" + id).put("openid", "wx-" + id).put("scope", "snsapi_userinfo");
	}

	private Object register(Map<String, String> p) throws Exception {
		String code = need(p, "userCode", "请输入账号");
		if (s.find("users", "userCode", code) != null) {
			throw new Fail("该账号已注册");
		}
		JSONObject u = new JSONObject().put("userCode", code)
				.put("userPwd", need(p, "userPwd", "请输入密码").toLowerCase())
				.put("userName", need(p, "userName", "请输入姓名"))
				.put("userPhone", need(p, "userPhone", "请输入手机号"))
				.put("areaId", need(p, "areaId", "请选择地区"))
				.put("carInfos", p.containsKey("carInfos") ? p.get("carInfos") : "")
				.put("role", "user").put("active", false)
				.put("activationCode", String.format("%06d", random.nextInt(1000000)));
		if (!empty(p.get("deviceNumber"))) {
			u.put("deviceNumber", p.get("deviceNumber"));
		}
		s.list("users").put(u);
		return ok("注册成功，请输入激活码激活账号", u.getString("activationCode"));
	}

	private Object activate(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		if (!u.optString("activationCode").equals(need(p, "activationCode", "请输入激活码"))) {
			throw new Fail("激活码错误");
		}
		u.put("active", true);
		bind(u, p);
		return ok("激活成功", null);
	}

	/** The profile as StarUserInfo; area as last saved, else worked out from the area id; cars from their values. */
	JSONObject person(JSONObject u) throws Exception {
		JSONObject o = StubServer.pick(u, PERSON);
		o.put("userId", u.getString("userCode")).put("area", u.has("area") ? u.getString("area") : s.areaText(u));
		JSONArray cars = new JSONArray();
		for (String v : StubServer.codes(u.optString("carInfos"))) {
			JSONObject car = s.find("cars", "value", v);
			if (car != null) {
				cars.put(car);
			}
		}
		return o.put("carInfos", cars);
	}

	private Object saveProfile(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		for (String k : PROFILE) {
			if (p.containsKey(k)) {
				u.put(k, p.get(k).trim());
			}
		}
		return ok("保存成功", null);
	}

	private Object functionCodes(Map<String, String> p) throws Exception {
		JSONObject u = s.user(p.get("userCode"));
		JSONObject codes = new JSONObject(s.db.getJSONObject("roles").getJSONObject(u.optString("role", "user")).toString());
		if (u.has("parentUserCode")) {
			codes.remove("4000");
		}
		return ok("", codes);
	}

	private Object children(Map<String, String> p) throws Exception {
		String parent = s.user(p.get("userCode")).getString("userCode");
		JSONArray out = new JSONArray();
		for (JSONObject c : s.where("users", o -> parent.equals(o.optString("parentUserCode")))) {
			out.put(person(c));
		}
		return ok("", out);
	}

	private Object addChild(Map<String, String> p) throws Exception {
		JSONObject parent = s.user(p.get("parentUserCode"));
		String code = need(p, "userCode", "请输入账号");
		if (s.find("users", "userCode", code) != null) {
			throw new Fail("该账号已注册");
		}
		JSONObject c = new JSONObject().put("userCode", code)
				.put("userPwd", StubServer.md5(need(p, "userPwd", "请输入密码")))
				.put("userName", need(p, "userName", "请输入姓名"))
				.put("userPhone", need(p, "userPhone", "请输入手机号"))
				.put("areaId", p.containsKey("areaId") ? p.get("areaId") : parent.optString("areaId"))
				.put("parentUserCode", parent.getString("userCode"))
				.put("role", parent.optString("role", "user")).put("active", true);
		if (parent.has("orgId")) {
			c.put("orgId", parent.get("orgId"));
		}
		s.list("users").put(c);
		return ok("子账号添加成功", null);
	}

	private void remove(String list, JSONObject o) {
		JSONArray a = s.list(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
		}
	}
}
