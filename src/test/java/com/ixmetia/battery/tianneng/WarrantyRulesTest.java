/*
 * Pins down the rules behind the warranty screens one at a time, using WarrantyJobsTest's helpers
 * against the same stub server and dealer login. It covers the status sentence for each battery
 * kind in both screen modes and the way days used are written. It also covers the server's
 * refusals, shown as toasts or a dialog, the checks on a new battery's code, and the result code
 * the scanner returns to each kind of caller.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.WarrantyJobsTest.report;
import static com.ixmetia.battery.tianneng.WarrantyJobsTest.show;
import static com.ixmetia.battery.tianneng.WarrantyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.ChangeBatteryInfoActivity;
import com.ixmetia.battery.tianneng.activity.TermOfServiceStatusActivity;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.DeviceBean;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules J23-J26 rest on: status texts, days used, server refusals, the new code's checks, the scanner's result codes. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyRulesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("dealer01");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void statusTextFollowsTheBatteryKindAndTheMode() throws Exception {
		// Each row holds a code, its sentence in query-only mode and its sentence in application
		// mode, so mode 1 or 2 indexes straight into the row.
		String[][] cases = {
				{"TN2024010001", "经查询，产品为全新电池，在质保期内。", "经查询，产品在质保期内，可申请更换”全新”电池。"},
				{"TN2024020002", "经查询，产品为周转电池，在质保期内。", "经查询，产品在质保期内，可申请更换”周转”电池。"},
				{"TN2023050003", "经查询，产品为过保电池，已经超过保修期限。", "经查询，产品已经超过保修期限。"},
				{"TN2022080004", "经查询，产品为服务电池，在质保期内。", "经查询，产品在质保期内，可申请更换”服务”电池。"},
				{"TN2024060006", "经查询，产品为维护电池，在质保期内。", "经查询，产品在质保期内，可申请更换”维护”电池。"}};
		for (int mode = 1; mode <= 2; mode++) {
			// isOnlyQuery true expects column 1's sentences and false expects column 2's; one
			// screen is reused for all five codes within a mode.
			Activity term = Robolectric.buildActivity(TermOfServiceStatusActivity.class,
					new Intent().putExtra("isOnlyQuery", mode == 1)).setup().get();
			TextView status = term.findViewById(R.id.term_of_service_status_content);
			TextView change = term.findViewById(R.id.change_battery_btn);
			for (String[] c : cases) {
				((TextView) term.findViewById(R.id.barcode_content)).setText(c[0]);
				term.findViewById(R.id.barcode_scanner_query_btn).performClick();
				assertTrue(TestSupport.waitFor(() -> status.length() > 0));
				assertEquals(c[0], c[mode], status.getText().toString());
				// Only the out-of-warranty code disables the change button and swaps its label.
				boolean outOfWarranty = c[0].equals("TN2023050003");
				assertEquals(!outOfWarranty, change.isEnabled());
				assertEquals(outOfWarranty ? "此电池为过保电池" : "申请更换", change.getText().toString());
			}
		}
	}

	@Test
	public void daysUsedInYearsOfDays365AndMonthsOf30() throws Exception {
		Activity term = Robolectric.buildActivity(TermOfServiceStatusActivity.class,
				new Intent().putExtra("isOnlyQuery", true)).setup().get();
		// A message with what 18 and a DeviceBean is sent straight to the screen's handler, so the
		// days-used text is checked without a server reply.
		Handler handler = ReflectionHelpers.getField(term, "handler");
		// 400 days is one year of 365 plus 35, which is one month of 30 and 5 days; 395 leaves
		// exactly 30, still written as days; 365 gives one year and 0 days; under a year only days
		// show.
		String[][] cases = {{"400", "1年1个月5天"}, {"395", "1年30天"}, {"365", "1年0天"}, {"29", "29天"}};
		for (String[] c : cases) {
			DeviceBean bean = HttpHelper.toBean(new JSONObject().put("status", "0").put("usedTime", c[0])
					.put("productTime", "2024-01-10").put("serviceTime", "2030-01-10"), DeviceBean.class);
			handler.obtainMessage(18, bean).sendToTarget();
			// The wait lets the queued message be handled before the text is read.
			TestSupport.waitFor(() -> true);
			assertEquals(c[1], text(term, R.id.used_time_of_service_txt));
		}
	}

	@Test
	public void unknownCodeAndRefusedApplicationShowTheServersMessage() throws Exception {
		Activity query = Robolectric.buildActivity(TermOfServiceStatusActivity.class,
				new Intent().putExtra("isOnlyQuery", true)).setup().get();
		((TextView) query.findViewById(R.id.barcode_content)).setText("TN2099999999");
		query.findViewById(R.id.barcode_scanner_query_btn).performClick();
		// An unknown code gets the server's message as a toast.
		assertTrue(TestSupport.waitFor(() -> "电池条码不存在".equals(ShadowToast.getTextOfLatestToast())));

		TermOfServiceStatusActivity term = report("TN2024070007");
		((TextView) term.findViewById(R.id.barcode_content)).setText("TN2023050003");
		term.findViewById(R.id.change_battery_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "示例锂电授权更换".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该电池已超过保修期限，不能申请更换。", shadowOf(refusal).getMessage().toString());
	}

	/** Offline, neither the query nor the application leaves a progress dialog over the screen. */
	@Test
	public void offlineQueryAndApplicationLeaveNoProgressDialog() throws Exception {
		TermOfServiceStatusActivity term = report("TN2024070007");
		// After going offline, the shared progress-dialog flag is checked right after each click.
		TestSupport.offline();
		term.findViewById(R.id.barcode_scanner_query_btn).performClick();
		assertFalse(DialogUtil.isShowing);
		term.findViewById(R.id.change_battery_btn).performClick();
		assertFalse(DialogUtil.isShowing);
	}

	@Test
	public void newBarcodeMustBeGivenKnownAndOtherThanTheFaultyOne() throws Exception {
		// barcode is the faulty battery's code, which the new code must differ from.
		Intent intent = new Intent().putExtra("usercode", "dealer01").putExtra("cusomerid", "2").putExtra("id", "r2")
				.putExtra("barcode", "TN2024020002");
		ChangeBatteryInfoActivity change = Robolectric.buildActivity(ChangeBatteryInfoActivity.class, intent).setup().get();
		TextView code = change.findViewById(R.id.barcode_content);
		// With the field empty, the first check fires before any request.
		change.findViewById(R.id.change_battery_btn).performClick();
		assertEquals("请先扫码电池条码", ShadowToast.getTextOfLatestToast());
		// Once the letter O becomes a zero this equals the faulty code, so the comparison uses the
		// converted text.
		code.setText("TN2O24020002");
		change.findViewById(R.id.change_battery_btn).performClick();
		assertEquals("新电池条码与故障电池条码相同", ShadowToast.getTextOfLatestToast());
		code.setText("TN2099999999");
		change.findViewById(R.id.change_battery_btn).performClick();
		// Only the unknown code reaches the server; its refusal comes back as a toast and the
		// screen stays open.
		assertTrue(TestSupport.waitFor(() -> "新电池条码不存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(change.isFinishing());
		change.findViewById(R.id.back_btn).performClick();
		assertTrue(change.isFinishing());
		// A fresh screen is built because the first one is already finishing.
		ChangeBatteryInfoActivity again = Robolectric.buildActivity(ChangeBatteryInfoActivity.class, intent).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("the back key leaves too", again.isFinishing());
	}

	@Test
	public void scannerAnswersEachCallerWithItsResultCode() throws Exception {
		// A plain intent, a transport_code extra and a tab3 extra are answered with result codes
		// 16, 600 and 601 in that order.
		Intent[] callers = {new Intent(), new Intent().putExtra("transport_code", "true"), new Intent().putExtra("tab3", "true")};
		int[] codes = {16, 600, 601};
		for (int i = 0; i < callers.length; i++) {
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, callers[i]).setup().get();
			// A blank frame decodes to nothing, so the scanner keeps running; the coded frame then
			// finishes it, with the code in barcodeStr and flg set to "1".
			show(capture, null);
			assertFalse(capture.isFinishing());
			show(capture, "TN2024080011");
			assertTrue(capture.isFinishing());
			assertEquals(codes[i], shadowOf(capture).getResultCode());
			assertEquals("TN2024080011", shadowOf(capture).getResultIntent().getStringExtra("barcodeStr"));
			assertEquals("1", shadowOf(capture).getResultIntent().getStringExtra("flg"));
		}
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
		// Backing out of the scanner finishes it with RESULT_CANCELED.
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}
}
