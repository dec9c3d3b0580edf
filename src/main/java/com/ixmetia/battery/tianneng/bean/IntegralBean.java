/*
 * Holds a points total as a string.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 积分总数
 */
public class IntegralBean {
	private String all_integrals;

	public String getAll_integrals() {
		return all_integrals;
	}
}
