/*
 * Lets the user pick a Bluetooth device to use as the tester. onCreate lists the already paired
 * devices, then registers a receiver for found devices and starts discovery. Both paths feed
 * addDevice, which skips addresses already shown. Tapping a row stops discovery, stores the
 * device's name and address through BlueToothListManager, and closes the screen. onDestroy stops
 * discovery and unregisters the receiver.
 */
package com.ixmetia.battery.tianneng.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.BlueToothListAdapter;
import com.ixmetia.battery.tianneng.bean.BlueToothBean;
import com.ixmetia.battery.tianneng.db.BlueToothListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择检测仪：列出已配对和搜索到的蓝牙设备，选中的保存为检测仪。
 */
public class BlueTootListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Backs the adapter directly. addDevice appends to it and then notifies the adapter.
	 */
	private List<BlueToothBean> blueToothBeans = new ArrayList<BlueToothBean>();
	private BlueToothListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_toot_list);
		findViewById(R.id.back_btn).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.blue_tooth_listview);
		adapter = new BlueToothListAdapter(this, blueToothBeans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the screen closes before the receiver is registered, which is why
		// onDestroy checks bluetoothAdapter before unregistering.
		if (bluetoothAdapter == null) {
			toastShort("本机不支持蓝牙");
			finish();
			return;
		}
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			addDevice(device);
		}
		// Registered before discovery starts so that no ACTION_FOUND broadcast is missed.
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		bluetoothAdapter.startDiscovery();
	}

	private void addDevice(BluetoothDevice device) {
		// Matches by hardware address, so a paired device that also turns up in discovery is
		// listed only once.
		for (BlueToothBean bean : blueToothBeans) {
			if (bean.getBlueToothAddress().equals(device.getAddress())) {
				return;
			}
		}
		BlueToothBean bean = new BlueToothBean();
		// The name can be null for a device whose name is not known yet. In that case the
		// selection toast shows the address instead.
		bean.setBlueToothName(device.getName());
		bean.setBlueToothAddress(device.getAddress());
		blueToothBeans.add(bean);
		adapter.notifyDataSetChanged();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					addDevice(device);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BlueToothBean bean = blueToothBeans.get(position);
		bluetoothAdapter.cancelDiscovery();
		new BlueToothListManager(this).saveBlueTooth(bean.getBlueToothName(), bean.getBlueToothAddress());
		toastShort("已选择检测仪：" + (bean.getBlueToothName() != null ? bean.getBlueToothName() : bean.getBlueToothAddress()));
		finish();
		setGo("out");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
			unregisterReceiver(receiver);
		}
	}
}
