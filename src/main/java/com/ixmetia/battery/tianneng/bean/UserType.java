/*
 * A fixed name/int pair; it has no no-arg constructor, so HttpHelper.toBean cannot build it.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 用户类型
 */
public class UserType {
	private String name;
	private int value;

	public UserType(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
}
