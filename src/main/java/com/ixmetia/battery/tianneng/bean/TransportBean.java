/*
 * Value/text pair that HttpHelper fills from same-named JSON keys for queryTransportIds.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 物流公司字典项
 */
public class TransportBean {
	private String value;
	private String text;

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
