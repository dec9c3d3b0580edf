/*
 * One selectable car type, Serializable so it can go into a Bundle.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;

/**
 * 车型
 */
public class CarInfo implements Serializable {
	private String text;
	private String value;
	/**
	 * The only field with a setter, so a picker can toggle selection while text and value stay as
	 * received.
	 */
	private boolean checked;

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
