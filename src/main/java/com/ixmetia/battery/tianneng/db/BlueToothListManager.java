/*
 * Remembers one chosen Bluetooth device in the private preferences file "bluetooth", under the
 * keys name and address. Every instance reads and writes the same file, so a save through one
 * instance is seen by queries through any other.
 */
package com.ixmetia.battery.tianneng.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmetia.battery.tianneng.bean.BlueToothBean;

/**
 * 保存选中的蓝牙检测仪（名称、地址）
 */
public class BlueToothListManager {
	private SharedPreferences preferences;

	public BlueToothListManager(Context context) {
		preferences = context.getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
	}

	// 没有选过检测仪时名称和地址都是空串
	public BlueToothBean queryBlueTooth() {
		BlueToothBean blueToothBean = new BlueToothBean();
		blueToothBean.setBlueToothName(preferences.getString("name", ""));
		blueToothBean.setBlueToothAddress(preferences.getString("address", ""));
		return blueToothBean;
	}

	public void saveBlueTooth(String name, String address) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored;
		// both keys are overwritten together.
		preferences.edit().putString("name", name).putString("address", address).commit();
	}
}
