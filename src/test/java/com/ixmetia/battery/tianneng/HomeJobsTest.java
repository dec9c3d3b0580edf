/*
 * Tests the screens reached after signing in, against a server that is started before each test
 * and stopped after it. The local message database is filled from the server's unread list for the
 * signed-in dealer account. The tests cover the four home tabs and their unread counter, the main
 * page's banner, tiles, receivers and timer, and how function codes choose tiles. They also cover
 * filtering, reading and deleting messages, delivery of pushes, and the about screen. Idling the
 * main looper after each broadcast lets registered receivers run before the assertions.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.AboutActivity;
import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.BatteryRecyclingActivity;
import com.ixmetia.battery.tianneng.activity.BatteryTypeActivity;
import com.ixmetia.battery.tianneng.activity.CountActivity;
import com.ixmetia.battery.tianneng.activity.HomeActivity;
import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.MaintainActivity;
import com.ixmetia.battery.tianneng.activity.MallWebActivity;
import com.ixmetia.battery.tianneng.activity.MessageActivity;
import com.ixmetia.battery.tianneng.activity.MoreActivity;
import com.ixmetia.battery.tianneng.activity.ServiceSpaceActivity;
import com.ixmetia.battery.tianneng.activity.TermOfServiceStatusActivity;
import com.ixmetia.battery.tianneng.activity.TestActivity;
import com.ixmetia.battery.tianneng.activity.TransportActivity;
import com.ixmetia.battery.tianneng.activity.WebInfoDisplayActivity;
import com.ixmetia.battery.tianneng.adapter.MainAdapter;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.MainItem;
import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.db.UserAccountManager;
import com.ixmetia.battery.tianneng.http.HttpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Issue 3 (J14-J17, J58) and issue 2's HomeActivity: the screens a login leads to, as dealer01 left them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * The Robolectric application, cast to StarApplication so tests can set its function codes.
	 */
	private final StarApplication app = (StarApplication) RuntimeEnvironment.getApplication();
	/**
	 * Local message store over the application context, used to seed and check messages outside
	 * the screens.
	 */
	private final UserAccountManager db = new UserAccountManager(app);

	@Before
	public void setUp() throws Exception {
		// The server must be up before loginAs runs and before the unread list is fetched below.
		TestSupport.startServer();
		TestSupport.loginAs("dealer01");
		// the four unread messages login stores
		db.insertMessageByLogin(HttpHelper.toList(HttpHelper.post(BaseActivity.BASE_URL + "queryNoReadList.do",
				HttpHelper.map("userCode", "dealer01")).getJSONArray("data"), MessageBean.class), "dealer01");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private static String label(TabHost tabs, String tag) {
		// Reads the text of the TextView used as a tab's indicator, looked up by the tab's tag.
		return ((TextView) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView()).getText().toString();
	}

	@Test
	public void homeHasFourTabsGoesToMainAndShowsUnreadCount() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		TabHost tabs = controller.get().getTabHost();
		// Each row holds a tag, the expected label, and the activity the tab's content intent
		// opens. The message label carries the four seeded unread messages.
		String[][] expected = { { "main", "首页", MainPageActivity.class.getName() }, { "message", "消息(4)", MessageActivity.class.getName() },
				{ "mall", "商城", MallWebActivity.class.getName() }, { "more", "更多", MoreActivity.class.getName() } };
		for (String[] tab : expected) {
			assertEquals(tab[1], label(tabs, tab[0]));
			assertEquals(tab[2], shadowOf(shadowOf(tabs).getSpecByTag(tab[0])).getContentAsIntent().getComponent().getClassName());
		}
		// Switching to the last tab first shows that the new intent with forward2Maintan really
		// moves the host back to the first tab.
		tabs.setCurrentTab(3);
		controller.newIntent(new Intent(app, HomeActivity.class).putExtra("forward2Maintan", "true"));
		assertEquals(0, tabs.getCurrentTab());
		// Marking one of the four messages read locally and broadcasting the unread action should
		// drop the label to three.
		db.updateMessageReadStatus("1", "m1");
		app.sendBroadcast(new Intent("com.phylion.battery.star.received_unread_msg"));
		// Broadcasts are queued on the main looper, so idling it lets the receiver run before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("消息(3)", label(tabs, "message"));
	}

	@Test
	public void j14_mainPageShowsBannerAndTheAllowedTilesEachOpeningItsScreen() throws Exception {
		Activity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		GridView grid = main.findViewById(R.id.main_gridview);
		Class<?>[] screens = { BatteryTypeActivity.class, MaintainActivity.class, TransportActivity.class,
				TermOfServiceStatusActivity.class, ServiceSpaceActivity.class, CountActivity.class, WebInfoDisplayActivity.class,
				BatteryRecyclingActivity.class, WebInfoDisplayActivity.class };
		// Nine tiles are expected, and two of them open WebInfoDisplayActivity.
		assertEquals(screens.length, grid.getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Closing the main page unregisters its receivers and stops the banner's timer. */
	@Test
	public void closedMainPageLeavesNoReceiverOrTimerBehind() throws Exception {
		ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
		Intent maintain = new Intent("com.phylion.battery.star.maintanpage");
		// While the page is alive, exactly one receiver answers the maintanpage action.
		assertEquals(1, shadowOf(app).getReceiversForIntent(maintain).size());
		main.pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(maintain).isEmpty());
		// The banner's Handler is a private field, read by reflection so its queue can be
		// inspected.
		Handler handler = ReflectionHelpers.getField(main.get(), "handler");
		// The pause gives any leftover banner timer time to queue message 2 on that handler.
		Thread.sleep(3500);
		assertFalse("no banner tick after the page closed", handler.hasMessages(2));
	}

	@Test
	public void functionCodesDecideTheTiles() throws Exception {
		HashMap<String, String> codes = new HashMap<String, String>();
		codes.put("3000", "物流管理");
		codes.put("7000", "");
		app.setFunctionCode(codes);
		Activity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		List<String> names = new ArrayList<String>();
		for (MainItem item : ((MainAdapter) ((GridView) main.findViewById(R.id.main_gridview)).getAdapter()).getMainItems()) {
			names.add(item.getItemName());
		}
		// With only these two codes set, exactly these six tiles appear in this order, against the
		// nine tiles checked in the main-page tile test.
		assertEquals(Arrays.asList("检测记录", "物流管理", "保修期查询", "周边服务站", "新手指南", "产品介绍"), names);
	}

	@Test
	public void j15_j16_messagesFilterReadAndDelete() throws Exception {
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
		Activity inbox = controller.get();
		ListView list = inbox.findViewById(R.id.message_listview);
		assertEquals(4, list.getCount());
		inbox.findViewById(R.id.message_type_layout).performClick();
		// The type chooser is an AlertDialog whose custom view holds one TextView per type; the
		// loop clicks the one labelled with the finance type.
		ViewGroup types = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < types.getChildCount(); i++) {
			if (((TextView) types.getChildAt(i)).getText().equals("财务消息")) types.getChildAt(i).performClick();
		}
		// Only one of the four seeded messages has type finance.
		assertEquals(1, list.getCount());
		assertEquals("finance", ((MessageBean) list.getItemAtPosition(0)).getMessageType());
		inbox.findViewById(R.id.all_message_btn).performClick();
		assertEquals(4, list.getCount());

		MessageBean first = (MessageBean) list.getItemAtPosition(0);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(inbox).getNextStartedActivity();
		// The local copy is marked read at once, while the server's count is polled until it drops
		// from four to three.
		assertFalse(db.queryAllMessage("dealer01").get(0).isUnreadStatus());
		assertTrue("readMsg.do marks it read", TestSupport.waitFor(() -> unreadOnServer() == 3));
		assertEquals(TestActivity.class.getName(), detail.getComponent().getClassName());
		Activity test = Robolectric.buildActivity(TestActivity.class, detail).setup().get();
		assertEquals(first.getMessageTitle(), ((TextView) test.findViewById(R.id.msg_title_tv)).getText().toString());
		assertEquals(first.getMessageContent(), ((TextView) test.findViewById(R.id.msg_content_tv)).getText().toString());
		assertEquals(first.getMessageTime(), ((TextView) test.findViewById(R.id.msg_time_tv)).getText().toString());
		// A pause and resume re-runs the page's resume path, and the full list must survive it.
		controller.pause().resume();// back from the message: "全部" still lists all
		assertEquals(4, list.getCount());

		// Calls the long-click listener directly, then presses the positive button of the
		// confirmation it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets any posted list refresh finish before both the list and the database are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getCount());
		assertEquals(3, db.queryAllMessage("dealer01").size());
		// The message now first in the list is a different one, which shows the clicked message
		// was the one deleted.
		assertFalse(first.getId().equals(((MessageBean) list.getItemAtPosition(0)).getId()));
	}

	/**
	 * Counts the server's unread messages for the dealer, or returns -1 on any failure, so a
	 * failed request simply does not match the expected count.
	 */
	private int unreadOnServer() {
		try {
			return HttpHelper.post(BaseActivity.BASE_URL + "queryNoReadList.do", HttpHelper.map("userCode", "dealer01")).getJSONArray("data").length();
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void j17_pushesReachMainPageInboxAndUnreadCount() throws Exception {
		// Both screens are built before the push so their receivers can react to it.
		TabHost tabs = Robolectric.buildActivity(HomeActivity.class).setup().get().getTabHost();
		ListView list = Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.message_listview);
		Intent notification = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "财务消息").putExtra(JPushInterface.EXTRA_ALERT, "三月费用已结算")
				.putExtra(JPushInterface.EXTRA_EXTRAS, "{\"id\":\"p1\",\"type\":\"finance\"}");
		// The extras give the stored message id p1 and type finance, as PushReceiver reads them.
		app.sendBroadcast(notification);
		shadowOf(Looper.getMainLooper()).idle();
		// The four seeded messages plus the pushed one make five, both in the list and in the tab
		// label.
		assertEquals(5, list.getCount());
		assertEquals("消息(5)", label(tabs, "message"));
		// The pushed finance message joins the one seeded finance message, giving two.
		assertEquals(2, db.queryMessageByType("finance", "dealer01").size());

		ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
		// A custom message, unlike a notification, is not stored; it reaches only a main page in
		// the foreground.
		Intent custom = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "你好");
		app.sendBroadcast(custom);
		shadowOf(Looper.getMainLooper()).idle();
		// The toast text shows how the main page formats the forwarded message.
		assertEquals("message : 你好\n", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// After pause the same broadcast must produce no toast, since PushReceiver forwards only
		// while MainPageActivity.isForeground holds.
		main.pause();
		app.sendBroadcast(custom);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("not in the foreground", ShadowToast.getLatestToast());
	}

	@Test
	public void j58_aboutShowsNameAndVersion() throws Exception {
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.about_app_layout).performClick();
		// The about screen is built from the intent the More page started.
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		assertEquals("天能锂电", ((TextView) about.findViewById(R.id.about_name_tv)).getText().toString());
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
	}
}
