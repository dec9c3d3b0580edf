/*
 * Wraps a CarInfo list so it can be put in a Bundle as one Serializable.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车型列表，随 Bundle 传递
 */
public class CarList implements Serializable {
	private List<CarInfo> carInfos;

	public List<CarInfo> getCarInfos() {
		return carInfos;
	}

	public void setCarInfos(List<CarInfo> carInfos) {
		this.carInfos = carInfos;
	}
}
