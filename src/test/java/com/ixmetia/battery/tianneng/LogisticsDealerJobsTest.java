/*
 * Walks a dealer through the logistics screens under Robolectric against the stub server, logged
 * in as dealer01 before each test. The tests cover paging the return list, adding a return, the
 * no-address path, the signed returns history, signing compensation batteries on tab 3, and
 * opening a tracking page. Some tests first post waybills straight to the server through
 * HttpHelper, so the lists hold known rows. Row 0 of each logistics list carries the header
 * controls that the tests click, and the data rows follow it. The static helpers for reading rows,
 * clicking row views and opening the logistics screen are imported by LogisticsDealerRulesTest as
 * well.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixmetia.battery.tianneng.activity.AddReturnFactoryActivity;
import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.LogisticsTrackingInfoActivity;
import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.PayBatteryHistroyActivity;
import com.ixmetia.battery.tianneng.activity.SendBatteryHistroyActivity;
import com.ixmetia.battery.tianneng.activity.TransportActivity;
import com.ixmetia.battery.tianneng.activity.UpdateUserDetailInfoActivity;
import com.ixmetia.battery.tianneng.bean.MainItem;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A dealer's logistics round (J30-J34, J36) on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsDealerJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("dealer01");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	static ListView list(Activity a) {
		// The real ListView inside the pull-to-refresh wrapper; its adapter holds the rows the
		// tests read.
		return ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
	}

	static TransportDetailBean row(Activity a, int i) {
		// Casts the adapter item, so this only works on screens whose adapter items are
		// TransportDetailBean.
		return (TransportDetailBean) list(a).getAdapter().getItem(i);
	}

	static void pullUp(Activity a) {
		TestSupport.pullUp((PullToRefreshListView) a.findViewById(R.id.list_view));
	}

	/** Clicks a view of the row at position (laid out first). */
	static void click(Activity a, int position, int viewId) throws Exception {
		ListView list = list(a);
		// Scrolling first makes position the first visible row, so its view is child 0; getChildAt
		// counts laid-out children, not adapter positions.
		list.setSelection(position);
		assertTrue(TestSupport.waitFor(() -> list.getFirstVisiblePosition() == position && list.getChildCount() > 0));
		list.getChildAt(0).findViewById(viewId).performClick();
	}

	static TransportActivity transport(boolean tab3) throws Exception {
		// Opens TransportActivity directly rather than through the main grid, then waits until
		// DialogUtil reports no dialog showing.
		TransportActivity t = Robolectric.buildActivity(TransportActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> !DialogUtil.isShowing));
		// With tab3 set, it switches to the waiting-for-sign tab and waits for the dialog flag to
		// clear again.
		if (tab3) {
			t.findViewById(R.id.wait_for_sign_btn).performClick();
			assertTrue(TestSupport.waitFor(() -> !DialogUtil.isShowing));
		}
		return t;
	}

	static Activity next(Activity from, Class<?> expected) {
		// Takes the next started intent off the queue and checks its target. It then builds that
		// activity from the intent; the raw Class cast lets one helper build any type.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return (Activity) Robolectric.buildActivity((Class) expected, next).setup().get();
	}

	@Test
	public void j30MyReturnsPagedByPullingUp() throws Exception {
		// dealer01 has one seeded return, SF1001, so ten more make eleven. Page one shows row 0
		// plus ten returns, which is 11 rows. Pulling up loads page two with SF1001 alone, which
		// gives 12 rows with SF1001 at row 11.
		for (int i = 0; i < 10; i++) {
			HttpHelper.post(BaseActivity.BASE_URL + "addLogistics.do", HttpHelper.map("userCode", "dealer01", "orgId", "org01",
					"transportType", "sf", "transportNum", "SF9" + i, "barCodes", "TN2024080011"));
		}
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.main_gridview);
		int tile = 0;
		while (!"物流管理".equals(((MainItem) grid.getAdapter().getItem(tile)).getItemName())) tile++;
		grid.performItemClick(null, tile, tile);
		Activity t = next(main, TransportActivity.class);
		assertTrue(TestSupport.waitFor(() -> list(t).getAdapter().getCount() == 11));
		pullUp(t);
		assertTrue(TestSupport.waitFor(() -> list(t).getAdapter().getCount() == 12));
		assertEquals("SF1001", row(t, 11).getTransportNum());
	}

	@Test
	public void j31NewReturnFirstInList() throws Exception {
		TransportActivity t = transport(false);
		click(t, 0, R.id.add_return_factory_btn);
		// A one-slot array lets the lambda keep the intent it takes off the queue. The same call
		// both answers the wait and stores the result, which a second dequeue would not return.
		ShadowActivity.IntentForResult[] s = new ShadowActivity.IntentForResult[1];
		assertTrue(TestSupport.waitFor(() -> (s[0] = shadowOf(t).getNextStartedActivityForResult()) != null));
		ShadowActivity.IntentForResult started = s[0];
		assertEquals(AddReturnFactoryActivity.class.getName(), started.intent.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(AddReturnFactoryActivity.class, started.intent).setup().get();
		Spinner carrier = add.findViewById(R.id.add_transport_spinner);
		// The three carriers come from the server after setup, so the selection waits for them;
		// index 1 turns out to be 圆通速递.
		assertTrue(TestSupport.waitFor(() -> carrier.getCount() == 3));
		carrier.setSelection(1);
		((EditText) add.findViewById(R.id.add_transport_num_et)).setText("YT8888");
		((EditText) add.findViewById(R.id.add_barcode_et)).setText("TN2024080011");
		// One code is typed and added, and a second arrives as if from the scanner under result
		// code 16 and the barcodeStr extra. The return therefore carries two batteries, which
		// shows as batteryNum 2 below.
		add.findViewById(R.id.add_barcode_btn).performClick();
		add.findViewById(R.id.add_scan_btn).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(scan, 16, new Intent().putExtra("barcodeStr", "TN2024080012"));
		add.findViewById(R.id.add_send_btn).performClick();
		assertTrue(TestSupport.waitFor(add::isFinishing));
		// The form finishes with 400. The list screen gets that result by hand, because each
		// screen here is built on its own.
		assertEquals(400, shadowOf(add).getResultCode());
		shadowOf(t).receiveResult(started.intent, 400, null);
		// The new return lands at row 1, right after row 0, and pushes SF1001 down to row 2.
		assertTrue(TestSupport.waitFor(() -> "YT8888".equals(row(t, 1).getTransportNum())));
		assertEquals("圆通速递", row(t, 1).getTransportName());
		assertEquals("2", row(t, 1).getBatteryNum());
		assertEquals("SF1001", row(t, 2).getTransportNum());
	}

	@Test
	public void j31NoAddressGoesToDetails() throws Exception {
		// dealer02's list holds only row 0. Without a registered address the add button opens the
		// user detail screen; the rules test gives dealer02 an address and gets a toast instead.
		TestSupport.loginAs("dealer02");
		Activity t = transport(false);
		assertEquals(1, list(t).getAdapter().getCount());
		click(t, 0, R.id.add_return_factory_btn);
		TestSupport.waitFor(() -> true);
		assertEquals(UpdateUserDetailInfoActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j32ReturnsTheFactorySigned() throws Exception {
		TransportActivity t = transport(false);
		// The sent-history link sits on row 0.
		click(t, 0, R.id.send_battery_histroy_tv);
		TestSupport.waitFor(() -> true);
		Activity h = next(t, SendBatteryHistroyActivity.class);
		// The adapter is checked for null before its count, so the poll does not fail while the
		// history screen has not set one yet.
		assertTrue(TestSupport.waitFor(() -> list(h).getAdapter() != null && list(h).getAdapter().getCount() == 3));
		assertEquals("SF1004", row(h, 0).getTransportNum());
		assertEquals("2025-02-22 16:00:00", row(h, 0).getSignTime());
	}

	@Test
	public void j33SignCompensationBatteries() throws Exception {
		// A plant sends SF5005 to dealer01 through BpSave.do. Tab 3 then holds row 0 plus two
		// waiting shipments, which is 3 rows.
		HttpHelper.post(BaseActivity.BASE_URL + "BpSave.do", HttpHelper.map("orgId", "org01", "targetUserCode", "dealer01",
				"userCode", "plant01", "waybillNo", "SF5005", "carrier", "sf", "barCodes", "TN2024080011", "idCodes", "TN2024020002"));
		TransportActivity t = transport(true);
		assertEquals(3, list(t).getAdapter().getCount());
		EditText code = list(t).getChildAt(0).findViewById(R.id.tab3_barcode_edit);
		code.setText("YT3001");
		// Searching YT3001 leaves row 0 and bp2. Signing bp2 reloads the tab unfiltered, which
		// gives row 0 plus SF5005.
		list(t).getChildAt(0).findViewById(R.id.query_battery_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> list(t).getAdapter().getCount() == 2));
		assertEquals("bp2", row(t, 1).getId());
		click(t, 1, R.id.sign_btn);
		assertTrue(TestSupport.waitFor(() -> list(t).getAdapter().getCount() == 2 && "SF5005".equals(row(t, 1).getTransportNum())));
		// The signed list is read straight from the server to confirm that YT3001 was recorded,
		// first on page 1.
		JSONArray signed = HttpHelper.post(BaseActivity.BASE_URL + "queryBpSigned1.do", HttpHelper.map("userCode", "dealer01",
				"page", "1", "pageSize", "10")).getJSONArray("data");
		assertEquals("YT3001", signed.getJSONObject(0).getString("transportNum"));
	}

	@Test
	public void j34SignedCompensationHistory() throws Exception {
		// Without the extra shipment tab 3 holds row 0 and one shipment, so signing row 1 leaves
		// row 0 alone.
		TransportActivity t = transport(true);
		click(t, 1, R.id.sign_btn);
		assertTrue(TestSupport.waitFor(() -> list(t).getAdapter().getCount() == 1));
		click(t, 0, R.id.pay_histroy_tv);
		TestSupport.waitFor(() -> true);
		// The signed compensation history lists the just-signed YT3001 ahead of EMS2001.
		Activity h = next(t, PayBatteryHistroyActivity.class);
		assertTrue(TestSupport.waitFor(() -> list(h).getAdapter() != null && list(h).getAdapter().getCount() == 2));
		assertEquals("YT3001", row(h, 0).getTransportNum());
		assertEquals("EMS2001", row(h, 1).getTransportNum());
	}

	@Test
	public void j36TrackAParcel() throws Exception {
		TransportActivity t = transport(true);
		// Tapping row 1's waybill number opens the tracking screen.
		click(t, 1, R.id.transport_num);
		TestSupport.waitFor(() -> true);
		Activity track = next(t, LogisticsTrackingInfoActivity.class);
		// The shadow WebView records the URL the screen loaded: the stub server's track page with
		// carrier code yto and the waybill number.
		String url = shadowOf((WebView) track.findViewById(R.id.tracking_webview)).getLastLoadedUrl();
		assertEquals(BaseActivity.BASE_URL + "track?type=yto&postid=YT3001", url);
		// The shadow WebView does not render pages, so the page is fetched over HTTP from the stub
		// server to check its text.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("圆通速递 YT3001") && page.contains("2025-03-03 08:30:00 示例锂电湖州工厂 已发货"));
		}
	}
}
