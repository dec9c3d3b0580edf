/*
 * One points entry. All fields are read-only strings, so amounts and types need parsing before any
 * arithmetic or comparison.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 积分明细
 */
public class IntegralDetailsBean {
	private String id;
	private String order_id;
	private String integrals_type_name;
	private String c_time;
	/**
	 * Text, so adding entries together requires parsing them first.
	 */
	private String integrals;
	private String integrals_type;

	public String getId() {
		return id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getIntegrals_type_name() {
		return integrals_type_name;
	}

	public String getC_time() {
		return c_time;
	}

	public String getIntegrals() {
		return integrals;
	}

	public String getIntegrals_type() {
		return integrals_type;
	}
}
