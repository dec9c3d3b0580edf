/*
 * A mutable XMPP login setting with host, port, service name and credentials, each reached through
 * a plain getter and setter.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 即时通讯（XMPP）登录配置
 */
public class LoginConfig {
	private String xmppHost;
	/**
	 * A primitive int, so it reads 0 until setXmppPort is called.
	 */
	private int xmppPort;
	private String xmppServiceName;
	private String username;
	/**
	 * Kept in memory exactly as set.
	 */
	private String password;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
