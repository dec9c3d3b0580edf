/*
 * Drives the battery-tester screens end to end under Robolectric: the dealer's main-page tile
 * leads to the voltage choice, which opens the single-pass screen for 48 V or the two-pass screen
 * for higher voltages. The tester is reached either over a shadowed Bluetooth socket, which
 * TesterSupport.wireBluetooth answers from a TesterDevice, or over USB by attaching a TesterDevice
 * to Physicaloid. Each step is polled with advanceUntil, because the screens' threads report back
 * through the main looper. The tests then read the verdict, the advice and the per-cell report
 * that the screen fills in. The last screen built through open is kept in one field, so tearDown
 * can pause, stop and destroy it and detach USB before the next test.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.TesterSupport.advanceUntil;
import static com.ixmetia.battery.tianneng.TesterSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.BatteryTypeActivity;
import com.ixmetia.battery.tianneng.activity.BlueTootListActivity;
import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.MoreActivity;
import com.ixmetia.battery.tianneng.activity.ServiceAllManagerActivity;
import com.ixmetia.battery.tianneng.activity.ServiceManagerActivity;
import com.ixmetia.battery.tianneng.activity.TermOfServiceStatusActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.db.BlueToothListManager;
import com.ixmetia.stubdevice.TesterDevice;
import com.physicaloid.lib.Physicaloid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Part F: choosing the tester and testing 48 V and 60 V batteries with it, over Bluetooth and USB. */
@RunWith(RobolectricTestRunner.class)
public class TesterJobsTest {
	/**
	 * Bluetooth address shared by the bonded device and the saved tester; TesterRulesTest reads it
	 * as well.
	 */
	static final String TESTER = "00:11:22:33:44:55";
	private StarApplication app;
	/**
	 * Holds only screens built through open(). Screens built inline, such as the main page and the
	 * voltage choice in voltageChoice, are never closed by tearDown.
	 */
	private ActivityController<?> screen;

	/** A dealer's function codes, as login leaves them (the tester screens call no server). */
	@Before
	public void setUp() {
		app = (StarApplication) RuntimeEnvironment.getApplication();
		// The main page builds its tiles from these codes. voltageChoice taps grid position 0 and
		// expects the voltage choice to open, so that outcome rests on this map.
		app.setFunctionCode(new HashMap<String, String>(Map.of("2000", "售后检测", "2003", "申请更换", "2008", "检测报告")));
	}

	@After
	public void tearDown() {
		// Detaching undoes any Physicaloid.attach from the test, so the next test starts without a
		// USB tester. It runs even for tests that attached nothing.
		if (screen != null) screen.pause().stop().destroy();
		Physicaloid.detach();
	}

	/**
	 * getNextStartedActivity pops the intent, so a second call sees the activity started after it.
	 * The intent is returned so it can be passed straight to the next buildActivity.
	 */
	private Intent started(Activity from, Class<?> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * setup() takes the screen through create, start and resume. The stored controller replaces
	 * any earlier one without closing it, which is why the tests close a screen themselves before
	 * opening another.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screen = controller;
		return controller.get();
	}

	/** The main page's "售后检测" tile, as a dealer taps it, opens the voltage choice. */
	private BatteryTypeActivity voltageChoice() {
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		((GridView) home.findViewById(R.id.main_gridview)).performItemClick(null, 0, 0);
		// Building from the very intent the tile click started means any extras it carries reach
		// BatteryTypeActivity.
		return Robolectric.buildActivity(BatteryTypeActivity.class, started(home, BatteryTypeActivity.class)).setup().get();
	}

	@Test
	public void chooseTesterFromMoreOrFromTheTestScreensDialog() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Bonding one device here is why the list screen later shows two rows: this bonded one
		// plus the device found by discovery.
		shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(TESTER)));
		Intent intent = new Intent().putExtra("volt", "48");
		// No tester has been saved in BlueToothListManager, so the 48 V screen opens with the
		// dialog asking the user to choose one.
		ServiceManagerActivity test = open(ServiceManagerActivity.class, intent);
		Dialog noTester = ShadowDialog.getLatestDialog();
		assertEquals("您还未选择锂电检测仪，请前往“蓝牙设置”选择一个检测仪！",
				((TextView) noTester.findViewById(R.id.alert_message)).getText().toString());
		// Confirming the dialog starts the Bluetooth list and finishes the test screen.
		noTester.findViewById(R.id.dialog_button_entry).performClick();
		started(test, BlueTootListActivity.class);
		assertTrue(test.isFinishing());
		// Closed by hand because the next open() overwrites the controller field.
		screen.pause().stop().destroy();

		MoreActivity more = open(MoreActivity.class, new Intent());
		more.findViewById(R.id.blue_tooth_settting_layout).performClick();
		BlueTootListActivity list = open(BlueTootListActivity.class, started(more, BlueTootListActivity.class));
		BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		// Sent as discovery would send it. Idling the looper delivers it to the list's receiver,
		// which adds the row after the bonded device.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) list.findViewById(R.id.blue_tooth_listview);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is the found device. Clicking it saves that device as the tester and finishes the
		// list, which queryBlueTooth then confirms.
		shadowOf(rows).performItemClick(1);
		assertEquals("66:77:88:99:AA:BB", new BlueToothListManager(app).queryBlueTooth().getBlueToothAddress());
		assertTrue(list.isFinishing());
	}

	@Test
	public void test48VoltBatteryOverBluetooth() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(TESTER)));
		// With a tester already saved, the no-tester dialog seen in the first test never appears.
		new BlueToothListManager(app).saveBlueTooth("检测仪1", TESTER);
		// Takes the battery id and then 13 cell readings in millivolts. The report divides each by
		// 1000 and drops trailing zeros, so 3900 prints as 3.9V and 3901 as 3.901V.
		TesterDevice tester = new TesterDevice("TN18050042", 3900, 3901, 3902, 3903, 3904, 3900, 3901, 3902, 3903, 3904,
				3900, 3901, 3902);
		BatteryTypeActivity types = voltageChoice();
		types.findViewById(R.id.fortyeightid).performClick();
		ServiceManagerActivity test = open(ServiceManagerActivity.class, started(types, ServiceManagerActivity.class));
		// Must come after the screen opens, because it waits for the screen's socket. The finally
		// block interrupts it so the answering thread stops even when an assertion fails.
		Thread wire = TesterSupport.wireBluetooth(test, tester);
		try {
			View button = test.findViewById(R.id.service_battery_btn);
			// The button enables only once the screen sees the tester and the battery. The
			// Bluetooth line icon then shows which link is in use.
			assertTrue(advanceUntil(button::isEnabled));
			assertEquals("检测设备与电池之间连接正常", text(test, R.id.service_connection_status));
			assertEquals(View.VISIBLE, test.findViewById(R.id.bluetooth_line_img).getVisibility());
			button.performClick();
			assertTrue(advanceUntil(() -> test.findViewById(R.id.scanner_result_layout).getVisibility() == View.VISIBLE));
		} finally {
			wire.interrupt();
		}
		assertEquals("检测正常", text(test, R.id.service_connection_result_flag));
		assertEquals("经检测电池各项功能指标均正常,请放心使用。", text(test, R.id.service_result_content));
		String report = text(test, R.id.service_connection_report_content_txt);
		// 13 cell lines plus the ΔSOC line. With the cells spread from 3900 to 3904 mV, ΔSOC comes
		// out as 1%.
		assertEquals(14, report.split("\n").length);
		assertTrue(report, report.startsWith(".电芯1电压:3.9V\n.电芯2电压:3.901V\n.电芯3电压:3.902V\n")
				&& report.endsWith("\n.电芯13电压:3.902V\n.△SOC值:1%"));
		// The id the tester sent is kept in StarApplication, where later screens can read it.
		assertEquals("TN18050042", app.getBatteryNum());
	}

	@Test
	public void test48VoltBatteryOverUsbAndApplyForReplacement() throws Exception {
		new BlueToothListManager(app).saveBlueTooth("检测仪1", TESTER);
		// Most cells read 3950, with one at 3900 and one at 4000. That 100 mV spread yields ΔSOC
		// 22% and a fault verdict.
		Physicaloid.attach(new TesterDevice("TN18050042", 3900, 3950, 3950, 3950, 3950, 3950, 4000, 3950, 3950, 3950, 3950,
				3950, 3950));
		ServiceManagerActivity test = open(ServiceManagerActivity.class, new Intent().putExtra("volt", "48"));
		View button = test.findViewById(R.id.service_battery_btn);
		assertTrue(advanceUntil(button::isEnabled));
		// The USB line icon shows that the screen picked the attached device.
		assertEquals(View.VISIBLE, test.findViewById(R.id.usb_line_img).getVisibility());
		button.performClick();
		assertTrue(advanceUntil(() -> test.findViewById(R.id.scanner_result_layout).getVisibility() == View.VISIBLE));
		assertEquals("存在故障", text(test, R.id.service_connection_result_flag));
		String report = text(test, R.id.service_connection_report_content_txt);
		assertTrue(report, report.startsWith(".电芯1电压:3.9V\n.电芯2电压:3.95V\n") && report.endsWith("\n.△SOC值:22%"));
		// The next-step tap appears on a fault. It hands the report and the bad code on to the
		// replacement application screen.
		View next = test.findViewById(R.id.service_next_tap);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		Intent apply = started(test, TermOfServiceStatusActivity.class);
		assertEquals(report, apply.getStringExtra("result"));
		assertEquals("000", apply.getStringExtra("batteryBadCode"));
	}

	@Test
	public void test60VoltBatteryInTwoPasses() throws Exception {
		// Port 1 readings, 3900 up to 3912 mV.
		TesterDevice tester = new TesterDevice("TN18050042", 3900, 3901, 3902, 3903, 3904, 3905, 3906, 3907, 3908, 3909,
				3910, 3911, 3912);
		Physicaloid.attach(tester);
		BatteryTypeActivity types = voltageChoice();
		types.findViewById(R.id.sixtyid).performClick();
		ServiceAllManagerActivity test = open(ServiceAllManagerActivity.class, started(types, ServiceAllManagerActivity.class));
		View one = test.findViewById(R.id.service_battery_btnall);
		View two = test.findViewById(R.id.service_battery_btnallt);
		View prompt = test.findViewById(R.id.promptall);
		assertTrue(advanceUntil(one::isEnabled));
		one.performClick();
		// Pass one is over once the app stores the battery number. For this tester's id, this
		// screen stores it as XH18050042.
		assertTrue(advanceUntil(() -> "XH18050042".equals(app.getBatteryNum())));
		tester.setBatteryConnected(false);// the tester is taken off port 1
		// While the battery reads as disconnected, the screen shows the port-2 prompt and hides
		// button two.
		assertTrue(advanceUntil(() -> prompt.getVisibility() == View.VISIBLE && two.getVisibility() == View.GONE));
		assertEquals("请将检测仪插到第二接口", text(test, R.id.promptall));
		// Only port 2's cells 3 to 5 (3913 to 3915) make it into the 60 V report. The cells read
		// as 1000 mV do not show up there, and the verdict is still normal.
		tester.setCells(0, 0, 3913, 3914, 3915, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000);
		tester.setBatteryConnected(true);// and plugged into port 2
		assertTrue(advanceUntil(() -> two.getVisibility() == View.VISIBLE && two.isEnabled()));
		two.performClick();
		assertTrue(advanceUntil(() -> test.findViewById(R.id.scanner_result_layoutall).getVisibility() == View.VISIBLE));
		assertEquals("检测正常", text(test, R.id.service_connection_result_flagall));
		String report = text(test, R.id.service_connection_report_content_txtall);// port 2's cells 3-5, then port 1's 13
		// Port 2's 3 cells, then port 1's 13, then ΔSOC, giving 17 lines. The overall spread of
		// 3900 to 3915 mV gives 4%.
		assertEquals(17, report.split("\n").length);
		assertTrue(report, report.startsWith(".电芯1电压:3.913V\n.电芯2电压:3.914V\n.电芯3电压:3.915V\n.电芯4电压:3.9V\n")
				&& report.endsWith("\n.电芯16电压:3.912V\n.△SOC值:4%"));
	}

	@Test
	public void hotlineIconsOfBothTestScreensDial() {
		// Each row pairs a screen class with its hotline icon id. Both screens accept the same
		// "volt" extra.
		Object[][] icons = { { ServiceManagerActivity.class, R.id.callphoneid }, { ServiceAllManagerActivity.class, R.id.callphoneidall } };
		for (Object[] icon : icons) {
			// The previous screen is closed first because open() overwrites the stored controller.
			if (screen != null) screen.pause().stop().destroy();
			@SuppressWarnings("unchecked")
			Activity test = open((Class<? extends Activity>) icon[0], new Intent().putExtra("volt", "48"));
			test.findViewById((Integer) icon[1]).performClick();
			Intent call = shadowOf(test).getNextStartedActivity();
			// The icon dials straight away with ACTION_CALL rather than opening the dialer.
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:400-0000000", call.getDataString());
		}
	}
}
