/*
 * Wraps an ArrayList of PrePayBean in one Serializable object for a Bundle extra.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 补贴计算结果列表，随 Bundle 传递
 */
public class PrePayBeanListe implements Serializable {
	/**
	 * Declared as ArrayList, so callers get that concrete type back.
	 */
	private ArrayList<PrePayBean> prePayBeans;

	public ArrayList<PrePayBean> getPrePayBeans() {
		return prePayBeans;
	}

	public void setPrePayBeans(ArrayList<PrePayBean> prePayBeans) {
		this.prePayBeans = prePayBeans;
	}
}
