/*
 * Starts a background thread on every start command. The thread connects and signs in the shared
 * XMPP connection with the user code and password saved in preferences. The connection is dropped
 * when the service is destroyed.
 */
package com.ixmetia.battery.tianneng.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.ixmetia.battery.tianneng.util.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 即时通讯服务：保持与即时通讯服务器的连接
 */
public class IMService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				login();
			}
		}).start();
		// The system will not restart the service after killing it; the connection opens again
		// only on a new start.
		return START_NOT_STICKY;
	}

	/**
	 * 未连接时用保存的账号连接并登录，失败时只打印
	 */
	private synchronized void login() {
		SharedPreferences sharedPreferences = getSharedPreferences("tianneng", MODE_PRIVATE);
		String username = sharedPreferences.getString("usercode", "");
		String password = sharedPreferences.getString("password", "");
		try {
			XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
			// Overlapping starts run one at a time because login is synchronized, and a later one
			// finds the connection up and skips signing in again.
			if (!connection.isConnected()) {
				connection.connect();
				connection.login(username, password);
				connection.sendPacket(new Presence(Presence.Type.available));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		XmppConnectionManager.getInstance().disconnect();
		super.onDestroy();
	}
}
