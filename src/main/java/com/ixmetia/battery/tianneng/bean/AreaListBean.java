/*
 * Wraps a list of AreaBean in one Serializable object, so the whole list fits in a single Bundle
 * extra.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地区列表，随 Bundle 传给 AreaListActivity
 */
public class AreaListBean implements Serializable {
	private List<AreaBean> areaBeans;

	public List<AreaBean> getAreaBeans() {
		return areaBeans;
	}

	public void setAreaBeans(List<AreaBean> areaBeans) {
		this.areaBeans = areaBeans;
	}
}
