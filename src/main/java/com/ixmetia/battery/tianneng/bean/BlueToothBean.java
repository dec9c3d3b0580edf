/*
 * A mutable name-and-address pair for one Bluetooth device, filled through its setters.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 蓝牙检测仪：名称和地址
 */
public class BlueToothBean {
	private String blueToothName;
	/**
	 * Stored exactly as given.
	 */
	private String blueToothAddress;

	public String getBlueToothName() {
		return blueToothName;
	}

	public void setBlueToothName(String blueToothName) {
		this.blueToothName = blueToothName;
	}

	public String getBlueToothAddress() {
		return blueToothAddress;
	}

	public void setBlueToothAddress(String blueToothAddress) {
		this.blueToothAddress = blueToothAddress;
	}
}
