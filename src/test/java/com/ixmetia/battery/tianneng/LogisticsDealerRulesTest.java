/*
 * Checks the rules that the dealer's logistics jobs rest on, against the stub server and logged in
 * as dealer01 unless a test switches. The cases are a pull-up past the last page, narrowing tab 3
 * by scanned or typed bar code, an offline start, a dealer with no nearby factory, and a return
 * the server refuses. Row and screen helpers come from LogisticsDealerJobsTest. pullUpTwice,
 * defined here, is reused by PlantLogisticsJobsTest.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.LogisticsDealerJobsTest.click;
import static com.ixmetia.battery.tianneng.LogisticsDealerJobsTest.list;
import static com.ixmetia.battery.tianneng.LogisticsDealerJobsTest.pullUp;
import static com.ixmetia.battery.tianneng.LogisticsDealerJobsTest.row;
import static com.ixmetia.battery.tianneng.LogisticsDealerJobsTest.transport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixmetia.battery.tianneng.activity.AddReturnFactoryActivity;
import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.TransportActivity;
import com.ixmetia.battery.tianneng.bean.OrgInfo;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paging, the bar-code filter of tab 3, and the refusals the dealer's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsDealerRulesTest {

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
	public void pullingUpPastTheLastPageKeepsTheRows() throws Exception {
		TransportActivity t = transport(false);
		// Row 0 plus SF1001 is the whole first page; pulling up finds no page two, and the rows
		// already shown must stay.
		assertEquals(2, list(t).getAdapter().getCount());
		pullUp(t);
		assertTrue(TestSupport.waitFor(() -> !DialogUtil.isShowing));
		assertEquals(2, list(t).getAdapter().getCount());
		assertEquals("SF1001", row(t, 1).getTransportNum());
	}

	@Test
	public void scannedOrTypedBarCodeNarrowsTheWaitingShipments() throws Exception {
		// Adds SF5005, so tab 3 has two waiting shipments behind row 0.
		HttpHelper.post(BaseActivity.BASE_URL + "BpSave.do", HttpHelper.map("orgId", "org01", "targetUserCode", "dealer01",
				"userCode", "plant01", "waybillNo", "SF5005", "carrier", "sf", "barCodes", "TN2024080011", "idCodes", "TN2024020002"));
		TransportActivity t = transport(true);
		assertEquals(3, list(t).getAdapter().getCount());
		pullUpTwice(t);// a search still starts from the first page of its results
		// The scan icon on row 0 starts the scanner for a result, with the string extra tab3 set
		// to true.
		click(t, 0, R.id.query_barcode_icon);
		assertTrue(TestSupport.waitFor(() -> shadowOf(t).peekNextStartedActivityForResult() != null));
		Intent scan = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("true", scan.getStringExtra("tab3"));
		// The scanner's answer comes back under result code 601. It narrows the tab to row 0 and
		// bp2 and shows the code in row 0's field.
		shadowOf(t).receiveResult(scan, 601, new Intent().putExtra("barcodeStr", "TN2024070008"));
		assertTrue(TestSupport.waitFor(() -> list(t).getAdapter().getCount() == 2 && "bp2".equals(row(t, 1).getId())));
		EditText code = list(t).getChildAt(0).findViewById(R.id.tab3_barcode_edit);
		assertEquals("TN2024070008", code.getText().toString());
		// Paged down again before the typed search, which must also start from page one and keep
		// bp2 at row 1.
		pullUpTwice(t);
		code = list(t).getChildAt(0).findViewById(R.id.tab3_barcode_edit);
		code.setText("TN2024070008");
		list(t).getChildAt(0).findViewById(R.id.query_battery_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> !DialogUtil.isShowing));// the search's answer is in
		assertEquals(2, list(t).getAdapter().getCount());
		assertEquals("bp2", row(t, 1).getId());
		code = list(t).getChildAt(0).findViewById(R.id.tab3_barcode_edit);
		// A code that matches nothing leaves only row 0.
		code.setText("TN2099999999");
		list(t).getChildAt(0).findViewById(R.id.query_battery_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> list(t).getAdapter().getCount() == 1));
	}

	/** Pulls up for pages 2 and 3, each time until the answer is in. */
	static void pullUpTwice(TransportActivity t) throws Exception {
		// The page counter only gives the loop its two passes; it is not passed on.
		for (int page = 2; page <= 3; page++) {
			pullUp(t);
			assertTrue(TestSupport.waitFor(() -> !DialogUtil.isShowing));
		}
	}

	@Test
	public void openedOfflineLeavesNoProgressDialog() throws Exception {
		// With TestSupport.offline in force, setup alone must still leave DialogUtil's flag clear.
		TestSupport.offline();
		Robolectric.buildActivity(TransportActivity.class).setup();
		assertFalse(DialogUtil.isShowing);
	}

	@Test
	public void noFactoryNearbyIsToldAndStopsWaiting() throws Exception {
		// dealer02 gets an area and an address, so it gets past the address check that sends it to
		// the detail screen in the jobs test. It then reaches the nearby-factory lookup, which
		// finds none for this area.
		HttpHelper.post(BaseActivity.BASE_URL + "registerComplete.do", HttpHelper.map("userCode", "dealer02", "areaId", "310000",
				"address", "上海市黄浦区南京东路1号"));
		TestSupport.loginAs("dealer02");
		TransportActivity t = transport(false);
		click(t, 0, R.id.add_return_factory_btn);
		assertTrue(TestSupport.waitFor(() -> "您所在地区附近暂无服务站".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(DialogUtil.isShowing);
		// Neither the details screen nor the return form is started.
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void refusedReturnStaysOnTheForm() throws Exception {
		// The form is built from the org the server returns for area 330100, handed over under the
		// org extra.
		Intent in = new Intent().putExtra("org", HttpHelper.toBean(HttpHelper.post(BaseActivity.BASE_URL + "querynearlyorg.do",
				HttpHelper.map("areaId", "330100")).getJSONObject("data"), OrgInfo.class));
		Activity add = Robolectric.buildActivity(AddReturnFactoryActivity.class, in).setup().get();
		Spinner carrier = add.findViewById(R.id.add_transport_spinner);
		assertTrue(TestSupport.waitFor(() -> carrier.getCount() == 3));
		((EditText) add.findViewById(R.id.add_transport_num_et)).setText("SF7777");
		add.findViewById(R.id.add_send_btn).performClick();
		// A waybill with no battery is stopped with a hint before anything is sent.
		assertEquals("请至少添加一组电池", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_barcode_et)).setText("TN2099999999");
		add.findViewById(R.id.add_barcode_btn).performClick();
		add.findViewById(R.id.add_send_btn).performClick();
		// The unknown code is accepted locally and refused by the server, whose message names it;
		// the form stays open.
		assertTrue(TestSupport.waitFor(() -> "电池条码不存在：TN2099999999".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(add.isFinishing());
	}
}
