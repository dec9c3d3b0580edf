/*
 * One area node, Serializable so it can travel in a Bundle. It holds an id, a display text, and
 * child areas grouped under a name key.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 地区：国家、省、市；children 以本地区名为键存下级地区
 */
public class AreaBean implements Serializable {
	private String id;
	private String text;
	/**
	 * Starts as an empty LinkedHashMap, so iteration follows insertion order.
	 */
	private LinkedHashMap<String, List<AreaBean>> children = new LinkedHashMap<String, List<AreaBean>>();

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public LinkedHashMap<String, List<AreaBean>> getChildren() {
		return children;
	}
}
