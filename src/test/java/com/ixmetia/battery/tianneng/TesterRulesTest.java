/*
 * Pins down the tester screens' rules using one TesterDevice attached over USB, whose readings
 * each test changes between taps. Covered are the ΔSOC and verdict bands of a 48 V pack, the
 * battery id reply, the dialog shown when no battery answers, the return to Bluetooth after USB is
 * unplugged, the order of ports one and two on the two-pass screen, and how many port-2 cells each
 * voltage counts. Because the screen reads the shared tester on every request, setCells,
 * setBatteryId or setBatteryConnected take effect at the next read without reopening. tearDown
 * closes the screen unconditionally, so every test opens one.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.TesterSupport.advanceUntil;
import static com.ixmetia.battery.tianneng.TesterSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.BatteryTypeActivity;
import com.ixmetia.battery.tianneng.activity.HomeActivity;
import com.ixmetia.battery.tianneng.activity.ServiceAllManagerActivity;
import com.ixmetia.battery.tianneng.activity.ServiceManagerActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.db.BlueToothListManager;
import com.ixmetia.stubdevice.TesterDevice;
import com.physicaloid.lib.Physicaloid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The rules the tester screens rest on: ΔSOC from the voltage table, the verdicts, reply frames, the two ports of 60, 72 and 96 V. */
@RunWith(RobolectricTestRunner.class)
public class TesterRulesTest {
	private final StarApplication app = (StarApplication) RuntimeEnvironment.getApplication();
	/**
	 * Built with a single cell reading. Each test that reads a report first sets all 13 cells with
	 * setCells.
	 */
	private final TesterDevice tester = new TesterDevice("TN18050042", 3900);
	private ActivityController<? extends Activity> screen;

	@After
	public void tearDown() {
		screen.pause().stop().destroy();
		Physicaloid.detach();
	}

	/** The screen of the given voltage class with the tester on its USB port (a Bluetooth tester saved too). */
	private <T extends Activity> T openOnUsb(Class<T> cls, String volt) {
		// Saving a Bluetooth tester keeps the no-tester dialog away. Attaching before setup lets
		// the screen find the USB tester as it starts.
		new BlueToothListManager(app).saveBlueTooth("检测仪1", "00:11:22:33:44:55");
		Physicaloid.attach(tester);
		ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent().putExtra("volt", volt)).setup();
		screen = controller;
		return controller.get();
	}

	/**
	 * Eleven of the thirteen cells are fixed at 3930, so cell 13 always prints 3.93V and the
	 * spread comes only from the first two arguments.
	 */
	private static int[] pack(int first, int second) {
		return new int[] { first, second, 3930, 3930, 3930, 3930, 3930, 3930, 3930, 3930, 3930, 3930, 3930 };
	}

	@Test
	public void verdictFollowsTheSpreadOfTheCellsOnTheSocTable() throws Exception {
		ServiceManagerActivity test = openOnUsb(ServiceManagerActivity.class, "48");
		View button = test.findViewById(R.id.service_battery_btn);
		View result = test.findViewById(R.id.scanner_result_layout);
		assertTrue(advanceUntil(button::isEnabled));
		// lowest cell, highest cell, verdict, advice, end of the report; 3900 mV is 45 % on the table
		Object[][] runs = {
				{ 3900, 3942, "检测正常", "经检测电池各项功能指标均正常,请放心使用。", ".△SOC值:10%" },
				{ 3900, 3945, "检测正常", "经检测电池需要充电12小时以上进行维护", ".△SOC值:11%" },
				{ 3900, 3960, "检测正常", "经检测电池需要充电12小时以上进行维护", ".△SOC值:14%" },
				{ 3900, 3965, "存在故障", "经检测电池存在故障，需要进行更换处理", ".△SOC值:15%" },
				{ 2299, 3930, "存在故障", "经检测电池存在故障，需要进行更换处理", ".△SOC值:计算出错" },
				{ 4301, 3930, "存在故障", "经检测电池存在故障，需要进行更换处理", ".△SOC值:计算出错" } };
		// Reading the table: with the low cell at 3900, a top of 3942 gives 10% and the plain
		// advice. 3945 gives 11% and the charging advice, which holds up to 3960 at 14%. 3965 at
		// 15% turns the verdict to a fault. A cell at 2299 or 4301 mV yields an error in place of
		// ΔSOC, together with a fault verdict.
		for (Object[] run : runs) {
			tester.setCells(pack((Integer) run[0], (Integer) run[1]));
			button.performClick();
			assertTrue(advanceUntil(() -> result.getVisibility() == View.VISIBLE));
			String report = text(test, R.id.service_connection_report_content_txt);
			// The low cell is used as the message, so a failing row names itself.
			assertEquals(run[0].toString(), run[2], text(test, R.id.service_connection_result_flag));
			assertEquals(run[0].toString(), run[3], text(test, R.id.service_result_content));
			assertTrue(report, report.endsWith("\n.电芯13电压:3.93V\n" + run[4]));
		}
		// a cell above 4.3 V is reported as 0.0 V
		assertTrue(text(test, R.id.service_connection_report_content_txt).startsWith(".电芯1电压:0.0V\n.电芯2电压:3.93V\n"));
		// the id reply: number bytes 00 ff, then (year - 15) and month in one byte
		tester.setBatteryId("TN21120255");
		// Another tap makes the screen ask again. The wait ends once the app holds the newly
		// encoded id.
		button.performClick();
		assertTrue(advanceUntil(() -> "TN21120255".equals(app.getBatteryNum())));
	}

	@Test
	public void testerWithoutBatteryGivesTheDialogBackToHome() throws Exception {
		// Set before the screen opens, so the very first connection check fails.
		tester.setBatteryConnected(false);
		ServiceManagerActivity test = openOnUsb(ServiceManagerActivity.class, "48");
		assertTrue(advanceUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message begins with the saved tester's name, 检测仪1.
		assertTrue(((TextView) dialog.findViewById(R.id.alert_message)).getText().toString().startsWith("检测仪检测仪1无法连接！"));
		assertEquals("锂电检测仪和电池之间断开连接", text(test, R.id.service_connection_status));
		assertFalse(test.findViewById(R.id.service_battery_btn).isEnabled());
		// Confirming the dialog sends the user to HomeActivity rather than leaving them on the
		// test screen.
		dialog.findViewById(R.id.dialog_button_entry).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
	}

	/** A USB tester plugged in while Bluetooth is connected takes over; once it is unplugged the screen connects over Bluetooth again. */
	@Test
	public void bluetoothConnectsAgainOnceTheUsbTesterIsUnplugged() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(TesterJobsTest.TESTER)));
		// Bonded and saved, so both screens connect over Bluetooth first.
		new BlueToothListManager(app).saveBlueTooth("检测仪1", TesterJobsTest.TESTER);
		Object[][] screens = { { ServiceManagerActivity.class, "48" }, { ServiceAllManagerActivity.class, "60" } };
		for (Object[] s : screens) {
			if (screen != null) screen.pause().stop().destroy();
			// Both screens take the same "volt" extra: 48 selects the single-pass screen and 60
			// the two-pass screen.
			screen = Robolectric.buildActivity((Class<? extends Activity>) s[0], new Intent().putExtra("volt", (String) s[1])).setup();
			Activity test = screen.get();
			Thread wire = TesterSupport.wireBluetooth(test, tester);
			// The Bluetooth socket is captured before USB arrives, so a reconnect can be told
			// apart by identity.
			Object bluetooth = ReflectionHelpers.getField(test, "socket");
			Physicaloid.attach(tester);
			// The flag turns true once the screen has seen the attached tester.
			assertTrue(advanceUntil(() -> ReflectionHelpers.<Boolean>getField(test, "usbAvailable")));
			Physicaloid.detach();
			// After the unplug the screen must open a new socket. The check compares identity with
			// the first one, because it is the new object that proves a reconnect.
			assertTrue(s[0].toString(), advanceUntil(() -> ReflectionHelpers.getField(test, "socket") != null
					&& ReflectionHelpers.getField(test, "socket") != bluetooth));
			// The thread was answering the first socket, so it is stopped before the next screen
			// is opened.
			wire.interrupt();
		}
	}

	@Test
	public void sixtyVoltTestNeedsPortOneThenPortTwo() throws Exception {
		// Port 1 readings, 3900 up to 3912 mV.
		int[] portOne = { 3900, 3901, 3902, 3903, 3904, 3905, 3906, 3907, 3908, 3909, 3910, 3911, 3912 };
		// The tests feed port 2 as readings with 0 in the first two cells. Starting with these
		// makes the screen refuse button one with a toast.
		tester.setCells(0, 0, 3913, 3914, 3915, 0, 0, 0, 0, 0, 0, 0, 0);
		ServiceAllManagerActivity test = openOnUsb(ServiceAllManagerActivity.class, "60");
		View one = test.findViewById(R.id.service_battery_btnall);
		View two = test.findViewById(R.id.service_battery_btnallt);
		assertTrue(advanceUntil(one::isEnabled));
		one.performClick();// on port 2 first
		assertTrue(advanceUntil(() -> "请先检测第一接口再检测第二接口!".equals(ShadowToast.getTextOfLatestToast())));
		// The button comes back after the refusal, so the proper port-1 pass can follow.
		assertTrue(advanceUntil(one::isEnabled));

		tester.setCells(portOne);
		one.performClick();
		assertTrue(advanceUntil(() -> "XH18050042".equals(app.getBatteryNum())));
		assertTrue(advanceUntil(() -> two.getVisibility() == View.VISIBLE && two.isEnabled()));
		// Tapped while the readings are still port 1's, so the screen answers with a toast and the
		// prompt.
		two.performClick();// still on port 1
		assertTrue(advanceUntil(() -> "请将检测仪插到第二接口!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, test.findViewById(R.id.promptall).getVisibility());

		// Only the readings change here, with no tap. Button two must be enabled again before it
		// is pressed.
		tester.setCells(0, 0, 3913, 3914, 3915, 0, 0, 0, 0, 0, 0, 0, 0);
		assertTrue(advanceUntil(() -> two.getVisibility() == View.VISIBLE && two.isEnabled()));
		two.performClick();
		assertTrue(advanceUntil(() -> text(test, R.id.service_connection_report_content_txtall).contains("3.915V")));
		// port 2 again: the report holds only this test's 3 + 13 cells
		tester.setCells(0, 0, 3916, 3917, 3918, 0, 0, 0, 0, 0, 0, 0, 0);
		assertTrue(advanceUntil(() -> two.getVisibility() == View.VISIBLE && two.isEnabled()));
		// A second port-2 pass replaces the first one's cells instead of adding to them.
		two.performClick();
		assertTrue(advanceUntil(() -> text(test, R.id.service_connection_report_content_txtall).contains("3.918V")));
		String[] lines = text(test, R.id.service_connection_report_content_txtall).split("\n");
		assertEquals(17, lines.length);
		assertEquals(".电芯1电压:3.916V", lines[0]);
		// The spread from port 1's 3900 to port 2's 3918 mV gives 5%.
		assertEquals(".△SOC值:5%", lines[16]);
	}

	@Test
	public void eachVoltageOfTheTwoPassTestTakesItsOwnCellsOfPortTwo() throws Exception {
		// the voltage's row, port 2's first two cells, how many cells of port 2 the report lists, the first of them
		Object[][] runs = { { R.id.sixtyid, 0, 3, "3.913V" }, { R.id.seventytwoid, 0, 7, "3.914V" },
				{ R.id.ninetysixid, 3911, 13, "3.911V" } };
		// Attached once, and shared by all three runs through a fresh voltage choice and two-pass
		// screen.
		Physicaloid.attach(tester);
		for (Object[] run : runs) {
			if (screen != null) screen.pause().stop().destroy();
			BatteryTypeActivity types = Robolectric.buildActivity(BatteryTypeActivity.class).setup().get();
			types.findViewById((Integer) run[0]).performClick();
			// The intent from the tapped voltage row decides how many of port 2's cells the screen
			// counts.
			screen = Robolectric.buildActivity(ServiceAllManagerActivity.class, shadowOf(types).getNextStartedActivity()).setup();
			Activity test = screen.get();
			View one = test.findViewById(R.id.service_battery_btnall);
			View two = test.findViewById(R.id.service_battery_btnallt);
			tester.setCells(3900, 3901, 3902, 3903, 3904, 3905, 3906, 3907, 3908, 3909, 3910, 3911, 3912);
			assertTrue(advanceUntil(one::isEnabled));
			one.performClick();
			assertTrue(advanceUntil(() -> two.getVisibility() == View.VISIBLE && two.isEnabled()));
			int lead = (Integer) run[1];
			// Port 2 readings start at 3913 after the two lead cells. The 96 V run sets the lead
			// to 3911, and the report lists it first.
			tester.setCells(lead, lead, 3913, 3914, 3915, 3916, 3917, 3918, 3919, 3920, 3921, 3922, 3923);
			two.performClick();
			assertTrue(advanceUntil(() -> test.findViewById(R.id.scanner_result_layoutall).getVisibility() == View.VISIBLE));
			String[] lines = text(test, R.id.service_connection_report_content_txtall).split("\n");
			int cells = (Integer) run[2];
			// Port 2's counted cells, port 1's 13 cells and the ΔSOC line.
			assertEquals(cells + 14, lines.length);
			assertEquals(".电芯1电压:" + run[3], lines[0]);
			// Index cells is the first line after port 2's cells, which is port 1's cell at 3900.
			assertEquals(".电芯" + (cells + 1) + "电压:3.9V", lines[cells]);// port 1's 13 cells follow
		}
	}
}
