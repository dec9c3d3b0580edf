/*
 * Walks the dealer's warranty jobs end to end through the real screens and the stub server. The
 * jobs are looking a battery up by typed or scanned code, applying for a replacement with the test
 * report's fault, registering the new battery on the record, and showing the nearby service
 * station. Helpers chain screens the way the app does: an intent captured from one activity's
 * shadow builds the next activity, and a result is handed back with receiveResult. The scanner is
 * fed a synthetic camera frame carrying a Code 128 bar code. WarrantyRulesTest reuses report, show
 * and text, and stored records are read back from the server with post.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixmetia.battery.tianneng.activity.AreaListActivity;
import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.ChangeBatteryInfoActivity;
import com.ixmetia.battery.tianneng.activity.HomeActivity;
import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.ServiceSpaceActivity;
import com.ixmetia.battery.tianneng.activity.TermOfServiceStatusActivity;
import com.ixmetia.battery.tianneng.bean.MainItem;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.http.HttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J23-J26: warranty lookup, replacement application, the new battery, the nearby service station. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Every test acts as dealer01, whose repair list is read back later.
		TestSupport.loginAs("dealer01");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void warrantyLookupShowsTypedAndScannedBattery() throws Exception {
		Activity term = start(fromMainTile("保修期查询"));
		assertEquals(TermOfServiceStatusActivity.class, term.getClass());
		assertEquals("保修期查询", text(term, R.id.title_tv));
		TextView code = term.findViewById(R.id.barcode_content);
		// A letter O, capital or small, typed into the code becomes a zero: "TN2O24o10001" reads
		// back as "TN2024010001".
		code.setText("TN2O24o10001");
		assertEquals("TN2024010001", code.getText().toString());
		term.findViewById(R.id.barcode_scanner_query_btn).performClick();
		// The query reply arrives asynchronously, so the test waits until the production date is
		// filled in.
		assertTrue(TestSupport.waitFor(() -> !text(term, R.id.product_time_of_service_txt).isEmpty()));
		assertEquals("2024年01月10日", text(term, R.id.product_time_of_service_txt));
		assertEquals("2030年01月10日", text(term, R.id.term_time_of_service_txt));
		// Days used depend on today's date, so only the form is checked: years, then optional
		// months, then days.
		assertTrue(text(term, R.id.used_time_of_service_txt).matches("\\d+年(\\d+个月)?\\d+天"));
		assertEquals("经查询，产品为全新电池，在质保期内。", text(term, R.id.term_of_service_status_content));

		// The scan button starts the scanner for a result, and scan completes that round trip; the
		// returned code both fills the field and queries again, so the dates change without
		// another click.
		term.findViewById(R.id.barcode_scanner_btn).performClick();
		scan(term, "TN2024070010");
		assertEquals("TN2024070010", code.getText().toString());
		assertTrue(TestSupport.waitFor(() -> text(term, R.id.product_time_of_service_txt).equals("2024年07月02日")));
		assertEquals("2030年07月02日", text(term, R.id.term_time_of_service_txt));
		assertTrue(text(term, R.id.used_time_of_service_txt).endsWith("天"));
		assertEquals("经查询，产品为全新电池，在质保期内。", text(term, R.id.term_of_service_status_content));
	}

	@Test
	public void replacementApplicationRecordsTheFault() throws Exception {
		TermOfServiceStatusActivity term = report("TN2024070008");
		assertEquals(View.VISIBLE, term.findViewById(R.id.customer_info_layout).getVisibility());
		((TextView) term.findViewById(R.id.change_battery_username)).setText("王顾客");
		((TextView) term.findViewById(R.id.change_battery_phone)).setText("13900000009");
		// The car picker is built from carInfos, which comes from the server, so the test waits
		// for it to fill before opening the picker.
		assertTrue(TestSupport.waitFor(() -> !ReflectionHelpers.<List<?>>getField(term, "carInfos").isEmpty()));// the car list has arrived
		term.findViewById(R.id.change_battery_car_info).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(term).getNextStartedActivityForResult();
		AreaListActivity cars = Robolectric.buildActivity(AreaListActivity.class, pick.intent).setup().get();
		// Row 1, the second row, is the vehicle type asserted next; the picker's result is
		// delivered to the query screen by hand through receiveResult.
		shadowOf((ListView) cars.findViewById(R.id.area_listview)).performItemClick(1);
		shadowOf(term).receiveResult(pick.intent, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
		assertEquals("电动摩托车", text(term, R.id.change_battery_car_info));

		// The dialog appears once the server has taken the application, so the record can be read
		// at once: the newest month's first device is the one just applied for, carrying the fault
		// text and code from report's intent.
		AlertDialog dialog = apply(term);
		assertEquals("请为消费者更换全新电池。", shadowOf(dialog).getMessage().toString());
		assertEquals("在本店更换", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		JSONObject month = post("queryrepairs.do", "userCode", "dealer01", "page", "1", "pageSize", "10")
				.getJSONArray("data").getJSONObject(0);
		String id = month.getJSONArray("deviceBeans").getJSONObject(0).getString("id");
		JSONObject record = post("queryrepairsDetail.do", "id", id).getJSONObject("data");
		assertEquals("TN2024070008", record.getString("equidcode"));
		assertEquals("电动摩托车", record.getString("carname"));
		assertEquals("王顾客", record.getString("customerName"));
		assertEquals("13900000009", record.getString("phone"));
		assertEquals("电压过低", record.getString("result"));
		assertEquals("E03", record.getString("errorcodestr"));

		// The positive button's follow-up work is queued on the main looper; idling the looper
		// runs it before the started activity and finishing are checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ServiceSpaceActivity.class.getName(), shadowOf(term).getNextStartedActivity().getComponent().getClassName());
		assertTrue(term.isFinishing());
	}

	@Test
	public void newBatteryRegisteredOnTheRecord() throws Exception {
		TermOfServiceStatusActivity term = report("TN2024070009");
		// The negative button leads to the new-battery screen instead, and its intent carries the
		// repair record's id used below.
		apply(term).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(term).getNextStartedActivity();
		String id = next.getStringExtra("id");
		ChangeBatteryInfoActivity change = Robolectric.buildActivity(ChangeBatteryInfoActivity.class, next).setup().get();
		change.findViewById(R.id.scanner_barcode_btn).performClick();
		scan(change, "TN2024070010");
		assertEquals("TN2024070010", text(change, R.id.barcode_content));
		// After the server accepts the new code, the test expects a toast, a forward to the home
		// screen's main tab, and the record's changeStr set to the new code.
		change.findViewById(R.id.change_battery_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> "电池更换成功".equals(ShadowToast.getTextOfLatestToast())));
		Intent home = shadowOf(change).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("true", home.getStringExtra("forward2Maintan"));
		assertEquals("TN2024070010", post("queryrepairsDetail.do", "id", id).getJSONObject("data").getString("changeStr"));
	}

	@Test
	public void nearbyServiceStationForTheUsersArea() throws Exception {
		Activity space = start(fromMainTile("周边服务站"));
		assertEquals(ServiceSpaceActivity.class, space.getClass());
		// The station comes from the server for the user's area, so the test waits for its name.
		assertTrue(TestSupport.waitFor(() -> !text(space, R.id.space_name_tv).isEmpty()));
		assertEquals("示例锂电湖州工厂", text(space, R.id.space_name_tv));
		assertEquals("地址：湖州市长兴县工业路8号", text(space, R.id.space_address_tv));
		assertEquals("电话：0572-6000001", text(space, R.id.space_phone_tv));
	}

	/** The screen a main page tile opens. */
	private static Intent fromMainTile(String name) {
		// Every tile with that name is clicked; if no tile matches, the shadow has no started
		// activity and null is returned.
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.main_gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			if (name.equals(((MainItem) grid.getItemAtPosition(i)).getItemName())) {
				grid.performItemClick(null, i, i);
			}
		}
		return shadowOf(main).getNextStartedActivity();
	}

	private static Activity start(Intent intent) throws Exception {
		// Builds whatever activity class the intent names, so callers get the screen a tile really
		// opens.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** The test report's "next" (as ServiceManagerActivity starts it), then the typed code queried. */
	static TermOfServiceStatusActivity report(String code) throws Exception {
		// These are the extras the test report passes, the fault result and the bad code, which
		// the server later stores as result and errorcodestr.
		Intent intent = new Intent().putExtra("result", "电压过低").putExtra("batteryBadCode", "E03");
		TermOfServiceStatusActivity term = Robolectric.buildActivity(TermOfServiceStatusActivity.class, intent).setup().get();
		((TextView) term.findViewById(R.id.barcode_content)).setText(code);
		term.findViewById(R.id.barcode_scanner_query_btn).performClick();
		// The status text is filled when the query reply is shown, so waiting on it leaves the
		// screen ready for apply.
		assertTrue(TestSupport.waitFor(() -> !text(term, R.id.term_of_service_status_content).isEmpty()));
		return term;
	}

	/** "申请更换" and the dialog it leads to. */
	static AlertDialog apply(Activity term) throws Exception {
		term.findViewById(R.id.change_battery_btn).performClick();
		// Matching the title as well as the dialog's presence keeps an earlier dialog from being
		// taken for the answer.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "示例锂电电池更换".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The scanner the caller started sees the bar code drawn into a camera frame; its result goes back to the caller. */
	static void scan(Activity caller, String code) throws Exception {
		// The caller must already have started the scanner for a result; that pending request
		// supplies both the scanner's intent and the intent receiveResult matches.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		show(capture, code);
		shadowOf(caller).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** One preview frame: the bar code's bars as dark luminance bytes (code null: a blank frame). */
	static void show(CaptureActivity capture, String code) throws Exception {
		// The scanner's camera is read from its private field so a frame can be pushed through the
		// shadow's preview callback, as a real camera would deliver it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The buffer has the YUV 4:2:0 size: a full luminance plane followed by half as many
		// chroma bytes, and only the luminance plane is set to white (255). For a 640×480 preview
		// that is 460800 bytes, the first 307200 of them white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		if (code != null) {
			// The bars are drawn dark in a band half the frame tall that starts a quarter of the
			// way down; at 480 rows that is rows 120 to 359, clipped to the frame width.
			BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, size.width, size.height / 2);
			for (int y = 0; y < Math.min(bars.getHeight(), size.height / 2); y++) {
				for (int x = 0; x < Math.min(bars.getWidth(), size.width); x++) {
					if (bars.get(x, y)) frame[(y + size.height / 4) * size.width + x] = 0;
				}
			}
		}
		// Hands the frame to the scanner's preview callback, so its decoding runs on it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Calls the stub server directly, with params given as alternating names and values, to check
	 * what the app stored.
	 */
	static JSONObject post(String path, String... params) throws Exception {
		return HttpHelper.post(BaseActivity.BASE_URL + path, HttpHelper.map(params));
	}
}
