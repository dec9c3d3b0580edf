/*
 * Read-only result of a recycling lookup for one battery. Times, status and price are all kept as
 * strings.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 电池回收查询结果
 */
public class BatteryRecyclingBean {
	private String idCode;
	private String productTime;
	private String serviceTime;
	private String usedTime;
	private String status;
	private String recyclingmsg;
	private String recyclingstatus;
	/**
	 * Kept as text, so any arithmetic on the price needs parsing first.
	 */
	private String recyclingprice;

	public String getIdCode() {
		return idCode;
	}

	public String getProductTime() {
		return productTime;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public String getUsedTime() {
		return usedTime;
	}

	public String getStatus() {
		return status;
	}

	public String getRecyclingmsg() {
		return recyclingmsg;
	}

	public String getRecyclingstatus() {
		return recyclingstatus;
	}

	public String getRecyclingprice() {
		return recyclingprice;
	}
}
