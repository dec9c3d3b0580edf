/*
 * Checks QQ and WeChat sign-in against the stub server, which setUp starts fresh for every test,
 * so openid bindings made in one test do not reach the next. A first sign-in with an unbound
 * openid shows a dialog offering to bind an existing account or to sign up. Binding through
 * DirectBindAccountLoginActivity, or logging in with the openid, ties it to that account, and the
 * next sign-in goes straight to HomeActivity. The WeChat path runs LoginActivity, then
 * WXEntryActivity, then a second LoginActivity that carries the auth code. Two tests check that
 * error paths clear DialogUtil's static isShowing flag.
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
import android.widget.EditText;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.DirectBindAccountLoginActivity;
import com.ixmetia.battery.tianneng.activity.HomeActivity;
import com.ixmetia.battery.tianneng.activity.LoginActivity;
import com.ixmetia.battery.tianneng.activity.SignUpActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.http.HttpHelper;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixmetia.battery.tianneng.wxapi.WXEntryActivity;

import org.json.JSONObject;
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
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issue 5: QQ (J5) and WeChat (J6) sign-in, and binding the sign-in to an account (J7). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	/** After a logout, so the saved auto login does not start by itself. */
	private static final Intent RELOGIN = new Intent().putExtra("relogin", true);

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The WeChat side builds its auth code and openid from this id, which is why the tests
		// expect wxcode-t1 and wx-t1.
		RuntimeEnvironment.getApplication().getSharedPreferences("wx_stub", 0).edit().putString("installation_id", "t1").commit();
	}

	@After
	public void tearDown() {
		// Stopping here frees the port for the next test's startServer.
		TestSupport.stopServer();
	}

	/** Waits for the bind dialog or a started screen; the dialog, or null when a screen was started. */
	private static AlertDialog bindDialogOrNext(Activity a) throws Exception {
		// waitFor gives up after 10 s without failing. The dialog is read again afterwards, so the
		// result is null both when a screen started and when nothing happened.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || bindDialog() != null);
		return bindDialog();
	}

	private static AlertDialog bindDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Matching on the title leaves other alert dialogs out. String.valueOf turns a missing
		// title into "null", so it never matches.
		return d != null && d.isShowing() && "首次登录请选择绑定方式".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	private static String boundTo(String key, String openid) throws Exception {
		// Asks the server which account the openid maps to. No data object means it is unbound,
		// and null is returned.
		JSONObject data = HttpHelper.post(BaseActivity.BASE_URL + "ThirdPartyLogin.do", HttpHelper.map(key, openid)).optJSONObject("data");
		return data == null ? null : data.getString("userCode");
	}

	@Test
	public void j5_j7_qqSignInBindsToAnAccountThenGoesStraightIn() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btnqq_login).performClick();
		AlertDialog dialog = bindDialogOrNext(login);
		// Item 0 binds an existing account and item 1 opens sign-up.
		assertEquals("注册新账号", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(0);
		Intent bind = shadowOf(login).getNextStartedActivity();
		assertEquals(DirectBindAccountLoginActivity.class.getName(), bind.getComponent().getClassName());
		// The openid is kept to ask the server afterwards whether the bind took.
		String openid = bind.getStringExtra("qqopenid");

		Activity direct = Robolectric.buildActivity(DirectBindAccountLoginActivity.class, bind).setup().get();
		((EditText) direct.findViewById(R.id.login_et_userdirect)).setText("dealer01");
		((EditText) direct.findViewById(R.id.login_et_pwddirect)).setText(TestSupport.PASSWORD);
		// Logging in on the bind screen ties the QQ openid to that account on the server.
		direct.findViewById(R.id.login_btn_logindirect).performClick();
		TestSupport.waitFor(() -> shadowOf(direct).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(direct).getNextStartedActivity().getComponent().getClassName());
		assertEquals("dealer01", boundTo("qqopenid", openid));

		// RELOGIN keeps the saved auto login from firing, so only the QQ tap can log in. Being
		// bound now, it skips the dialog and fills in the saved password.
		Activity again = Robolectric.buildActivity(LoginActivity.class, RELOGIN).setup().get();
		again.findViewById(R.id.login_btnqq_login).performClick();
		assertNull("no bind dialog the second time", bindDialogOrNext(again));
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TestSupport.PASSWORD, ((EditText) again.findViewById(R.id.login_et_pwd)).getText().toString());
		// Shows the profile of the bound account was loaded into StarApplication.
		assertEquals("张经销", ((StarApplication) RuntimeEnvironment.getApplication()).getUserInfo().getUserName());
	}

	/** The WeChat icon up to the LoginActivity that WXEntryActivity starts with the auth code. */
	private static ActivityController<LoginActivity> weChat() {
		Activity login = Robolectric.buildActivity(LoginActivity.class, RELOGIN).setup().get();
		login.findViewById(R.id.login_btnwx_login).performClick();
		// The WeChat icon starts WXEntryActivity. The intent that WXEntryActivity starts returns
		// the auth code to LoginActivity.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		Intent withCode = shadowOf(entry).getNextStartedActivity();
		assertEquals("wxcode-t1", withCode.getStringExtra("code"));
		// A LoginActivity built from that intent exchanges the code as it is created.
		return Robolectric.buildActivity(LoginActivity.class, withCode).setup();
	}

	@Test
	public void j6_j7_weChatSignInNotBoundOffersSignUpThenBoundGoesIn() throws Exception {
		ActivityController<LoginActivity> first = weChat();
		AlertDialog dialog = bindDialogOrNext(first.get());
		// Item 1 offers sign-up, which receives the WeChat openid.
		shadowOf(dialog).clickOnItem(1);
		Intent signUp = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
		assertEquals("wx-t1", signUp.getStringExtra("wxopenid"));
		// Resuming must not exchange the same code again, which would open the progress dialog a
		// second time.
		first.pause().resume();
		assertFalse("the code is exchanged once", DialogUtil.isShowing);

		HttpHelper.post(BaseActivity.BASE_URL + "login.do",
				HttpHelper.map("userCode", "plant01", "userPwd", TestSupport.PASSWORD_MD5, "wxopenid", "wx-t1"));
		ActivityController<LoginActivity> second = weChat();
		assertNull(bindDialogOrNext(second.get()));
		assertEquals(HomeActivity.class.getName(), shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
		// The user field is filled with the bound account.
		assertEquals("plant01", ((EditText) second.get().findViewById(R.id.login_et_user)).getText().toString());
	}

	/** A QQ sign-in that comes back with an error closes the progress dialog its activity result opened. */
	@Test
	public void qqSignInErrorClosesTheProgressDialog() {
		Activity login = Robolectric.buildActivity(LoginActivity.class, RELOGIN).setup().get();
		// Calls onActivityResult with the request code the screen treats as a QQ result, which
		// opens the progress dialog.
		ReflectionHelpers.callInstanceMethod(login, "onActivityResult", ClassParameter.from(int.class, 11101),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
		assertTrue(DialogUtil.isShowing);
		// The listener the screen hands to the QQ SDK. Calling onError on it stands in for a
		// failed sign-in.
		IUiListener listener = ReflectionHelpers.getField(login, "loginListener");
		listener.onError(new UiError());
		assertFalse(DialogUtil.isShowing);
	}

	@Test
	public void badWeChatCodeShowsTheFailureAndLogsNoOneIn() throws Exception {
		// The server rejects the code "bogus". The screen shows its message, closes the progress
		// dialog and starts no screen.
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("code", "bogus")).setup().get();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("微信授权失败：invalid code", ShadowToast.getTextOfLatestToast());
		assertFalse(DialogUtil.isShowing);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
