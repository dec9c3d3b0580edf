/*
 * Process-wide state that activities reach through getApplication(): the logged-in user, the
 * function codes, the detected battery number and the scanned barcodes. Getters return the stored
 * objects themselves, so a change one screen makes is seen by every other.
 */
package com.ixmetia.battery.tianneng.aplication;

import android.app.Application;

import com.ixmetia.battery.tianneng.bean.StarUserInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 应用对象：保存登录后的用户信息、功能权限码、检测到的电池编号和扫到的条码
 */
public class StarApplication extends Application {
	// 功能码（如 "2000" 售后检测），值非空表示开通；登录前为空表
	private HashMap<String, String> functionCode = new HashMap<String, String>();
	/**
	 * Null until a login stores a user.
	 */
	private StarUserInfo userInfo;
	/**
	 * Empty string rather than null before any battery is detected.
	 */
	private String batteryNum = "";
	/**
	 * Insertion order is kept, and the sign screen lists its keys in that order.
	 */
	private LinkedHashMap<String, String> barCodes = new LinkedHashMap<String, String>();
	private boolean hasNewVersion = false;

	public HashMap<String, String> getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(HashMap<String, String> functionCode) {
		// null becomes an empty map, so lookups on function codes never meet a null map.
		this.functionCode = functionCode == null ? new HashMap<String, String>() : functionCode;
	}

	public StarUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(StarUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getBatteryNum() {
		return batteryNum;
	}

	public void setBatteryNum(String batteryNum) {
		this.batteryNum = batteryNum;
	}

	public LinkedHashMap<String, String> getBarCodes() {
		return barCodes;
	}

	/**
	 * Unlike setFunctionCode, null is stored as is, and code that iterates the map afterwards
	 * would then throw.
	 */
	public void setBarCodes(LinkedHashMap<String, String> barCodes) {
		this.barCodes = barCodes;
	}

	public boolean isHasNewVersion() {
		return hasNewVersion;
	}
}
