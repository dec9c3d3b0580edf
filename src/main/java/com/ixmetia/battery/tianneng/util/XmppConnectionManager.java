/*
 * One eagerly created instance holds the login settings, the XMPP connection built from them on
 * first use, and an optional file-transfer manager on top of it. Every method locks the instance.
 */
package com.ixmetia.battery.tianneng.util;

import com.ixmetia.battery.tianneng.bean.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;

/**
 * 即时通讯（XMPP）连接的单例：连接在第一次取用时按登录配置创建，由调用方负责连接和登录
 */
public class XmppConnectionManager {
	private static XmppConnectionManager instance = new XmppConnectionManager();
	private LoginConfig loginConfig;
	private XMPPConnection connection;
	private FileTransferManager fileTransferManager;

	private XmppConnectionManager() {
	}

	public static XmppConnectionManager getInstance() {
		return instance;
	}

	// 每次登录界面 onResume 都会调用，只记下配置
	public synchronized void init(LoginConfig loginConfig) {
		this.loginConfig = loginConfig;
	}

	/**
	 * init must have run first, because the host, port and service name come from loginConfig. A
	 * later init takes effect only after disconnect clears the connection.
	 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					loginConfig.getXmppHost(), loginConfig.getXmppPort(),
					loginConfig.getXmppServiceName());
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	// 文件传输
	public synchronized void initFileTransport() {
		if (fileTransferManager == null) {
			// This is built on the current connection, so disconnect drops it along with that
			// connection.
			fileTransferManager = new FileTransferManager(getConnection());
		}
	}

	// 断开连接，下次取用时重新创建
	public synchronized void disconnect() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
		connection = null;
		fileTransferManager = null;
	}
}
