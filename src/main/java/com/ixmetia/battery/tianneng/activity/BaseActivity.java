/*
 * Supplies the helpers shared by the screens in this package: toasts and validation hints, an MD5
 * hex digest, a network check that also warns, screen transitions and navigation, and the chat
 * login settings and service control. Subclasses call super.onCreate first so that deviceId gets
 * read. They route button clicks through onClick after calling super.onClick. They pass "in" or
 * "out" to setGo right after starting or finishing a screen so the matching animation plays.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.LoginConfig;
import com.ixmetia.battery.tianneng.service.IMService;
import com.physicaloid.lib.Physicaloid;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 所有页面（欢迎页除外）的基类：服务器地址、提示、跳转、网络检查等公用方法
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 服务器地址（本机的替代服务器），子类在字段初始化时就会用到，所以是常量 */
	public static final String BASE_URL = "http://127.0.0.1:8090/";
	/** 商城地址 */
	public static final String SAL_URL = BASE_URL;

	/** 手机的设备号，取不到时为null */
	protected String deviceId;
	/** USB串口对象 */
	protected Physicaloid mPhysicaloid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Subclasses must treat deviceId as possibly null, because the catch below sets it to
			// null when the lookup throws.
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			// 没有读取手机状态的权限
			deviceId = null;
		}
	}

	/**
	 * 各页面在自己的onClick中先调用super.onClick(v)，再处理自己的按钮
	 */
	@Override
	public void onClick(View v) {
	}

	public void toast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void toastShort(String msg) {
		toast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示输入校验的提示
	 */
	public void identityUserInfo(int resId) {
		toastShort(getString(resId));
	}

	public void identityUserInfo(String msg) {
		toastShort(msg);
	}

	/**
	 * 小写十六进制的MD5值
	 */
	public String getMd5Value(String plain) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The UTF-8 bytes are hashed. MD5 and UTF-8 are required to exist on every Java
			// platform, so the checked exceptions are only rethrown as unchecked ones.
			byte[] bytes = digest.digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff and formatting with %02x gives exactly two digits per byte, so
				// a byte of 0x0a becomes "0a" and every result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 网络是否可用，不可用时提示
	 */
	public boolean isNetWorkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network at all.
		if (info != null && info.isConnected()) {
			return true;
		}
		toastShort("网络不可用，请检查网络设置");
		return false;
	}

	/**
	 * 选择切换动画
	 * 
	 * @param setGo
	 *            in,out
	 */
	public void setGo(String setGo) {
		// Any other value, including null, leaves the default transition in place.
		if ("in".equals(setGo)) {
			// 跳入
			this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if ("out".equals(setGo)) {
			// 跳出
			this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	public void goToActivity(Context context, Class<?> cls, boolean closeActivity, String setGo) {
		goToActivity(context, cls, closeActivity, setGo, null);
	}

	public void goToActivity(Context context, Class<?> cls, boolean closeActivity, String setGo, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The transition is set right after startActivity. finish runs last when closeActivity is
		// true, so the current screen closes only after the new one has been requested.
		this.startActivity(intent);
		setGo(setGo);
		if (closeActivity) {
			this.finish();
		}
	}

	public void goToActivityForResult(Context context, Class<?> cls, boolean closeActivity, String setGo) {
		goToActivityForResult(context, cls, closeActivity, setGo, null);
	}

	/**
	 * 调用方只看resultCode，请求码固定为0
	 */
	public void goToActivityForResult(Context context, Class<?> cls, boolean closeActivity, String setGo,
			Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		this.startActivityForResult(intent, 0);
		setGo(setGo);
		if (closeActivity) {
			this.finish();
		}
	}

	/**
	 * 即时通讯的登录配置，用户名和密码由登录页面填写
	 */
	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setXmppHost(getString(R.string.xmpp_host));
		// The port resource must hold a decimal integer, or parseInt throws NumberFormatException.
		loginConfig.setXmppPort(Integer.parseInt(getString(R.string.xmpp_port)));
		loginConfig.setXmppServiceName(getString(R.string.xmpp_service_name));
		return loginConfig;
	}

	/**
	 * 启动即时通讯服务
	 */
	public void startService() {
		// Calling this while the service is already running only delivers another start command to
		// it.
		startService(new Intent(this, IMService.class));
	}

	/**
	 * 停止即时通讯服务
	 */
	public void stopService() {
		stopService(new Intent(this, IMService.class));
	}
}
