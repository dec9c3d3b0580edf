/*
 * One waybill row or detail, filled by HttpHelper.toBean from JSON keys that match the field
 * names. The DeviceInfoManager queries send it either as a list or as a single bean. Every scalar
 * field is a String, so a numeric JSON value arrives as its text and a reader that needs a count
 * must parse it. The class implements Serializable, and every field it holds, the ArrayList of ids
 * included, is serializable as well.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 物流单（返厂、发货、补货等列表的一行，也是单个运单的详情）；fhCity 有 getFhCity、getFhcity 两种写法
 */
public class TransportDetailBean implements Serializable {
	private String address;
	private String allNum;
	private String areaName;
	private String batteryNum;
	private String bpnewnums;
	private String bpservicenums;
	private String bpqstime;
	private String bptime;
	private String canybpnums;
	private String cynums;
	private String shnums;
	private String fcqstime;
	private String fhCity;
	private String fhtime;
	private String id;
	private String msgHint;
	private String newnums;
	private String servicenums;
	private String sjnums;
	private String notexists;
	private String notexistsmsg;
	private String orgName;
	private String originalnums;
	private String payNewBattery;
	private String payServiceBattery;
	private String phone;
	private String returnFactorySignTime;
	private String sendTime;
	private String signTime;
	private String status;
	private String transportName;
	/**
	 * Same key name as the transportNum parameter that addReturnFactory posts.
	 */
	private String transportNum;
	private String transportType;
	private String userName;
	private String usercode;
	/**
	 * Starts as an empty list. toBean replaces it only when the JSON has a non-null idList array,
	 * so a missing key leaves this empty list rather than null.
	 */
	private List<String> idList = new ArrayList<String>();

	public String getAddress() {
		return address;
	}

	public String getAllNum() {
		return allNum;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getBatteryNum() {
		return batteryNum;
	}

	public String getBpnewnums() {
		return bpnewnums;
	}

	public String getBpservicenums() {
		return bpservicenums;
	}

	public String getBpqstime() {
		return bpqstime;
	}

	public String getBptime() {
		return bptime;
	}

	public String getCanybpnums() {
		return canybpnums;
	}

	public String getCynums() {
		return cynums;
	}

	public String getShnums() {
		return shnums;
	}

	public String getFcqstime() {
		return fcqstime;
	}

	public String getFhCity() {
		return fhCity;
	}

	public String getFhcity() {
		return fhCity;
	}

	public String getFhtime() {
		return fhtime;
	}

	public String getId() {
		return id;
	}

	public String getMsgHint() {
		return msgHint;
	}

	public String getNewnums() {
		return newnums;
	}

	public String getServicenums() {
		return servicenums;
	}

	public String getSjnums() {
		return sjnums;
	}

	public String getNotexists() {
		return notexists;
	}

	public String getNotexistsmsg() {
		return notexistsmsg;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getOriginalnums() {
		return originalnums;
	}

	public String getPayNewBattery() {
		return payNewBattery;
	}

	public String getPayServiceBattery() {
		return payServiceBattery;
	}

	public String getPhone() {
		return phone;
	}

	public String getReturnFactorySignTime() {
		return returnFactorySignTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSignTime() {
		return signTime;
	}

	public String getStatus() {
		return status;
	}

	public String getTransportName() {
		return transportName;
	}

	public String getTransportNum() {
		return transportNum;
	}

	/**
	 * The only setter here; every other field is set only reflectively, by toBean, or stays null.
	 */
	public void setTransportNum(String transportNum) {
		this.transportNum = transportNum;
	}

	public String getTransportType() {
		return transportType;
	}

	public String getUserName() {
		return userName;
	}

	public String getUsercode() {
		return usercode;
	}

	/**
	 * Returns the bean's own list, not a copy, so a caller that adds ids changes this bean.
	 */
	public List<String> getIdList() {
		return idList;
	}
}
