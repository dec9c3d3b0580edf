/*
 * Plays the star plant's side of logistics under Robolectric, logged in as plant01 of org01,
 * against the stub server. Tab 1 shows incoming returns, narrowed by code and paged, and a return
 * is signed there with typed and scanned codes. The tests also cover the signed history, tab 2's
 * compensation queue searched by dealer name, the per-dealer pre-calculation, and the sent
 * history. They also send compensation that then shows on dealer01's tab 3. dealerReturn creates
 * dealers' returns straight on the server. Screens open through started and next, and each result
 * code is handed back by hand with receiveResult, because every screen is built on its own.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.PayForBatteryActivity;
import com.ixmetia.battery.tianneng.activity.PayForSendBatteryHistroyActivity;
import com.ixmetia.battery.tianneng.activity.PrePayListActivity;
import com.ixmetia.battery.tianneng.activity.SignBatteryHistroyActivity;
import com.ixmetia.battery.tianneng.activity.SignBatteryResultActivity;
import com.ixmetia.battery.tianneng.activity.SignReturnFactoryBatteryActivity;
import com.ixmetia.battery.tianneng.activity.TransportActivity;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Part J: a star plant (plant01, org01) signs returned waybills and sends compensation batteries. */
@RunWith(RobolectricTestRunner.class)
public class PlantLogisticsJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("plant01");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Builds the activity from the intent and runs it through setup to the resumed state.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen started last (both of Robolectric's queues are kept in step), once it has been started. */
	static Intent started(Activity from, Class<?> type) throws Exception {
		// Waits on the for-result queue, since these screens start one another for a result.
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null));
		// The same start is also recorded in the plain queue; dropping it here keeps a later
		// getNextStartedActivity from returning this intent again.
		shadowOf(from).getNextStartedActivity();
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		return start(type, started(from, type));
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
	}

	static View row(ListView list, int position) {
		// Builds a fresh view for position from the adapter instead of reading a laid-out child,
		// so any position can be read without scrolling.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	/** Whether the list (a header row first on the logistics tabs) holds count rows. */
	static boolean rows(ListView list, int count) {
		// False while the adapter is still unset, so a wait can poll before the first load.
		return list.getAdapter() != null && list.getAdapter().getCount() == count;
	}

	/** Types a bar code into the screen's "手动输入" dialog. */
	static void typeCode(Activity a, String code) {
		a.findViewById(R.id.write_barcode_battery_code_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the positive button run before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the scanner started last with a decoded code under the given result code. */
	static void scan(Activity a, int resultCode, String code) throws Exception {
		// Takes the scanner intent off both queues and answers it. The callers pass 16 for a
		// battery code and 600 for a waybill number.
		shadowOf(a).receiveResult(started(a, CaptureActivity.class), resultCode, new Intent().putExtra("barcodeStr", code));
	}

	static TransportActivity openLogistics() throws Exception {
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.main_gridview);
		// Opens Logistics the way a user does, from the main grid, and builds each tile's view to
		// read its title.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (text(tile, R.id.main_adapter_title).equals("物流管理")) {
				grid.performItemClick(tile, i, i);
			}
		}
		return next(main, TransportActivity.class);
	}

	/** A dealer's return of the given codes to org01, as Part I sends it; signed at once when sign is set. */
	static void dealerReturn(String dealer, String num, String codes, boolean sign) throws Exception {
		// The return goes from the given dealer to org01 by SF.
		HttpHelper.post(BaseActivity.BASE_URL + "addLogistics.do", HttpHelper.map("userCode", dealer, "orgId", "org01",
				"transportType", "sf", "transportNum", num, "barCodes", codes));
		if (sign) {
			// To sign, it looks up the return by its waybill number through org01's query and
			// signs the first hit with the same codes.
			JSONArray open = HttpHelper.post(BaseActivity.BASE_URL + "queryLogisticsFH2.do",
					HttpHelper.map("orgId", "org01", "barcode", num)).getJSONArray("data");
			HttpHelper.post(BaseActivity.BASE_URL + "WaybilSign.do",
					HttpHelper.map("id", open.getJSONObject(0).getString("id"), "barCodes", codes));
		}
	}

	private static void pullUpToPage2(TransportActivity t, ListView list) throws Exception {
		// Position 10 is the last row of page one (row 0 plus ten returns), so scrolling there
		// lets the pull-up reach the end. Page two adds one row, which makes 12.
		list.setSelection(10);
		assertTrue(waitFor(() -> list.getLastVisiblePosition() == 10));
		TestSupport.pullUp((PullToRefreshListView) t.findViewById(R.id.list_view));
		assertTrue(waitFor(() -> rows(list, 12)));
	}

	@Test
	public void j37IncomingReturnsNarrowedByCodeAndPaged() throws Exception {
		// Ten returns from dealer02 plus the seeded SF1001 make eleven. Page one shows row 0 plus
		// ten of them, and page two holds the eleventh.
		for (int i = 0; i < 10; i++) {
			dealerReturn("dealer02", "SF20" + i, "TN2024080011", false);
		}
		TransportActivity t = openLogistics();
		ListView list = list(t);
		assertTrue(waitFor(() -> rows(list, 11)));
		assertEquals("签收客诉电池", ((TextView) t.findViewById(R.id.return_factory_btn)).getText().toString());
		pullUpToPage2(t, list);// a search still starts from the first page of its results

		View header = row(list, 0);
		((EditText) header.findViewById(R.id.barcode_edit)).setText("TN2024010001");
		click(header, R.id.query_battery_btn);
		// Searching one of SF1001's battery codes narrows the list to row 0 and that return, shown
		// with the sender's name and phone.
		assertTrue(waitFor(() -> rows(list, 2)));
		assertEquals("SF1001", text(row(list, 1), R.id.transport_num));
		assertEquals("张经销(13800000001)", text(row(list, 1), R.id.send_user_name));

		// Paged again, then scanned. Result 16 with waybill number SF205 narrows to that return
		// and fills row 0's code field.
		TestSupport.pullUp((PullToRefreshListView) t.findViewById(R.id.list_view));
		assertTrue(waitFor(() -> !DialogUtil.isShowing));
		click(row(list, 0), R.id.query_barcode_icon);
		scan(t, 16, "SF205");
		assertTrue(waitFor(() -> rows(list, 2) && text(row(list, 1), R.id.transport_num).equals("SF205")));
		assertEquals("SF205", ((EditText) row(list, 0).findViewById(R.id.barcode_edit)).getText().toString());

		// Tapping the tab button again reloads the unfiltered first page, with SF1001 at row 11
		// after dealer02's ten.
		t.findViewById(R.id.return_factory_btn).performClick();
		assertTrue(waitFor(() -> rows(list, 11)));
		pullUpToPage2(t, list);
		assertEquals("SF1001", text(row(list, 11), R.id.transport_num));
	}

	@Test
	public void j38SignReturnRemovesItFromTab1() throws Exception {
		TransportActivity t = openLogistics();
		ListView list = list(t);
		assertTrue(waitFor(() -> rows(list, 2)));
		// Signing SF1001, the only return on tab 1, opens the sign screen for a result.
		click(row(list, 1), R.id.sign_btn);
		Intent toSign = started(t, SignReturnFactoryBatteryActivity.class);
		SignReturnFactoryBatteryActivity s = start(SignReturnFactoryBatteryActivity.class, toSign);
		assertTrue(waitFor(() -> text(s.getWindow().getDecorView(), R.id.detail_transport_num).equals("SF1001")));
		assertEquals("张经销(13800000001)", ((TextView) s.findViewById(R.id.detail_send_user_name)).getText().toString());
		assertEquals("3组", ((TextView) s.findViewById(R.id.detail_battery_num)).getText().toString());

		ListView codes = s.findViewById(R.id.display_listview);
		typeCode(s, "TN2024010001");
		// Codes come from the typed dialog and from a scan with result 16.
		s.findViewById(R.id.barcode_battery_code_btn).performClick();
		scan(s, 16, "TN2022080004");
		typeCode(s, "XX0000");
		// A code the screen does not recognise shows in red while a known one stays black;
		// deleting the red row leaves three.
		assertTrue(waitFor(() -> ((TextView) row(codes, 3).findViewById(R.id.battery_barcode_tv)).getCurrentTextColor() == Color.RED));
		assertEquals(Color.BLACK, ((TextView) row(codes, 1).findViewById(R.id.battery_barcode_tv)).getCurrentTextColor());
		click(row(codes, 3), R.id.delete_battery_num_tv);
		assertTrue(waitFor(() -> codes.getAdapter().getCount() == 3));

		// Results go back in order by hand. The result screen answers 999 to the sign screen. The
		// sign screen then finishes with 500, which makes the list reload without SF1001.
		s.findViewById(R.id.sure_sign_battery_btn).performClick();
		Intent toResult = started(s, SignBatteryResultActivity.class);
		SignBatteryResultActivity r = start(SignBatteryResultActivity.class, toResult);
		assertEquals("3组", ((TextView) r.findViewById(R.id.result_send_num_tv)).getText().toString());
		assertEquals("2组", ((TextView) r.findViewById(R.id.result_received_num_tv)).getText().toString());
		assertEquals("1组", ((TextView) r.findViewById(R.id.result_new_num_tv)).getText().toString());
		assertEquals("1组", ((TextView) r.findViewById(R.id.result_service_num_tv)).getText().toString());
		r.findViewById(R.id.result_sure_btn).performClick();
		assertTrue(waitFor(r::isFinishing));
		assertEquals(999, shadowOf(r).getResultCode());

		shadowOf(s).receiveResult(toResult, 999, null);
		assertTrue(s.isFinishing());
		assertEquals(500, shadowOf(s).getResultCode());
		shadowOf(t).receiveResult(toSign, 500, null);
		// Tab 1 now holds only row 0.
		assertTrue(waitFor(() -> rows(list, 1)));
	}

	@Test
	public void j39SignedHistory() throws Exception {
		TransportActivity t = openLogistics();
		ListView list = list(t);
		assertTrue(waitFor(() -> rows(list, 2)));
		// The history link sits on row 0; the history lists three signed returns with SF1004
		// first.
		click(row(list, 0), R.id.sign_battery_histroy_tv);
		SignBatteryHistroyActivity h = next(t, SignBatteryHistroyActivity.class);
		ListView signed = list(h);
		assertTrue(waitFor(() -> rows(signed, 3)));
		assertEquals("SF1004", text(row(signed, 0), R.id.tab2_battery_transport_num_tv));
	}

	/** Tab 2 of a plant with a second dealer's signed return waiting as well. */
	static TransportActivity tab2() throws Exception {
		// dealer02's return is signed at once, so tab 2 holds row 0, the seeded entry for dealer01
		// and one for dealer02: three rows. Tab 1 still shows row 0 and SF1001.
		dealerReturn("dealer02", "SF3001", "TN2024080012", true);
		TransportActivity t = openLogistics();
		assertTrue(waitFor(() -> rows(list(t), 2)));
		t.findViewById(R.id.return_factory_send_btn).performClick();
		assertTrue(waitFor(() -> rows(list(t), 3)));
		return t;
	}

	@Test
	public void j40WaitingForCompensationByDealerName() throws Exception {
		TransportActivity t = tab2();
		ListView list = list(t);
		// The list is paged down before searching, to show that a search starts again from page
		// one.
		LogisticsDealerRulesTest.pullUpTwice(t);// paged down first; the search still starts from its first page
		View header = row(list, 0);
		((EditText) header.findViewById(R.id.pre_business_name_et)).setText("王经销");
		// The search by dealer name narrows tab 2 to row 0 and dealer02's entry, with one group
		// waiting, and keeps the name in its field.
		click(header, R.id.query_business_btn);
		assertTrue(waitFor(() -> rows(list, 2)));
		assertEquals("王经销(13800000003)", text(row(list, 1), R.id.tab2_send_username_tv));
		assertEquals("1组", text(row(list, 1), R.id.tab2_pre_pay_battery_tv));
		assertEquals("王经销", ((EditText) row(list, 0).findViewById(R.id.pre_business_name_et)).getText().toString());
	}

	@Test
	public void j41PreCalculationPerDealer() throws Exception {
		TransportActivity t = tab2();
		// The pre-calculation button on row 0 opens a list with one text per dealer. dealer01's
		// entry reads one new plus one service group, two in all.
		click(row(list(t), 0), R.id.pre_query_battery_btn);
		PrePayListActivity p = next(t, PrePayListActivity.class);
		ListView rows = p.findViewById(R.id.pre_pay_listview);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("张经销(13800000001)\n全新电池：1组  服务电池：1组  合计：2组", rows.getAdapter().getItem(0));
	}

	@Test
	public void j42SendCompensationReachesDealersTab3() throws Exception {
		TransportActivity t = tab2();
		ListView list = list(t);
		// The test does not fix the order of the two dealers on tab 2, so dealer01's row is found
		// by its name prefix: row 1, or else row 2.
		int dealer01 = text(row(list, 1), R.id.tab2_send_username_tv).startsWith("张经销") ? 1 : 2;
		click(row(list, dealer01), R.id.pay_for_battery_btn);
		Intent toPay = started(t, PayForBatteryActivity.class);
		PayForBatteryActivity p = start(PayForBatteryActivity.class, toPay);
		LinearLayout pending = p.findViewById(R.id.pre_pay_num_list);
		// Waits for the pending batteries and the carrier spinner's adapter, which both come from
		// the server.
		assertTrue(waitFor(() -> pending.getChildCount() == 3 && p.<android.widget.Spinner>findViewById(R.id.send_transport_name_txt).getAdapter() != null));
		assertEquals("需要补赔给“张经销”的电池：", ((TextView) p.findViewById(R.id.title_tv)).getText().toString());

		p.findViewById(R.id.pay_barcode_btn).performClick();
		// Result 600 answers the waybill scan with YT9001. The battery codes come from the typed
		// dialog and from a scan under 16.
		scan(p, 600, "YT9001");
		typeCode(p, "TN2024080011");
		p.findViewById(R.id.send_barcode_battery_code_btn).performClick();
		scan(p, 16, "TN2024070007");
		// Children 1 and 2 of the pending list are ticked; child 0 is left alone.
		for (int i = 1; i < 3; i++) {
			((CheckBox) pending.getChildAt(i).findViewById(R.id.battery_select_checkbox)).setChecked(true);
		}
		p.findViewById(R.id.send_sure_sign_battery_btn).performClick();
		// The confirm dialog counts as ready once its negative button is visible; the positive
		// button sends.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(p::isFinishing));
		assertEquals(900, shadowOf(p).getResultCode());

		// Fed back 900, tab 2 reloads without dealer01, which leaves row 0 and dealer02's entry.
		shadowOf(t).receiveResult(toPay, 900, null);
		assertTrue(waitFor(() -> rows(list, 2)));
		assertEquals("王经销(13800000003)", text(row(list, 1), R.id.tab2_send_username_tv));

		// As dealer01, tab 3 now holds row 0, YT9001 at row 1 and the seeded shipment: three rows.
		TestSupport.loginAs("dealer01");
		TransportActivity d = start(TransportActivity.class, new Intent());
		assertTrue(waitFor(() -> rows(list(d), 2)));
		d.findViewById(R.id.wait_for_sign_btn).performClick();
		assertTrue(waitFor(() -> rows(list(d), 3)));
		assertEquals("YT9001", text(row(list(d), 1), R.id.transport_num));
	}

	@Test
	public void j43CompensationSent() throws Exception {
		TransportActivity t = tab2();
		// The sent history shows the seeded shipment YT3001 first, still marked 未签收.
		click(row(list(t), 0), R.id.pay_battery_histroy_tv);
		PayForSendBatteryHistroyActivity h = next(t, PayForSendBatteryHistroyActivity.class);
		ListView sent = list(h);
		assertTrue(waitFor(() -> rows(sent, 2)));
		assertEquals("YT3001", text(row(sent, 0), R.id.transport_num));
		assertEquals("未签收", text(row(sent, 0), R.id.pay_for_status_tv));
	}
}
