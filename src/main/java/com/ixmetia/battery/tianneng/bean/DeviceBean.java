/*
 * One detection record. Serializable so it can pass between screens, and every field is a
 * read-only string.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;

/**
 * 检测记录（电池）
 */
public class DeviceBean implements Serializable {
	private String id;
	private String payment_status;
	private String productTime;
	private String serviceTime;
	private String usedTime;
	private String status;
	/**
	 * Times are kept as the server's strings, and nothing here parses them.
	 */
	private String checkTime;
	private String equidCode;
	private String userName;
	/**
	 * Held as text, not a number.
	 */
	private String errorCode;
	private String areaname;

	public String getId() {
		return id;
	}

	public String getPayment_status() {
		return payment_status;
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

	public String getCheckTime() {
		return checkTime;
	}

	public String getEquidCode() {
		return equidCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getAreaname() {
		return areaname;
	}
}
