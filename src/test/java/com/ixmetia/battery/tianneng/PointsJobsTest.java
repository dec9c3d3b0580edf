/*
 * Robolectric test that opens the points screen from More, using the intent the row click
 * recorded. It waits for the first page of 20 records and the total, checks the first and last
 * rows, then pulls up to load the remaining 2. A last pull made offline must leave no progress
 * dialog.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.MoreActivity;
import com.ixmetia.battery.tianneng.activity.MyIntegralActivity;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J54: More -> my points: the total, the records with their type texts 20 a page, pulling up for the rest. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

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
	public void moreOpensPointsPagedByTwentyAndPullingUpLoadsMore() throws Exception {
		// Robolectric records the More screen's startActivity instead of following it, so the
		// recorded intent builds the points screen.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.myintegral).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(MyIntegralActivity.class.getName(), next.getComponent().getClassName());
		MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class, next).setup().get();
		TextView total = (TextView) points.findViewById(R.id.integraltext);
		PullToRefreshListView pull = (PullToRefreshListView) points.findViewById(R.id.pull_integral_listview);
		ListView list = pull.getRefreshableView();
		// 22 records: +100 +50 -30 +20 -10 +30 +5 and 15 times +10
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 20 && "315".equals(total.getText().toString())));
		assertRow(list, 0, "售后奖励", "+10");
		assertRow(list, 19, "积分兑换(订单号O1002)", "-30");

		// The second page brings the 2 oldest records: the +50 at row 20 and the +100 at row 21.
		TestSupport.pullUp(pull);
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 22));
		assertRow(list, 20, "购物奖励(订单号O1001)", "+50");
		assertRow(list, 21, "注册奖励", "+100");
		TestSupport.offline();
		TestSupport.pullUp(pull);
		assertFalse("offline, no progress dialog stays", DialogUtil.isShowing);
	}

	/**
	 * Builds the row through the adapter with no recycled view, so any position can be checked
	 * whether or not the list shows it.
	 */
	private static void assertRow(ListView list, int position, String type, String amount) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(type, ((TextView) row.findViewById(R.id.integraltypeid)).getText().toString());
		assertEquals(amount, ((TextView) row.findViewById(R.id.integralnumid)).getText().toString());
	}
}
