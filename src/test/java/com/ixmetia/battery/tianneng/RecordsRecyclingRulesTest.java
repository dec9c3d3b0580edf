/*
 * Checks the rules behind the record and recycling screens, partly by posting straight to the
 * server endpoints with HttpHelper and partly through the activities under Robolectric, with
 * TestSupport starting and stopping the server around each test. repairs fetches one page of
 * repair records grouped into month objects, each holding a deviceBeans array and the month's
 * total. row, scan and text come from RecordsRecyclingJobsTest, so both classes drive the screens
 * the same way.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.RecordsRecyclingJobsTest.row;
import static com.ixmetia.battery.tianneng.RecordsRecyclingJobsTest.scan;
import static com.ixmetia.battery.tianneng.RecordsRecyclingJobsTest.text;
import static com.ixmetia.battery.tianneng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.BatteryRecyclingActivity;
import com.ixmetia.battery.tianneng.activity.BatteryRecyclingRecordActivity;
import com.ixmetia.battery.tianneng.activity.MaintainActivity;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The month grouping and paging of repair records, and the recycling status rules. */
@RunWith(RobolectricTestRunner.class)
public class RecordsRecyclingRulesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private static JSONArray repairs(String userCode, int page) throws Exception {
		// pageSize 10 counts records, not month groups: one page can hold several groups whose
		// deviceBeans add up to ten.
		return HttpHelper.post(BaseActivity.BASE_URL + "queryrepairs.do",
				HttpHelper.map("userCode", userCode, "page", "" + page, "pageSize", "10")).getJSONArray("data");
	}

	@Test
	public void repairRecordsGroupedByMonthNewestFirstAndPaged() throws Exception {
		JSONArray page1 = repairs("plant01", 1);
		assertEquals(7, page1.length());
		int rows = 0;
		// Sums the records across all groups of the page.
		for (int i = 0; i < page1.length(); i++) rows += page1.getJSONObject(i).getJSONArray("deviceBeans").length();
		assertEquals(10, rows);
		JSONObject june = page1.getJSONObject(0);
		assertEquals(2026, june.getInt("year"));
		assertEquals(6, june.getInt("month"));
		assertEquals("2026-06-18 10:20:00", june.getJSONArray("deviceBeans").getJSONObject(0).getString("checkTime"));
		// a month cut by the page end: its rows split, its total the month's in all
		JSONObject feb = page1.getJSONObject(6);
		assertEquals(2, feb.getJSONArray("deviceBeans").length());
		assertEquals(3, feb.getInt("total"));
		// Page 2 holds only the one February record left over, and repeats the month's full total
		// of 3.
		JSONArray page2 = repairs("plant01", 2);
		assertEquals(1, page2.length());
		assertEquals(2, page2.getJSONObject(0).getInt("month"));
		assertEquals(3, page2.getJSONObject(0).getInt("total"));
		// A page past the end gives an empty array rather than an error.
		assertEquals(0, repairs("plant01", 3).length());

		// a fault recorded now (testupload.do) heads the list in this month's group
		HttpHelper.post(BaseActivity.BASE_URL + "testupload.do", HttpHelper.map("barCode", "TN2024010001", "carType", "1",
				"result", "电压过低", "batteryBadCode", "000", "customerName", "钱顾客", "customerPhone", "13900000009",
				"userCode", "dealer02", "batteryNum", "TN2401001"));
		// dealer02's first group on page 1 is the current month with just the record uploaded
		// above.
		JSONObject now = repairs("dealer02", 1).getJSONObject(0);
		assertEquals(LocalDate.now().getMonthValue(), now.getInt("month"));
		assertEquals(1, now.getInt("total"));
	}

	private static int count(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Gives 0 until an adapter is set, so waitFor can poll from the moment the activity
		// starts.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** A page that cannot be had leaves no progress dialog up and the list able to load it on the next pull. */
	@Test
	public void recordListsRecoverFromAPageThatCannotLoad() throws Exception {
		TestSupport.loginAs("plant01");
		// Both screens first load their first page: 7 month rows and 20 recycling records.
		PullToRefreshListView repairs = Robolectric.setupActivity(MaintainActivity.class).findViewById(R.id.pull_maintain_list_view);
		PullToRefreshListView recyclings = Robolectric.setupActivity(BatteryRecyclingRecordActivity.class)
				.findViewById(R.id.pull_record_list_view);
		assertTrue(waitFor(() -> count(repairs) == 7 && count(recyclings) == 20));
		// With the server down, the next page request fails.
		TestSupport.stopServer();
		for (PullToRefreshListView pull : new PullToRefreshListView[] { repairs, recyclings }) {
			// Clears earlier toasts so the wait sees the toast from this pull and not one left
			// from the previous list.
			ShadowToast.reset();
			TestSupport.pullUp(pull);
			assertTrue(waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast())));
			// DialogUtil.isShowing is a static flag; it must be false once the failed load has
			// been handled.
			assertFalse(DialogUtil.isShowing);
		}
		TestSupport.startServer();
		TestSupport.pullUp(recyclings);
		// Reaching 22 shows that the failed pull did not move the list past page 2: the same page
		// is asked for again.
		assertTrue(waitFor(() -> count(recyclings) == 22));
		TestSupport.pullUp(repairs);
		ListView repairList = repairs.getRefreshableView();
		// The repair list's page 2 merges its record into the February row, as on a first try.
		assertTrue(waitFor(() -> ((ViewGroup) row(repairList, 6).findViewById(R.id.maintain_item_content)).getChildCount() == 3));

		// Offline is a separate failure from a stopped server, and the pulls must still leave no
		// progress dialog.
		TestSupport.offline();
		for (PullToRefreshListView pull : new PullToRefreshListView[] { repairs, recyclings }) {
			TestSupport.pullUp(pull);
			assertFalse(DialogUtil.isShowing);
		}
		// Opening a repair list while offline must not leave a progress dialog up either.
		Robolectric.setupActivity(MaintainActivity.class);
		assertFalse(DialogUtil.isShowing);
	}

	@Test
	public void onlyBatteriesOutOfWarrantyAndNotYetRecycledMayBeRecycled() throws Exception {
		TestSupport.loginAs("dealer01");
		// Built directly rather than from its tile, since only the recycling rules are tested
		// here.
		BatteryRecyclingActivity a = Robolectric.buildActivity(BatteryRecyclingActivity.class).setup().get();
		View recycle = a.findViewById(R.id.change_battery_btn_recyl);
		scan(a, "TN2023050003");
		assertTrue(waitFor(() -> recycle.getVisibility() == View.VISIBLE));

		scan(a, "TN2024010001"); // in warranty
		assertTrue(waitFor(() -> text(a, R.id.allow_txt_recyl).equals("不允许回收")));
		assertEquals("经查询，产品在质保期内。", text(a, R.id.term_of_service_status_content_recyl));
		assertEquals("质保期内电池不回收", text(a, R.id.price_txt_recyl));
		assertEquals(View.GONE, recycle.getVisibility());

		scan(a, "TN2022080004"); // a service battery in warranty
		assertTrue(waitFor(() -> text(a, R.id.term_of_service_status_content_recyl).equals("经查询，产品为服务电池，在质保期内。")));
		assertEquals(View.GONE, recycle.getVisibility());

		scan(a, "TN2021030005"); // out of warranty, recycled before
		assertTrue(waitFor(() -> text(a, R.id.price_txt_recyl).equals("该电池已回收")));
		assertEquals("不允许回收", text(a, R.id.allow_txt_recyl));
		assertEquals(View.GONE, recycle.getVisibility());

		// An unknown barcode gives a toast instead of a result.
		scan(a, "TN0000000000");
		assertTrue(waitFor(() -> "电池条码不存在".equals(ShadowToast.getTextOfLatestToast())));

		// the recycle button follows the battery in the field: a cancelled confirmation leaves it usable,
		// another barcode typed in hides it until that battery is checked
		scan(a, "TN2023050003");
		assertTrue(waitFor(() -> recycle.getVisibility() == View.VISIBLE));
		recycle.performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// The button must be enabled again after the confirmation is cancelled.
		assertTrue(waitFor(recycle::isEnabled));
		((TextView) a.findViewById(R.id.barcode_content_recyl)).setText("TN2024010001");
		// Checked without waiting: typing another barcode hides the button at once.
		assertEquals(View.GONE, recycle.getVisibility());

		// The server enforces the warranty rule by itself: a direct request for a battery in
		// warranty is refused with the same message the screen shows.
		JSONObject refused = HttpHelper.post(BaseActivity.BASE_URL + "add_batteryrecycling.do",
				HttpHelper.map("userCode", "dealer01", "idCode", "TN2024010001", "recyclingprice", "100"));
		assertFalse(refused.getBoolean("success"));
		assertEquals("质保期内电池不回收", refused.getString("msg"));
	}
}
