// Stands in for the web pages the app's WebViews load: the mall (log-in by URL with the MD5 password,
// front page, orders), the guide and registration agreement, the product list, a carrier's tracking page
// and a picture for the photo viewer (img/battery.png, drawn here).
package com.ixmetia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class Pages {

	static final String MALL = "示例品牌-商城";

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private final StubServer s;

	Pages(StubServer s) {
		this.s = s;
		s.route("appnt/mobilelogin", p -> {
			JSONObject u = login(p);
			return u == null ? failed() : page(MALL, "<p>欢迎您，" + esc(u.optString("userName")) + "</p>" + products()
					+ "<p><a href=\"app_readorder?userCode=" + esc(u.getString("userCode")) + "&amp;userPwd=" + esc(p.get("userPwd"))
					+ "\">我的订单</a></p>");
		});
		s.route("appnt/front", p -> page(MALL, products()));
		s.route("appnt/app_readorder", p -> {
			JSONObject u = login(p);
			if (u == null) {
				return failed();
			}
			StringBuilder sb = new StringBuilder("<table><tr><th>订单号</th><th>商品</th><th>数量</th><th>金额</th><th>时间</th><th>状态</th></tr>");
			for (JSONObject o : s.where("orders", o -> u.optString("userCode").equals(o.optString("userCode")))) {
				sb.append("<tr><td>").append(esc(o.optString("orderId"))).append("</td><td>").append(esc(o.optString("product")))
						.append("</td><td>").append(o.optInt("amount")).append("</td><td>").append(esc(o.optString("price")))
						.append("</td><td>").append(esc(o.optString("time"))).append("</td><td>").append(esc(o.optString("status")))
						.append("</td></tr>");
			}
			return page("我的订单", "<p>" + esc(u.optString("userName")) + "</p>" + sb + "</table>");
		});
		s.route("help/index.html", p -> page("使用指南", "<ol><li>登录后在首页选择功能。</li><li>售后检测：连接检测仪，点击按钮开始检测。</li>"
				+ "<li>保修期查询：扫描或输入电池条码。</li><li>物流管理：故障电池返厂、签收补赔电池。</li></ol>"));
		s.route("help/register_info.html", p -> page("注册协议", "<p>用户注册即同意遵守本平台的服务条款，妥善保管账号和密码。</p>"));
		s.route("getProducts", p -> page("产品介绍", products()));
		s.route("track", p -> {
			String num = StubServer.need(p, "postid", "缺少运单号");
			StringBuilder sb = new StringBuilder("<p>" + esc(s.carrier(p.get("type"))) + " " + esc(num) + "</p><ul>");
			for (String[] e : Logistics.track(s, p.get("type"), num)) {
				sb.append("<li>").append(esc(e[0])).append(" ").append(esc(e[1])).append("</li>");
			}
			return page("物流跟踪", sb.toString().endsWith("<ul>") ? sb + "<li>暂无物流信息</li></ul>" : sb + "</ul>");
		});
		s.route("img/battery.png", p -> battery());
	}

	/** The user named by userCode whose MD5 password is userPwd, else null. */
	private JSONObject login(Map<String, String> p) {
		JSONObject u = s.find("users", "userCode", p.get("userCode"));
		return StubServer.pwdOk(u, p.get("userPwd")) && u.optBoolean("active") ? u : null;
	}

	private static String failed() {
		return page("登录失败", "<p>账号或密码错误，请重新登录。</p>");
	}

	private String products() {
		StringBuilder sb = new StringBuilder("<ul>");
		JSONArray a = s.list("products");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			sb.append("<li><b>").append(esc(o.optString("name"))).append("</b> ").append(esc(o.optString("desc")))
					.append(" ￥").append(esc(o.optString("price"))).append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	/** A battery drawn in two solid shapes: green body and grey terminal. */
	private static byte[] battery() throws Exception {
		BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 96, 48);
		g.setColor(new Color(0x2E, 0x9E, 0x44));
		g.fillRect(4, 8, 80, 32);
		g.setColor(Color.GRAY);
		g.fillRect(84, 18, 8, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
