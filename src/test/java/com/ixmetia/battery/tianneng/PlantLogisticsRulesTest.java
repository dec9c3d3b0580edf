/*
 * Robolectric tests of two plant-side screens, each run against the test server that setUp starts,
 * with plant01 logged in. The sign-off test loads waybill w1 and has its check refuse an empty
 * scan. It then scans one code that is not on the waybill, carries that scan to the result
 * screen's counts, and confirms that the server refuses it and keeps the waybill listed. The
 * compensation test first has a dealer return create a pending item. It then walks the checks in
 * their fixed order (codes, waybill number, then the server's tick-count check) and ends on a
 * confirmation dialog that is submitted while offline.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.PlantLogisticsJobsTest.start;
import static com.ixmetia.battery.tianneng.PlantLogisticsJobsTest.typeCode;
import static com.ixmetia.battery.tianneng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.PayForBatteryActivity;
import com.ixmetia.battery.tianneng.activity.SignBatteryResultActivity;
import com.ixmetia.battery.tianneng.activity.SignReturnFactoryBatteryActivity;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules under Part J: the sign-off check and its counts, the compensation check, the header row never sent. */
@RunWith(RobolectricTestRunner.class)
public class PlantLogisticsRulesTest {

	/**
	 * Runs before each test: the server is started, then plant01 is logged in. tearDown stops the
	 * server afterwards, and JUnit runs it even when a test fails.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("plant01");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/**
	 * Reads a view's text as a String; the id must name a TextView on that activity, or the cast
	 * or the null lookup throws.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A code outside the waybill is counted apart (the header row is not sent, so it is the only one), and signing nothing of the waybill is refused. */
	@Test
	public void signCheckCountsCodesOutsideTheWaybillAndRefusesThem() throws Exception {
		// The intent carries the waybill id and a phone number. The details load asynchronously,
		// so the test waits until the transport number shows before it clicks anything.
		SignReturnFactoryBatteryActivity s = start(SignReturnFactoryBatteryActivity.class,
				new Intent().putExtra("id", "w1").putExtra("phone", "13800000001"));
		assertTrue(waitFor(() -> text(s, R.id.detail_transport_num).equals("SF1001")));
		// With nothing scanned, confirming is refused by a local toast before any request is made.
		s.findViewById(R.id.sure_sign_battery_btn).performClick();
		assertEquals("请至少扫描一个电池条码", ShadowToast.getTextOfLatestToast());

		// This code is not one of waybill w1's batteries.
		typeCode(s, "TN2024080011");
		s.findViewById(R.id.sure_sign_battery_btn).performClick();
		// The sign screen's intent for the result screen is read back and started by hand, because
		// Robolectric records started activities without launching them.
		Intent toResult = PlantLogisticsJobsTest.started(s, SignBatteryResultActivity.class);
		SignBatteryResultActivity r = start(SignBatteryResultActivity.class, toResult);
		// The waybill sent 3 groups. None of them were received, because the only scan lies
		// outside the waybill, and that scan is listed as 1 group followed by its code.
		assertEquals("3组", text(r, R.id.result_send_num_tv));
		assertEquals("0组", text(r, R.id.result_received_num_tv));
		assertEquals("1组 TN2024080011", text(r, R.id.result_not_exists_tv));

		r.findViewById(R.id.result_sure_btn).performClick();
		// The refusal comes from the server's answer, so the test waits for the toast; the result
		// screen stays open.
		assertTrue(waitFor(() -> "扫入的电池都不在该运单中".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(r.isFinishing());
		// The waybill is still the single entry in org01's list, so nothing was signed.
		assertEquals(1, HttpHelper.post(BaseActivity.BASE_URL + "queryLogisticsFH2.do", HttpHelper.map("orgId", "org01"))
				.getJSONArray("data").length());
	}

	/** Bar codes and a waybill number are needed; the server's check refuses a count that differs from the ticked batteries. */
	@Test
	public void compensationNeedsCodesAWaybillNumberAndMatchingTicks() throws Exception {
		PlantLogisticsJobsTest.dealerReturn("dealer01", "SF6006", "TN2023050003", true);// out of warranty: returned as it came
		// The first item of org01's awaiting-compensation list becomes the bean that the screen
		// receives under "id".
		TransportDetailBean w2 = HttpHelper.toBean(HttpHelper.post(BaseActivity.BASE_URL + "queryWaitBp.do",
				HttpHelper.map("orgId", "org01")).getJSONArray("data").getJSONObject(0), TransportDetailBean.class);
		PayForBatteryActivity p = start(PayForBatteryActivity.class, new Intent().putExtra("id", w2));
		LinearLayout pending = p.findViewById(R.id.pre_pay_num_list);
		// The pending list fills asynchronously, to 3 children; the ticks below go to children 1
		// and 2 only.
		assertTrue(waitFor(() -> pending.getChildCount() == 3));
		// the returned batteries as the server lists them, each once under the title row
		LinearLayout returned = p.findViewById(R.id.orginal_num_list);
		// One title row plus one row for each id in the bean's id list; the count label shows that
		// list size.
		assertEquals(1 + w2.getIdList().size(), returned.getChildCount());
		assertEquals(w2.getIdList().size() + "组", text(p, R.id.orginal_return_num_tv));

		View sure = p.findViewById(R.id.send_sure_sign_battery_btn);
		sure.performClick();
		assertEquals("请至少扫入一组电池", ShadowToast.getTextOfLatestToast());
		typeCode(p, "TN2024080011");
		// With a code scanned but the waybill number empty, the waybill-number check answers, so
		// codes are checked first.
		sure.performClick();
		assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) p.findViewById(R.id.send_transport_num_txt)).setText("YT9001");
		// Ticks children 1 and 2: 2 batteries ticked against 1 scanned.
		for (int i = 1; i < 3; i++) {
			((CheckBox) pending.getChildAt(i).findViewById(R.id.battery_select_checkbox)).setChecked(true);
		}
		// The latest dialog is noted before the click, so the wait can tell the server's new
		// dialog apart from it and from the progress dialog shown during the request.
		AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
		sure.performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != typed
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		// The server's message reports 1 scanned against 2 ticked.
		assertEquals("扫入电池1组，与勾选的待补赔电池2组数量不符", shadowOf(refusal).getMessage().toString());
		// A refusal offers only its positive button.
		assertEquals(View.GONE, refusal.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits once so the dismissal settles; the screen must still be open afterwards.
		waitFor(() -> true);
		assertFalse(p.isFinishing());

		// a matching count is offered for confirmation; confirmed offline, nothing is sent and no dialog stays
		((CheckBox) pending.getChildAt(2).findViewById(R.id.battery_select_checkbox)).setChecked(false);
		sure.performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refusal
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
		// The visible cancel button marks this dialog as the confirmation, not a refusal.
		assertEquals(View.VISIBLE, summary.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Going offline first means the submit cannot reach the server; the test checks that
		// neither a progress dialog nor a finished screen results.
		TestSupport.offline();
		summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertFalse(DialogUtil.isShowing);
		assertFalse(p.isFinishing());
	}
}
