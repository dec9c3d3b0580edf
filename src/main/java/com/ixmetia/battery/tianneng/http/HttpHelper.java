package com.ixmetia.battery.tianneng.http;

import android.os.Handler;

import com.ixmetia.battery.tianneng.bean.CarInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST + JSON for all managers. A request is form-encoded UTF-8, the reply is one object
 * {"success": true|false, "msg": "...", "data": ...}. Beans are filled from the JSON fields named
 * like their own fields.
 */
public class HttpHelper {

	/** The header row the bar-code lists start with; it is never sent. */
	private static final String BAR_CODE_HEADER = "电池条码";

	public static JSONObject post(String url, Map<String, String> params) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			for (String line; (line = in.readLine()) != null;) {
				text.append(line).append('\n');
			}
			in.close();
			return new JSONObject(text.toString());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Posts and returns the reply when it says success. Otherwise sends failWhat (unless it is -1)
	 * with the server's msg, or a readable text for a network error, and returns null.
	 */
	public static JSONObject request(String url, Map<String, String> params, Handler h, int failWhat) {
		String text;
		try {
			JSONObject reply = post(url, params);
			if (reply.optBoolean("success")) {
				return reply;
			}
			text = reply.optString("msg");
		} catch (IOException e) {
			text = "网络连接失败";
		} catch (JSONException e) {
			text = "服务器数据有误";
		}
		if (failWhat != -1) {
			send(h, failWhat, text);
		}
		return null;
	}

	/** Sends the data as a list of beans under okWhat. */
	static void list(String url, Map<String, String> params, Handler handler, int okWhat, int failWhat,
			Class<?> type) {
		JSONObject reply = request(url, params, handler, failWhat);
		if (reply != null) {
			send(handler, okWhat, toList(reply.optJSONArray("data"), type));
		}
	}

	/** Sends the data as one bean under okWhat. */
	static void bean(String url, Map<String, String> params, Handler handler, int okWhat, int failWhat,
			Class<?> type) {
		JSONObject reply = request(url, params, handler, failWhat);
		if (reply != null) {
			send(handler, okWhat, toBean(reply.optJSONObject("data"), type));
		}
	}

	/** Sends the server's message under okWhat. */
	static void message(String url, Map<String, String> params, Handler handler, int okWhat, int failWhat) {
		JSONObject reply = request(url, params, handler, failWhat);
		if (reply != null) {
			send(handler, okWhat, reply.optString("msg"));
		}
	}

	public static void send(Handler h, int what, Object obj) {
		h.sendMessage(h.obtainMessage(what, obj));
	}

	/** The "data" of a reply as text, null when it is missing. */
	public static String data(JSONObject reply) {
		return reply.isNull("data") ? null : reply.opt("data").toString();
	}

	/** Parameters from name/value pairs; null values are left out when posting. */
	public static Map<String, String> map(String... pairs) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	/** Every non-null String field of the bean; a list (StarUserInfo.carInfos) as comma-joined values. */
	public static Map<String, String> params(Object bean) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			for (Field f : bean.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(bean);
				if (value instanceof String) {
					params.put(f.getName(), (String) value);
				} else if (value instanceof List) {
					StringBuilder joined = new StringBuilder();
					for (Object o : (List<?>) value) {
						joined.append(joined.length() > 0 ? "," : "")
								.append(o instanceof CarInfo ? ((CarInfo) o).getValue() : o);
					}
					params.put(f.getName(), joined.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return params;
	}

	/** The bar codes (entry keys or plain strings) joined by commas, without the header row. */
	public static String barCodes(Collection<?> codes) {
		StringBuilder joined = new StringBuilder();
		for (Object o : codes) {
			Object code = o instanceof Map.Entry ? ((Map.Entry<?, ?>) o).getKey() : o;
			if (!BAR_CODE_HEADER.equals(code)) {
				joined.append(joined.length() > 0 ? "," : "").append(code);
			}
		}
		return joined.toString();
	}

	public static String barCodes(Map<String, String> codes) {
		return barCodes(codes.keySet());
	}

	public static <T> T toBean(JSONObject json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			T bean = type.getDeclaredConstructor().newInstance();
			for (Field f : type.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !json.isNull(f.getName())) {
					f.setAccessible(true);
					f.set(bean, value(json.opt(f.getName()), f.getType(), f.getGenericType()));
				}
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Always a mutable list, empty when the array is missing. */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> toList(JSONArray array, Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add((T) value(array.opt(i), type, type));
		}
		return list;
	}

	private static Object value(Object v, Class<?> type, Type generic) {
		if (type == String.class) {
			return v.toString();
		} else if (type == int.class) {
			return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
		} else if (type == boolean.class) {
			return "true".equals(v.toString()) || "1".equals(v.toString());
		} else if (List.class.isAssignableFrom(type)) {
			return toList((JSONArray) v, raw(typeArgument(generic, 0)));
		} else if (Map.class.isAssignableFrom(type)) {
			// AreaBean.children: {"<own text>": [AreaBean, ...]}
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			Type valueType = typeArgument(generic, 1);
			JSONObject json = (JSONObject) v;
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, value(json.opt(key), raw(valueType), valueType));
			}
			return map;
		}
		return toBean((JSONObject) v, type);
	}

	private static Type typeArgument(Type generic, int index) {
		return ((ParameterizedType) generic).getActualTypeArguments()[index];
	}

	private static Class<?> raw(Type type) {
		return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
	}
}
