/*
 * Holds one bank name, with only a getter.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 银行字典项
 */
public class BankBean {
	private String bankName;

	public String getBankName() {
		return bankName;
	}
}
