/*
 * One row of a subsidy calculation. Serializable, and all counts are kept as strings.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;

/**
 * 补贴计算结果的一行
 */
public class PrePayBean implements Serializable {
	private String userName;
	private String phone;
	/**
	 * Text, so totals across rows need parsing first.
	 */
	private String allNum;
	private String bpnewnums;
	private String bpservicenums;

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public String getAllNum() {
		return allNum;
	}

	public String getBpnewnums() {
		return bpnewnums;
	}

	public String getBpservicenums() {
		return bpservicenums;
	}
}
