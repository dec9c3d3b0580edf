/*
 * One recycling record as listed by BatteryRecyclingRecordAdapter.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 电池回收记录
 */
public class BatteryRecyclingRecordBean {
	private String id;
	private String idCode;
	private String recyclingprice;
	/**
	 * Shown after the 申请时间 label in the record list.
	 */
	private String c_time;
	private String status;

	public String getId() {
		return id;
	}

	public String getIdCode() {
		return idCode;
	}

	public String getRecyclingprice() {
		return recyclingprice;
	}

	public String getC_time() {
		return c_time;
	}

	public String getStatus() {
		return status;
	}
}
