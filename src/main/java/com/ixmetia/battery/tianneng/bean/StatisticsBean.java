/*
 * Summary counts and amounts from DeviceInfoManager.statistics, kept as text. HttpHelper.toBean
 * sets each field by reflection from the JSON key with the same name, so no setters are needed and
 * renaming a field leaves it null.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 统计信息
 */
public class StatisticsBean {
	private String all_changed_nums;
	private String received_nums;
	private String bp_nums;
	private String ems_money;
	private String batteryrecycling_money;
	private String month_changed_nums;
	private String threemonths_changed_nums;

	public String getAll_changed_nums() {
		return all_changed_nums;
	}

	public String getReceived_nums() {
		return received_nums;
	}

	public String getBp_nums() {
		return bp_nums;
	}

	public String getEms_money() {
		return ems_money;
	}

	public String getBatteryrecycling_money() {
		return batteryrecycling_money;
	}

	public String getMonth_changed_nums() {
		return month_changed_nums;
	}

	public String getThreemonths_changed_nums() {
		return threemonths_changed_nums;
	}
}
