/*
 * Drives the repair record, statistics and battery recycling screens under Robolectric against the
 * server that TestSupport starts before each test and stops after it. Each screen is reached the
 * way a user reaches it: fromTile clicks a main page tile by name, and start builds the activity
 * from the recorded intent after checking that the intent targets the expected class. scan answers
 * the recycling screen's scanner request with a bar code, and ok steps through the chain of alert
 * dialogs. Loads are asynchronous, so the tests wait with waitFor before reading rows that row
 * builds from the list adapters.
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
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.BatteryRecyclingActivity;
import com.ixmetia.battery.tianneng.activity.BatteryRecyclingRecordActivity;
import com.ixmetia.battery.tianneng.activity.CountActivity;
import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.MaintainActivity;
import com.ixmetia.battery.tianneng.activity.MaintainDetailActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.MainItem;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** J27-J29 and J49-J51: repair records, statistics and battery recycling, each from its main page tile. */
@RunWith(RobolectricTestRunner.class)
public class RecordsRecyclingJobsTest {

	@Before
	public void setUp() throws Exception {
		// Paired with stopServer in tearDown, so every test runs with the server up and leaves it
		// down.
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Clicks the main page tile of that name and starts the screen it opens. */
	static <T extends Activity> T fromTile(String name, Class<T> screen) {
		// setup() takes the activity through create, start and resume, so the grid has its adapter
		// before it is searched.
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.main_gridview);
		int i = 0;
		while (!name.equals(((MainItem) grid.getAdapter().getItem(i)).getItemName())) i++;
		// Position i is passed as both position and id, with no view, so the grid's item listener
		// must work from the position alone.
		grid.performItemClick(null, i, i);
		// Robolectric records a started activity rather than launching it; getNextStartedActivity
		// removes that intent from the queue and start turns it into a live screen.
		return start(shadowOf(main).getNextStartedActivity(), screen);
	}

	static <T extends Activity> T start(Intent intent, Class<T> screen) {
		// Fails at once when the click opened some other screen, before an activity is built from
		// the wrong intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building with the intent gives the new screen the extras the caller put in it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// No convertView is passed, so the adapter builds a fresh row from its current data rather
		// than reusing an on-screen view.
		return list.getAdapter().getView(position, null, list);
	}

	/** Scans a bar code on the recycling screen: CaptureActivity answers 16 with it. */
	static void scan(BatteryRecyclingActivity a, String barcode) {
		a.findViewById(R.id.barcode_scanner_btn_recyl).performClick();
		// The scanner button starts CaptureActivity for a result; the test answers in its place.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// Result code 16 with the barcode in the barcodeStr extra is the answer the recycling
		// screen acts on.
		shadowOf(a).receiveResult(capture, 16, new Intent().putExtra("barcodeStr", barcode));
	}

	/** Presses the dialog's OK (the code puts OK on the negative button) and waits for the next dialog. */
	static AlertDialog ok(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialogs are only reachable as the latest one ShadowAlertDialog saw, so a new dialog
		// (shown once the server answers) is detected by the latest one no longer being the one
		// just pressed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void j27RepairRecordsByMonthPulledUpPageByPage() throws Exception {
		TestSupport.loginAs("plant01");
		MaintainActivity a = fromTile("检测记录", MaintainActivity.class);
		PullToRefreshListView pull = a.findViewById(R.id.pull_maintain_list_view);
		ListView list = pull.getRefreshableView();
		// The adapter holds one row per month, each row carrying that month's records as child
		// views; plant01's first page makes 7 such rows.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7));
		View first = row(list, 0);
		assertEquals("共维修：2组电池", ((TextView) first.findViewById(R.id.maintain_title_num)).getText().toString());
		ViewGroup rows = first.findViewById(R.id.maintain_item_content);
		assertEquals("故障电池：TN2024010001", ((TextView) rows.getChildAt(0).findViewById(R.id.battery_barcode_txt)).getText());
		assertEquals("检验员：李厂长", ((TextView) rows.getChildAt(0).findViewById(R.id.user_name_txt)).getText());
		assertEquals("06月18日", ((TextView) rows.getChildAt(0).findViewById(R.id.time_txt)).getText());
		// Row 6 is the last group on page 1: February shows its whole total of 3 but only 2
		// records, because the page of ten records ended inside that month.
		View february = row(list, 6);
		assertEquals("2025年2月", ((TextView) february.findViewById(R.id.maintain_title_month)).getText().toString());
		assertEquals("共维修：3组电池", ((TextView) february.findViewById(R.id.maintain_title_num)).getText().toString());
		assertEquals(2, ((ViewGroup) february.findViewById(R.id.maintain_item_content)).getChildCount());

		// Pulling up asks for page 2.
		TestSupport.pullUp(pull);
		// page 2 holds the third February record: merged into the February group, no new month
		assertTrue(waitFor(() -> ((ViewGroup) row(list, 6).findViewById(R.id.maintain_item_content)).getChildCount() == 3));
		// Still 7 rows: the merged record adds no month row.
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void j28OneRecordWithAllItsFields() throws Exception {
		TestSupport.loginAs("dealer01");
		MaintainActivity a = fromTile("检测记录", MaintainActivity.class);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_maintain_list_view)).getRefreshableView();
		// dealer01's records fall into 4 month groups.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
		((ViewGroup) row(list, 0).findViewById(R.id.maintain_item_content)).getChildAt(0).performClick();
		// Runs the work the click posted to the main looper, so the detail screen's start is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		MaintainDetailActivity d = start(shadowOf(a).getNextStartedActivity(), MaintainDetailActivity.class);
		// The detail fields fill asynchronously; the barcode field is awaited and the others are
		// then read directly.
		assertTrue(waitFor(() -> text(d, R.id.battery_num_tv).equals("TN2024060006")));
		assertEquals("72V20Ah", text(d, R.id.battery_product_num_tv));
		assertEquals("TN2406006", text(d, R.id.battery_id_tv));
		assertEquals("电芯损坏", text(d, R.id.maintain_resul_tv));
		assertEquals("000", text(d, R.id.error_code_tv));
		assertEquals("2025-03-01 11:45:00", text(d, R.id.maintain_time_tv));
		assertEquals("电动三轮车", text(d, R.id.car_type_tv));
		assertEquals("郑顾客", text(d, R.id.user_name_tv));
		assertEquals("郑顾客", text(d, R.id.customer_name_tv));
		assertEquals("13900000004", text(d, R.id.user_phone_tv));
		assertEquals("张经销", text(d, R.id.maintain_user_tv));
		assertEquals("13800000001", text(d, R.id.maintain_people_phone));
		assertEquals("浙江省-杭州市", text(d, R.id.maintain_city_tv));
		assertEquals("已返厂", text(d, R.id.return_factory_status_tv));
		assertEquals("未更换", text(d, R.id.replace_battery_tv));
		TextView status = d.findViewById(R.id.battery_maintain_status_tv);
		assertEquals("15个月内(换维护电池)", status.getText().toString());
		// The warranty status is shown in green as well as in text.
		assertEquals(Color.GREEN, status.getCurrentTextColor());
	}

	@Test
	public void j29StatisticsShowTheUsersFigures() throws Exception {
		TestSupport.loginAs("dealer01");
		// Posting a recycling straight to the server gives dealer01 a recycled battery before the
		// screen opens; the 60 sent as recyclingprice is what hs_money shows as 60元.
		HttpHelper.post(BaseActivity.BASE_URL + "add_batteryrecycling.do",
				HttpHelper.map("userCode", "dealer01", "idCode", "TN2023050003", "recyclingprice", "60"));
		CountActivity c = fromTile("统计信息", CountActivity.class);
		assertTrue(waitFor(() -> text(c, R.id.all_changed_nums).equals("4组")));
		assertEquals("4组", text(c, R.id.received_nums));
		assertEquals("2组", text(c, R.id.bp_nums));
		assertEquals("70元", text(c, R.id.ems_money));
		assertEquals("0组", text(c, R.id.month_changed_nums));
		assertEquals("0组", text(c, R.id.threemonths_changed_nums));
		assertEquals("60元", text(c, R.id.hs_money));
		assertEquals(View.VISIBLE, c.findViewById(R.id.batteryrecyid).getVisibility());
		// without the recycling function code (7000) there is no recycling money row
		((StarApplication) c.getApplication()).getFunctionCode().remove("7000");
		// A new CountActivity is built after the code is removed from the shared application map;
		// the screen already shown keeps its row.
		CountActivity plain = Robolectric.buildActivity(CountActivity.class).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.batteryrecyid).getVisibility());
	}

	@Test
	public void j49j50CheckThenRecycleBattery() throws Exception {
		TestSupport.loginAs("dealer01");
		BatteryRecyclingActivity a = fromTile("电池回收", BatteryRecyclingActivity.class);
		scan(a, "TN2023050003");
		assertTrue(waitFor(() -> text(a, R.id.allow_txt_recyl).equals("允许回收")));
		assertEquals("2021年05月01日", text(a, R.id.product_time_of_service_txt_recyl));
		assertEquals("2023年05月01日", text(a, R.id.term_time_of_service_txt_recyl));
		// The used time depends on today's date, so only the whole years are fixed: for example
		// 1500 days gives 1500 / 365 = 4, and the pattern then allows optional months and the
		// remaining days.
		long days = ChronoUnit.DAYS.between(LocalDate.of(2021, 5, 1), LocalDate.now());
		assertTrue(text(a, R.id.used_time_of_service_txt_recyl).matches(days / 365 + "年(\\d+个月)?\\d+天"));
		assertEquals("经查询，产品为服务电池，已经超过保修期限。", text(a, R.id.term_of_service_status_content_recyl));
		assertEquals("回收价格：60元", text(a, R.id.price_txt_recyl));
		View recycle = a.findViewById(R.id.change_battery_btn_recyl);
		assertEquals(View.VISIBLE, recycle.getVisibility());

		// J50: recycle -> confirm -> the server's answer -> OK opens the records, which hold it
		recycle.performClick();
		// The latest dialog after the click is the confirmation; ok presses it and returns the
		// server's answer dialog.
		AlertDialog answer = ok((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(answer).getMessage().toString().startsWith("回收成功，回收价格60元"));
		// OK on the answer starts the record screen, which is then taken from a's started
		// activities.
		ok(answer);
		BatteryRecyclingRecordActivity r = start(shadowOf(a).getNextStartedActivity(), BatteryRecyclingRecordActivity.class);
		ListView list = ((PullToRefreshListView) r.findViewById(R.id.pull_record_list_view)).getRefreshableView();
		// Exactly one record for dealer01 after this recycling.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View row = row(list, 0);
		assertEquals("电池条码：TN2023050003", ((TextView) row.findViewById(R.id.recycling_record_barcode_tv)).getText());
		assertEquals("回收价格：60元", ((TextView) row.findViewById(R.id.recycling_record_price_tv)).getText());
		assertEquals("处理状态：已回收", ((TextView) row.findViewById(R.id.recycling_record_status_tv)).getText());

		// applying again for the same battery is refused
		recycle.performClick();
		answer = ok((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(answer).getMessage().toString().startsWith("该电池已回收，不能重复回收"));
	}

	@Test
	public void j51RecyclingRecordsTwentyAPage() throws Exception {
		TestSupport.loginAs("plant01");
		BatteryRecyclingActivity a = fromTile("电池回收", BatteryRecyclingActivity.class);
		// The record link opens the recycling records without scanning anything.
		a.findViewById(R.id.record_recyl).performClick();
		BatteryRecyclingRecordActivity r = start(shadowOf(a).getNextStartedActivity(), BatteryRecyclingRecordActivity.class);
		PullToRefreshListView pull = r.findViewById(R.id.pull_record_list_view);
		ListView list = pull.getRefreshableView();
		// The first page holds 20 records; pulling up loads the remaining 2, making 22.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
		assertEquals("电池条码：TN2021030005", ((TextView) row(list, 0).findViewById(R.id.recycling_record_barcode_tv)).getText());
		TestSupport.pullUp(pull);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 22));
	}
}
