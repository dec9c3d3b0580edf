/*
 * Robolectric tests for dealer01's own profile and its child accounts, each starting from a
 * running server and a login made in setUp. Each change is made on screen and then read back from
 * the server through the person and child-account queries, and sometimes also from the
 * application's cached user info. Shared helpers open a screen from a More row, pick a bank from
 * its dictionary dialog, set a spinner, and wait for the child list to reach a count. The check
 * tests press save repeatedly, fixing one field at a time, so they prove the order of the checks
 * and that nothing is saved while one fails.
 */
package com.ixmetia.battery.tianneng;

import static com.ixmetia.battery.tianneng.SignUpJobsTest.logsIn;
import static com.ixmetia.battery.tianneng.SignUpJobsTest.pickArea;
import static com.ixmetia.battery.tianneng.SignUpJobsTest.post;
import static com.ixmetia.battery.tianneng.SignUpJobsTest.text;
import static com.ixmetia.battery.tianneng.SignUpJobsTest.toasted;
import static com.ixmetia.battery.tianneng.SignUpJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.ChangePwdActivity;
import com.ixmetia.battery.tianneng.activity.MoreActivity;
import com.ixmetia.battery.tianneng.activity.SignUpChildActivity;
import com.ixmetia.battery.tianneng.activity.UpdateUserDetailInfoActivity;
import com.ixmetia.battery.tianneng.activity.UpdateUserInfoActivity;
import com.ixmetia.battery.tianneng.activity.UserManagerActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.BankBean;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J45, J35, J46-J48: personal settings, address and payment details, child accounts; then the profile screens' and
 * the child form's checks (each gives its own message and sends nothing). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Starts the server, then logs dealer01 in; tearDown stops the server after each test.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("dealer01");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/**
	 * Returns the "data" object that queryperson.do gives for a user code, which is how these
	 * tests read what the server stored.
	 */
	static JSONObject person(String code) throws Exception {
		return post("queryperson.do", "userCode", code).getJSONObject("data");
	}

	/** Taps a row of MoreActivity and starts the screen it opens. */
	static Activity fromMore(int rowId, Class<? extends Activity> screen) {
		// The row must be visible before the click. The recorded intent's target is checked, and
		// the screen is built from that intent so its extras arrive.
		Activity more = Robolectric.setupActivity(MoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(rowId).getVisibility());
		more.findViewById(rowId).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Picks the named bank from the dictionary dialog the bank row opens. */
	static void pickBank(Activity a, String bank) throws Exception {
		// The bank dictionary loads asynchronously, so the test waits until the latest dialog
		// holds a ListView of BankBean items.
		a.findViewById(R.id.payment_type_content).performClick();
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView));
		ListView banks = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Every item is scanned and each matching name is clicked. With no match, nothing is
		// picked and the final text assertion fails.
		for (int i = 0; i < banks.getCount(); i++) {
			if (bank.equals(((BankBean) banks.getItemAtPosition(i)).getBankName())) {
				banks.performItemClick(null, i, 0);
			}
		}
		assertEquals(bank, text(a, R.id.payment_type_content));
	}

	/**
	 * Sets the spinner position, then waits once so that whatever the selection triggers has run
	 * before the next step.
	 */
	static void select(Activity a, int spinnerId, int position) throws Exception {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void personalSettingsSaveToServer() throws Exception {
		// The settings row opens the profile screen, which loads asynchronously; the test waits
		// for the saved name before typing.
		Activity a = fromMore(R.id.settting_layout, UpdateUserInfoActivity.class);
		assertTrue(TestSupport.waitFor(() -> "张经销".equals(text(a, R.id.update_user_info_et_name))));
		assertEquals("杭州市", text(a, R.id.city_name));
		type(a, R.id.update_user_info_et_name, "张新名");
		type(a, R.id.update_user_info_et_phone, "13900000011");
		type(a, R.id.update_user_info_et_idcard, "320102199001010022");
		type(a, R.id.update_user_info_et_email, "new@example.com");
		type(a, R.id.update_user_info_et_address, "南京市鼓楼区中山路2号");
		pickArea(a, R.id.province_layout, "江苏省");
		pickArea(a, R.id.city_layout, "南京市");
		// Position 4 of the user-type spinner is what the server later stores as userType "4".
		select(a, R.id.user_type_spinner, 4);
		pickBank(a, "招商银行");
		// The password link is checked before saving, because saving finishes the screen; it
		// passes the logged-in user's code.
		a.findViewById(R.id.update_user_info_text_forgotpwd).performClick();
		Intent pwd = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangePwdActivity.class.getName(), pwd.getComponent().getClassName());
		assertEquals("dealer01", pwd.getStringExtra("userCode"));

		// A successful save toasts and closes the screen; every field typed or picked above is
		// then read back from the server.
		a.findViewById(R.id.update_user_info_btn_update).performClick();
		assertTrue(toasted("保存成功"));
		assertTrue(a.isFinishing());
		JSONObject p = person("dealer01");
		assertEquals("张新名", p.getString("userName"));
		assertEquals("13900000011", p.getString("userPhone"));
		assertEquals("320102199001010022", p.getString("userIdentityCard"));
		assertEquals("new@example.com", p.getString("email"));
		assertEquals("南京市鼓楼区中山路2号", p.getString("address"));
		assertEquals("320100", p.getString("areaId"));
		assertEquals("4", p.getString("userType"));
		assertEquals("招商银行", p.getString("bankName"));
		assertEquals("the cars stay", 2, p.getJSONArray("carInfos").length());
		// the area as this screen saved it (country-province-city) comes back whole
		Activity again = fromMore(R.id.settting_layout, UpdateUserInfoActivity.class);
		assertTrue(TestSupport.waitFor(() -> "张新名".equals(text(again, R.id.update_user_info_et_name))));
		assertEquals("江苏省", text(again, R.id.province_name));
		assertEquals("南京市", text(again, R.id.city_name));
	}

	@Test
	public void completeAddressAndPaymentDetails() throws Exception {
		// Blanks dealer01's address on the server and logs in again, so the detail screen opens on
		// the changed record.
		post("registerComplete.do", "userCode", "dealer01", "address", "");
		TestSupport.loginAs("dealer01");
		Activity a = Robolectric.setupActivity(UpdateUserDetailInfoActivity.class);
		assertTrue(TestSupport.waitFor(() -> "6222000000000001".equals(text(a, R.id.update_user_info_et_bankcard))));
		assertEquals("张经销", text(a, R.id.update_user_info_et_receiver));
		assertEquals("中国工商银行", text(a, R.id.payment_type_content));
		// The card type loads at position 1; switching it to 0 changes the name label's hint, and
		// the server stores "0".
		assertEquals(1, ((Spinner) a.findViewById(R.id.card_type_spinner)).getSelectedItemPosition());
		type(a, R.id.update_user_info_et_address, "湖州市长兴县新街3号");
		pickArea(a, R.id.province_layout, "浙江省");
		pickArea(a, R.id.city_layout, "湖州市");
		select(a, R.id.card_type_spinner, 0);
		assertEquals("账户姓名", text(a, R.id.pay_name_hint));
		a.findViewById(R.id.update_user_info_btn_update).performClick();
		// The save is asynchronous, so the test waits for the screen to finish.
		assertTrue(TestSupport.waitFor(a::isFinishing));
		// The application's cached user info is updated too, not only the server's record.
		StarApplication app = (StarApplication) RuntimeEnvironment.getApplication();
		assertEquals("湖州市长兴县新街3号", app.getUserInfo().getAddress());
		assertEquals("330500", app.getUserInfo().getAreaId());
		assertEquals("0", person("dealer01").getString("cardType"));
		Activity again = Robolectric.setupActivity(UpdateUserDetailInfoActivity.class);
		assertTrue(TestSupport.waitFor(() -> "湖州市长兴县新街3号".equals(text(again, R.id.update_user_info_et_address))));
		assertEquals("湖州市", text(again, R.id.city_name));
	}

	/** Offline, or when the profile query fails, no progress dialog stays over the profile screens. */
	@Test
	public void profileScreensLeaveNoProgressDialogWhenTheQueryCannotBeAnswered() throws Exception {
		// Both profile screens query the server when they open.
		List<Class<? extends Activity>> screens = Arrays.asList(UpdateUserInfoActivity.class, UpdateUserDetailInfoActivity.class);
		// With the server stopped, the query fails: a failure toast appears and no progress dialog
		// stays.
		TestSupport.stopServer();
		for (Class<? extends Activity> screen : screens) {
			// Clears earlier toasts so that the previous screen's toast cannot satisfy this check.
			ShadowToast.reset();
			Robolectric.setupActivity(screen);
			assertTrue(toasted("网络连接失败"));
			assertFalse(DialogUtil.isShowing);
		}
		// Offline, the screens are opened again; only the absence of a dialog is checked.
		TestSupport.offline();
		for (Class<? extends Activity> screen : screens) {
			Robolectric.setupActivity(screen);
			assertFalse(DialogUtil.isShowing);
		}
	}

	/**
	 * Waits until the child list's adapter holds exactly count rows and returns the list; the test
	 * fails if it never does.
	 */
	private static ListView children(Activity um, int count) throws Exception {
		ListView list = um.findViewById(R.id.user_list);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == count));
		return list;
	}

	@Test
	public void listChildAccounts() throws Exception {
		Activity um = fromMore(R.id.child_account_layout, UserManagerActivity.class);
		ListView list = children(um, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("dealer01a", ((TextView) row.findViewById(R.id.more_account_item_tv)).getText().toString());
		assertEquals("张小一", ((TextView) row.findViewById(R.id.more_account_name_item_tv)).getText().toString());
	}

	@Test
	public void createChildAccountWhichLogsIn() throws Exception {
		Activity um = Robolectric.setupActivity(UserManagerActivity.class);
		children(um, 1);
		// The add button starts the child form for a result; the intent is read back from the
		// recorded start.
		um.findViewById(R.id.add_user_btn).performClick();
		Intent request = shadowOf(um).getNextStartedActivityForResult().intent;
		Activity c = Robolectric.buildActivity(SignUpChildActivity.class, request).setup().get();
		type(c, R.id.child_signup_et_user, "dealer01b");
		type(c, R.id.child_signup_et_name, "张小二");
		type(c, R.id.child_signup_et_pwd, "child1");
		type(c, R.id.phone_et_user, "13800000021");
		pickArea(c, R.id.province_layout, "江苏省");
		pickArea(c, R.id.city_layout, "南京市");
		c.findViewById(R.id.child_signup_btn_create).performClick();
		assertTrue(toasted("子账号添加成功"));
		// The form returns 101. Feeding that back to the manager screen makes it list 2 children;
		// the new account can then log in and has the city's area saved.
		assertEquals(101, shadowOf(c).getResultCode());
		shadowOf(um).receiveResult(request, 101, null);
		children(um, 2);
		assertTrue(logsIn("dealer01b", "child1"));
		assertEquals("320100", person("dealer01b").getString("areaId"));
	}

	@Test
	public void deleteChildAccountAndEditItsPassword() throws Exception {
		Activity um = Robolectric.setupActivity(UserManagerActivity.class);
		ListView list = children(um, 1);
		// The long-press listener is called directly for row 0 with a null view; it opens a dialog
		// with edit and delete options.
		AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
		longPress.onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_user_pwd_tv).performClick();
		Intent pwd = shadowOf(um).getNextStartedActivity();
		assertEquals(ChangePwdActivity.class.getName(), pwd.getComponent().getClassName());
		assertEquals("dealer01a", pwd.getStringExtra("userCode"));

		// Long-presses again to reopen the options for the delete path.
		longPress.onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_user_tv).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除？", shadowOf(confirm).getMessage().toString());
		// Confirming empties the list on screen and on the server, and the child's login then
		// fails.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		children(um, 0);
		assertEquals(0, post("queryChildAccounts.do", "userCode", "dealer01").getJSONArray("data").length());
		assertFalse(logsIn("dealer01a", TestSupport.PASSWORD));
	}

	/**
	 * Clicks the button and asserts the toast, using the expected text as the failure message.
	 */
	private static void press(Activity a, int buttonId, String expectedToast) throws Exception {
		a.findViewById(buttonId).performClick();
		assertTrue(expectedToast, toasted(expectedToast));
	}

	/**
	 * Each save shows the first failing check: name, phone format, email format, address, then
	 * city. The email is left blank before the address check, so an empty email passes.
	 */
	@Test
	public void profileChecks() throws Exception {
		Activity a = Robolectric.setupActivity(UpdateUserInfoActivity.class);
		assertTrue(TestSupport.waitFor(() -> "张经销".equals(text(a, R.id.update_user_info_et_name))));
		int save = R.id.update_user_info_btn_update;
		type(a, R.id.update_user_info_et_name, "");
		press(a, save, "姓名不能为空");
		type(a, R.id.update_user_info_et_name, "张新名");
		type(a, R.id.update_user_info_et_phone, "1390000");
		press(a, save, "手机号码格式不正确");
		type(a, R.id.update_user_info_et_phone, "13900000011");
		type(a, R.id.update_user_info_et_email, "new@example");
		press(a, save, "邮箱格式不正确");
		type(a, R.id.update_user_info_et_email, "");
		type(a, R.id.update_user_info_et_address, "");
		press(a, save, "收货地址不能为空");
		type(a, R.id.update_user_info_et_address, "南京市鼓楼区中山路2号");
		pickArea(a, R.id.province_layout, "江苏省");
		press(a, save, "请选择城市");
		// The screen stays open and the server still has the old name, so no failed check sent
		// anything.
		assertFalse(a.isFinishing());
		assertEquals("张经销", person("dealer01").getString("userName"));

		Activity d = Robolectric.setupActivity(UpdateUserDetailInfoActivity.class);
		// Waits for the loaded address first, so the blank typed next is not overwritten by the
		// load.
		assertTrue(TestSupport.waitFor(() -> text(d, R.id.update_user_info_et_address).length() > 0));
		type(d, R.id.update_user_info_et_address, "");
		press(d, R.id.update_user_info_btn_update, "收货地址不能为空");
	}

	@Test
	public void childFormChecks() throws Exception {
		// The checks answer in a fixed order: account, account format (4 characters is too short),
		// name, password ("pw-123" has a hyphen), phone (7 digits), province, then city.
		Activity c = Robolectric.setupActivity(SignUpChildActivity.class);
		int create = R.id.child_signup_btn_create;
		press(c, create, "账号不能为空");
		type(c, R.id.child_signup_et_user, "ab12");
		press(c, create, "账号须为6~12位英文字母或数字");
		type(c, R.id.child_signup_et_user, "dealer02");
		type(c, R.id.child_signup_et_name, "Tom");
		press(c, create, "姓名须为2~8个汉字");
		type(c, R.id.child_signup_et_name, "张小二");
		type(c, R.id.child_signup_et_pwd, "pw-123");
		press(c, create, "密码须为6~12位英文字母或数字");
		type(c, R.id.child_signup_et_pwd, "child1");
		type(c, R.id.phone_et_user, "1380000");
		press(c, create, "手机号码格式不正确");
		type(c, R.id.phone_et_user, "13800000021");
		press(c, create, "请选择省份");
		pickArea(c, R.id.province_layout, "浙江省");
		press(c, create, "请选择城市");
		pickArea(c, R.id.city_layout, "杭州市");
		// With every field valid, the remaining refusal is that dealer02 is already registered,
		// and the form stays open.
		press(c, create, "该账号已注册");
		assertFalse(c.isFinishing());
	}
}
