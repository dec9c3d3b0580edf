/*
 * One immutable grid entry on the home screen. All four values are fixed by the constructor.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 首页功能格子
 */
public class MainItem {
	/**
	 * An int rather than a string, passed through untouched.
	 */
	private int imgSrc;
	private String itemName;
	private String itemDetail;
	/**
	 * Supplied by the caller, not derived from the list order.
	 */
	private int position;

	public MainItem(int imgSrc, String itemName, String itemDetail, int position) {
		this.imgSrc = imgSrc;
		this.itemName = itemName;
		this.itemDetail = itemDetail;
		this.position = position;
	}

	public int getImgSrc() {
		return imgSrc;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemDetail() {
		return itemDetail;
	}

	public int getPosition() {
		return position;
	}
}
