/*
 * One scanned barcode with two flags, all settable.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 签收时扫到的一个电池条码及其状态
 */
public class NoUsedBean {
	private String barCode;
	/**
	 * Both flags are primitives, so they default to false until set.
	 */
	private boolean checkNormal;
	private boolean serviceBattery;

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public boolean isCheckNormal() {
		return checkNormal;
	}

	public void setCheckNormal(boolean checkNormal) {
		this.checkNormal = checkNormal;
	}

	public boolean isServiceBattery() {
		return serviceBattery;
	}

	public void setServiceBattery(boolean serviceBattery) {
		this.serviceBattery = serviceBattery;
	}
}
