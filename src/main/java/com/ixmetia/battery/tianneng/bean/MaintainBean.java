/*
 * Groups detection records under one year and month, together with a total.
 */
package com.ixmetia.battery.tianneng.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按年月分组的检测记录
 */
public class MaintainBean {
	private int year;
	private int month;
	/**
	 * Stored separately from the list, so it need not equal deviceBeans.size().
	 */
	private int total;
	/**
	 * Starts as an empty list.
	 */
	private List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getTotal() {
		return total;
	}

	public List<DeviceBean> getDeviceBeans() {
		return deviceBeans;
	}
}
