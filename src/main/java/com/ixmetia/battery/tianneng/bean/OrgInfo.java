/*
 * A read-only service outlet (id, name, address, phone), Serializable for passing in a Bundle.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;

/**
 * 就近的服务网点
 */
public class OrgInfo implements Serializable {
	private String orgId;
	private String orgName;
	private String address;
	private String phone;

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
}
