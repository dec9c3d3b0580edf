/*
 * One battery code paired with its status string, both read-only.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 一个电池条码及其类型（全新电池、服务电池）
 */
public class CodeBean {
	private String idcode;
	private String codeStatus;

	public String getIdcode() {
		return idcode;
	}

	public String getCodeStatus() {
		return codeStatus;
	}
}
