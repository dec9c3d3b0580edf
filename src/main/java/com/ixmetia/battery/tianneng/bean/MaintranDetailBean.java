/*
 * A read-only detail view of one detection. Every field is a string and is shown as received, with
 * two separate phone fields and several preformatted text fields.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 检测记录详情
 */
public class MaintranDetailBean {
	private String returnStr;
	private String changeStr;
	private String boxcode;
	private String productTypeNo;
	private String result;
	private String userName;
	private String errorcodestr;
	private String equidcode;
	private String checktime;
	private String carname;
	private String buyername;
	private String areaname;
	/**
	 * The two phone numbers are separate fields, and nothing links them.
	 */
	private String phone;
	private String customerName;
	private String phone2;
	/**
	 * Like the other text fields here, already formatted and not parsed.
	 */
	private String statusStr;

	public String getReturnStr() {
		return returnStr;
	}

	public String getChangeStr() {
		return changeStr;
	}

	public String getBoxcode() {
		return boxcode;
	}

	public String getProductTypeNo() {
		return productTypeNo;
	}

	public String getResult() {
		return result;
	}

	public String getUserName() {
		return userName;
	}

	public String getErrorcodestr() {
		return errorcodestr;
	}

	public String getEquidcode() {
		return equidcode;
	}

	public String getChecktime() {
		return checktime;
	}

	public String getCarname() {
		return carname;
	}

	public String getBuyername() {
		return buyername;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getPhone() {
		return phone;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getPhone2() {
		return phone2;
	}

	public String getStatusStr() {
		return statusStr;
	}
}
