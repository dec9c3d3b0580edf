/*
 * A battery code summary: four counts kept as strings, plus the codes twice, as plain idCodes and
 * as CodeBean entries that also carry a status.
 */
package com.ixmetia.battery.tianneng.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 待补货的电池条码信息
 */
public class BatteryCodeBean {
	private String bpnewnums;
	private String bpservicenums;
	private String originalnums;
	private String canybpnums;
	/**
	 * Both lists start empty, so they can be iterated before anything is added.
	 */
	private List<String> idCodes = new ArrayList<String>();
	private List<CodeBean> codeBeans = new ArrayList<CodeBean>();

	public String getBpnewnums() {
		return bpnewnums;
	}

	public String getBpservicenums() {
		return bpservicenums;
	}

	public String getOriginalnums() {
		return originalnums;
	}

	public String getCanybpnums() {
		return canybpnums;
	}

	public List<String> getIdCodes() {
		return idCodes;
	}

	public List<CodeBean> getCodeBeans() {
		return codeBeans;
	}
}
