/*
 * Exercises sign-up, account activation, password recovery and change, and the input validators,
 * running the activities under Robolectric against the TestSupport server and checking the
 * server's state by posting to it directly. post builds requests with HttpHelper, and logsIn
 * passes the password through BaseActivity.getMd5Value before posting it. pickArea drives the
 * country, province and city pickers by building AreaListActivity from the recorded request and
 * handing its result back. register uses it to complete the form and create an account. Tests wait
 * on toasts and visibility changes because the server calls finish asynchronously.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.AreaListActivity;
import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.ChangePwdActivity;
import com.ixmetia.battery.tianneng.activity.FindPwdTypeActivity;
import com.ixmetia.battery.tianneng.activity.ForgotPwdActivity;
import com.ixmetia.battery.tianneng.activity.HomeActivity;
import com.ixmetia.battery.tianneng.activity.LoginActivity;
import com.ixmetia.battery.tianneng.activity.SignUpActivity;
import com.ixmetia.battery.tianneng.activity.ValidateAccountActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.util.ConstantUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J8-J12: register, activate from the notification, recover, call service, change a password; then the validators,
 * the sign-up form's messages and the area tree as the pickers walk it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	static JSONObject post(String endpoint, String... params) throws Exception {
		return HttpHelper.post(BaseActivity.BASE_URL + endpoint, HttpHelper.map(params));
	}

	static boolean logsIn(String code, String pwd) throws Exception {
		// A BaseActivity is constructed directly, outside any activity lifecycle, only to call
		// getMd5Value on the password.
		return post("login.do", "userCode", code, "userPwd", new BaseActivity().getMd5Value(pwd)).getBoolean("success");
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean toasted(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text would satisfy
		// the wait at once.
		return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps an area row, picks the named entry in AreaListActivity and hands its result back; returns the names shown. */
	static List<String> pickArea(Activity a, int layoutId, String name) throws Exception {
		ShadowActivity sa = shadowOf(a);
		// Up to 100 tries 50 ms apart: the row starts no picker until the area tree has come from
		// the server, and a child list holds the wanted name only once the parent's pick has been
		// applied.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			a.findViewById(layoutId).performClick();
			TestSupport.waitFor(() -> true);
			ShadowActivity.IntentForResult request = sa.getNextStartedActivityForResult();
			if (request == null) continue; // the area tree has not arrived yet
			// startActivityForResult is also recorded as a plain started activity; removing that
			// copy keeps later getNextStartedActivity checks, such as the one for HomeActivity,
			// from seeing this picker.
			sa.getNextStartedActivity();
			Activity list = Robolectric.buildActivity(AreaListActivity.class, request.intent).setup().get();
			ListView lv = list.findViewById(R.id.area_listview);
			List<String> names = new ArrayList<String>();
			for (int k = 0; k < lv.getCount(); k++) names.add((String) lv.getItemAtPosition(k));
			// The name is not among the entries yet, so the row is tapped again on the next try.
			if (!names.contains(name)) continue;
			lv.performItemClick(null, names.indexOf(name), 0);
			ShadowActivity sl = shadowOf(list);
			// 110 is the result code the picker sets once an entry is clicked; the sign-up screen
			// gets it back together with the picker's result intent.
			assertEquals(110, sl.getResultCode());
			sa.receiveResult(request.intent, 110, sl.getResultIntent());
			return names;
		}
		// Reached only when all 100 tries pass without the name showing.
		throw new AssertionError("no " + name);
	}

	/** Fills the form and presses "create"; returns once the activation code is shown. */
	static void register(Activity a, String code, String pwd) throws Exception {
		type(a, R.id.signup_et_user, code);
		type(a, R.id.signup_et_name, "钱新人");
		type(a, R.id.signup_et_phone, "13800000009");
		type(a, R.id.signup_et_pwd, pwd);
		pickArea(a, R.id.province_layout, "浙江省");
		// The city is picked after the province, because the city list comes from the chosen
		// province.
		pickArea(a, R.id.city_layout, "杭州市");
		a.findViewById(R.id.signup_btn_create).performClick();
		// A six-character activation code on screen marks a successful registration.
		assertTrue(TestSupport.waitFor(() -> text(a, R.id.signup_active_code).length() == 6));
	}

	@Test
	public void registerBoundToQqThenActivateLogsInAndGoesHome() throws Exception {
		Intent start = new Intent().putExtra("qqopenid", "qq-new-1");
		Activity a = Robolectric.buildActivity(SignUpActivity.class, start).setup().get();
		// The qqopenid extra puts the screen into its account-binding title.
		assertEquals("注册登录绑定账号", text(a, R.id.regtitle));
		type(a, R.id.signup_et_user, "dealer01");
		// The validate button checks the account name with the server before the form is sent.
		a.findViewById(R.id.user_name_validate_btn).performClick();
		assertTrue(toasted("当前帐号已注册"));
		type(a, R.id.signup_et_user, "qian2025");
		a.findViewById(R.id.user_name_validate_btn).performClick();
		assertTrue(toasted("当前帐号可用"));

		register(a, "qian2025", "abc123");
		JSONObject person = post("queryperson.do", "userCode", "qian2025").getJSONObject("data");
		// The account stores the picked city's id.
		assertEquals("330100", person.getString("areaId"));
		// Registration alone leaves the account inactive, so logging in fails.
		assertFalse("not active yet", logsIn("qian2025", "abc123"));
		a.findViewById(R.id.signup_active_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Activating from the form goes straight to HomeActivity and finishes the sign-up screen.
		assertTrue(a.isFinishing());
		StarApplication app = (StarApplication) RuntimeEnvironment.getApplication();
		assertEquals("qian2025", app.getUserInfo().getUserCode());
		// The new user is logged in inside the application, with function code 2000 granted.
		assertTrue(app.getFunctionCode().containsKey("2000"));
		assertTrue(logsIn("qian2025", "abc123"));
		// The QQ openid passed at start is now bound to the new account.
		JSONObject third = post("ThirdPartyLogin.do", "qqopenid", "qq-new-1").getJSONObject("data");
		assertEquals("qian2025", third.getString("userCode"));
	}

	@Test
	public void notificationOpensValidateScreenWhichActivates() throws Exception {
		register(Robolectric.setupActivity(SignUpActivity.class), "zhou2025", "abc123");// an earlier registration in this run
		Activity a = Robolectric.setupActivity(SignUpActivity.class);
		register(a, "sun2025", "abc123");
		String code = text(a, R.id.signup_active_code);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the activation notice; its content intent opens
		// ValidateAccountActivity with the account filled in.
		Notification n = shadowOf(nm).getNotification(1);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ValidateAccountActivity.class.getName(), open.getComponent().getClassName());

		Activity v = Robolectric.buildActivity(ValidateAccountActivity.class, open).setup().get();
		assertEquals("sun2025", text(v, R.id.validate_et_user));
		// A wrong code that surely differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(v, R.id.validate_et_code, "000000".equals(code) ? "111111" : "000000");
		v.findViewById(R.id.validate_btn).performClick();
		assertTrue(toasted("验证失败"));
		type(v, R.id.validate_et_code, code);
		v.findViewById(R.id.validate_btn).performClick();
		assertTrue(toasted("验证成功"));
		assertEquals(LoginActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logsIn("sun2025", "abc123"));
	}

	@Test
	public void recoverPasswordInThreeSteps() throws Exception {
		Activity f = Robolectric.setupActivity(FindPwdTypeActivity.class);
		f.findViewById(R.id.find_by_info).performClick();
		Activity a = Robolectric.buildActivity(ForgotPwdActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		type(a, R.id.forgotpwd_et_user, "dealer01");
		type(a, R.id.forgotpwd_et_name, "张经销");
		// A phone number that does not match dealer01 makes the first step fail.
		type(a, R.id.forgotpwd_et_phone, "13800000002");
		a.findViewById(R.id.forgotpwd_btn_next).performClick();
		assertTrue(toasted("姓名或手机号与账号不符"));
		type(a, R.id.forgotpwd_et_phone, "13800000001");
		a.findViewById(R.id.forgotpwd_btn_next).performClick();
		assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.second_tap_layout).getVisibility() == View.VISIBLE));
		type(a, R.id.forgotpwd_et_new_pwd, "new789");
		type(a, R.id.forgotpwd_et_new_pwd_repeat, "new789");
		a.findViewById(R.id.forgotpwd_btn_second_next).performClick();
		// Each accepted step shows the next step's layout.
		assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.third_tap_layout).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.forgotpwd_btn_third_next).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logsIn("dealer01", "new789"));
		// After the reset the old TestSupport.PASSWORD no longer works.
		assertFalse(logsIn("dealer01", TestSupport.PASSWORD));
	}

	@Test
	public void secondRowCallsCustomerService() {
		Activity f = Robolectric.setupActivity(FindPwdTypeActivity.class);
		f.findViewById(R.id.find_by_person).performClick();
		Intent call = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The second row places an ACTION_CALL to the service number from the app's resources.
		assertEquals("tel:" + f.getString(R.string.service_phone), call.getDataString());
	}

	@Test
	public void changePasswordForTheGivenUser() throws Exception {
		Intent start = new Intent().putExtra("userCode", "plant01");
		Activity a = Robolectric.buildActivity(ChangePwdActivity.class, start).setup().get();
		assertEquals("plant01", text(a, R.id.change_pwd_et_user));
		type(a, R.id.change_pwd_et_pwd, "pw2025");
		type(a, R.id.change_pwd_et_pwd_repeat, "pw2026");
		a.findViewById(R.id.change_pwd_btn).performClick();
		// Read without waiting: a mismatched repeat is rejected on the phone, before any server
		// call.
		assertEquals(a.getString(R.string.user_pwd_repeat_null), ShadowToast.getTextOfLatestToast());
		type(a, R.id.change_pwd_et_pwd_repeat, "pw2025");
		a.findViewById(R.id.change_pwd_btn).performClick();
		// The second layout appears once the server has accepted the change.
		assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.change_second_tap_layout).getVisibility() == View.VISIBLE));
		assertTrue(logsIn("plant01", "pw2025"));
	}

	@Test
	public void validators() {
		assertTrue(ConstantUtil.isCharOrNum("Dealer01"));
		assertFalse(ConstantUtil.isCharOrNum("dealer_01"));
		assertTrue(ConstantUtil.ChineseNameValidate("张三"));
		// Eight characters pass; the ten-character name below fails.
		assertTrue(ConstantUtil.ChineseNameValidate("欧阳八个字的名字"));
		assertFalse(ConstantUtil.ChineseNameValidate("九个字的名字太长了吧"));
		assertFalse(ConstantUtil.ChineseNameValidate("Tom"));
		assertTrue(ConstantUtil.isMobileNO("13800000001"));
		// A mobile number starting with 12 fails.
		assertFalse(ConstantUtil.isMobileNO("12800000001"));
		assertTrue(ConstantUtil.isEmail("dealer01@example.com"));
		// An address without a top-level domain fails.
		assertFalse(ConstantUtil.isEmail("dealer01@example"));
	}

	private static void create(Activity a, String expectedToast) throws Exception {
		a.findViewById(R.id.signup_btn_create).performClick();
		// The expected text is passed as the message, so a failure names the toast that never
		// came.
		assertTrue(expectedToast, toasted(expectedToast));
	}

	@Test
	public void signUpFormMessages() throws Exception {
		// Each create stops at the first field that fails, so filling the fields in order brings
		// up each message in turn.
		Activity a = Robolectric.setupActivity(SignUpActivity.class);
		create(a, "账号不能为空");
		type(a, R.id.signup_et_user, "ab1");
		create(a, "账号须为6~12位英文字母或数字");
		type(a, R.id.signup_et_user, "dealer01");
		create(a, "姓名不能为空");
		type(a, R.id.signup_et_name, "Tom");
		create(a, "姓名须为2~8个汉字");
		type(a, R.id.signup_et_name, "钱新人");
		type(a, R.id.signup_et_pwd, "abc-123");
		create(a, "密码须为6~12位英文字母或数字");
		type(a, R.id.signup_et_pwd, "abc123");
		type(a, R.id.signup_et_phone, "1380000");
		create(a, "手机号码格式不正确");
		type(a, R.id.signup_et_phone, "13800000009");
		create(a, "请选择省份");
		pickArea(a, R.id.province_layout, "浙江省");
		create(a, "请选择城市");
		pickArea(a, R.id.city_layout, "湖州市");
		// With every field valid, the server's duplicate check on dealer01 is reached last.
		create(a, "该账号已注册");
	}

	@Test
	public void areaTreeAsThePickersWalkIt() throws Exception {
		Activity a = Robolectric.setupActivity(SignUpActivity.class);
		// The country list holds a single entry.
		assertEquals(Arrays.asList("中国"), pickArea(a, R.id.country_layout, "中国"));
		assertEquals(Arrays.asList("浙江省", "江苏省", "上海市"), pickArea(a, R.id.province_layout, "江苏省"));
		assertEquals(Arrays.asList("南京市", "无锡市"), pickArea(a, R.id.city_layout, "无锡市"));
		assertEquals("无锡市", text(a, R.id.city_name));
		pickArea(a, R.id.province_layout, "上海市");
		// Picking another province clears the city and brings back the placeholder label.
		assertEquals("城市", text(a, R.id.city_name));
		a.findViewById(R.id.city_layout).performClick();
		// A province without cities opens no picker and gives a toast instead.
		assertEquals("暂无市级区域", ShadowToast.getTextOfLatestToast());
		// a province without cities needs none: the account gets the province's id
		type(a, R.id.signup_et_user, "zhou2025");
		type(a, R.id.signup_et_name, "周新人");
		type(a, R.id.signup_et_phone, "13800000008");
		type(a, R.id.signup_et_pwd, "abc123");
		a.findViewById(R.id.signup_btn_create).performClick();
		assertTrue(TestSupport.waitFor(() -> text(a, R.id.signup_active_code).length() == 6));
		// Where there is no city, the account stores the province's id.
		assertEquals("310000", post("queryperson.do", "userCode", "zhou2025").getJSONObject("data").getString("areaId"));
	}
}
