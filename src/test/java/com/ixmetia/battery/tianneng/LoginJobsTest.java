/*
 * Drives the login screen under Robolectric against the stub server and checks four login jobs.
 * The first is a plain login that ends on Home with messages, profile, function codes and password
 * stored. The second picks saved accounts from the drop-down. The third is auto login that lasts
 * until logout. The fourth is refusals that toast a message and store no account. Every test
 * starts the server in setUp and stops it in tearDown. Most tests go through the static login
 * helper: it builds a fresh LoginActivity, fills the form, and waits until a next screen is
 * started or a toast other than the success one appears.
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
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmetia.battery.tianneng.activity.HomeActivity;
import com.ixmetia.battery.tianneng.activity.LoginActivity;
import com.ixmetia.battery.tianneng.activity.MoreActivity;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.db.UserAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Issue 3: logging in (J2), saved accounts (J3), auto login (J4) and logging out (J13). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * The application Robolectric created for this test, cast to the app's own class so the user
	 * info, function codes and preferences the login fills in can be read back.
	 */
	private final StarApplication app = (StarApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test needs the stub server up before any activity sends a request; tearDown stops
		// it again.
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Types code and password, ticks auto login if asked, taps login; the activity it starts next, if any. */
	static Intent login(Intent start, String code, String pwd, boolean auto) throws Exception {
		// Toasts and dialogs are cleared first, so the wait below and the callers' toast checks
		// see only what this call produces and not what an earlier login in the same test left
		// behind.
		ShadowToast.reset();
		ShadowDialog.reset();
		// A new LoginActivity is built on each call; start may carry extras such as relogin from
		// the More screen.
		Activity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		// A null code types nothing and taps nothing, which lets a caller see whether the screen
		// logs in by itself.
		if (code != null) {
			((EditText) login.findViewById(R.id.login_et_user)).setText(code);
			((EditText) login.findViewById(R.id.login_et_pwd)).setText(pwd);
			((CheckBox) login.findViewById(R.id.auto_login_checkbox)).setChecked(auto);
			login.findViewById(R.id.login_btn_login).performClick();
		}
		// Since && binds tighter than ||, the wait ends when a screen is started or when a toast
		// is shown that is not the success toast. With no typed code and no dialog nothing is in
		// flight, so there is no wait at all and the result is whatever setup itself started, or
		// null.
		if (code != null || ShadowDialog.getLatestDialog() != null) {// auto login shows the progress dialog at once
			// a refusal ends in a toast; a success toasts "登录成功" first and opens Home once profile and codes are in
			TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
					&& !"登录成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		// getNextStartedActivity also takes the intent off the shadow's queue; null means no
		// screen was opened, which the refusal and post-logout checks rely on.
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Auto login is off here; after Home opens, the server's data for dealer01 is checked in the
	 * local database, the application object and the preferences.
	 */
	@Test
	public void j2_loginLoadsMessagesProfileAndFunctionCodesThenOpensHome() throws Exception {
		Intent next = login(new Intent(), "dealer01", TestSupport.PASSWORD, false);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The login stored four messages for dealer01 in the local account database.
		assertEquals(4, new UserAccountManager(app).queryAllMessage("dealer01").size());
		assertEquals("张经销", app.getUserInfo().getUserName());
		assertEquals("电池回收", app.getFunctionCode().get("7000"));
		// The preferences file named tianneng keeps the password's MD5 digest under userpwd, not
		// the password itself.
		assertEquals(TestSupport.PASSWORD_MD5, app.getSharedPreferences("tianneng", 0).getString("userpwd", null));
		assertEquals("remembered by default", TestSupport.PASSWORD, new UserAccountManager(app).getAccount("dealer01").get("user_pwd"));
	}

	@Test
	public void j3_savedAccountRowFillsCodePasswordAndBoxes() throws Exception {
		UserAccountManager accounts = new UserAccountManager(app);
		// dealer01 is seeded with both flag strings true and plant01 with both false; plant01
		// still has a password stored.
		accounts.insertAccount("dealer01", "123456", "true", "true", "", "");
		accounts.insertAccount("plant01", "654321", "false", "false", "", "");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		CheckBox remember = login.findViewById(R.id.login_checkbox_pwd);
		CheckBox auto = login.findViewById(R.id.auto_login_checkbox);
		EditText pwd = login.findViewById(R.id.login_et_pwd);
		// Row 1 is picked first and row 0 last, so the fields end up holding row 0's account. The
		// drop-down is opened again on each pass and its popup is read afresh each time.
		for (int row = 1; row >= 0; row--) {
			login.findViewById(R.id.login_iv_more_account).performClick();
			ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_account_list);
			assertEquals(2, list.getCount());
			list.performItemClick(null, row, row);
		}
		assertEquals("dealer01", ((EditText) login.findViewById(R.id.login_et_user)).getText().toString());
		assertEquals("123456", pwd.getText().toString());
		assertTrue(remember.isChecked() && auto.isChecked());
		login.findViewById(R.id.login_iv_more_account).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_account_list))
				.performItemClick(null, 1, 1);
		// Picking plant01, saved with its flags false, leaves the password field empty even though
		// a password was stored for it.
		assertEquals("", pwd.getText().toString());
		assertFalse(remember.isChecked() || auto.isChecked());
		// a login from this screen, which stays under Home, adds its account to the drop-down
		((EditText) login.findViewById(R.id.login_et_user)).setText("dealer02");
		pwd.setText(TestSupport.PASSWORD);
		login.findViewById(R.id.login_btn_login).performClick();
		// Success is expected, so the wait is for the started screen rather than for a toast.
		assertTrue(TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		login.findViewById(R.id.login_iv_more_account).performClick();
		// Three rows now: the two seeded accounts plus dealer02.
		assertEquals(3, ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_account_list)).getCount());
		assertEquals("not remembered, so no password is kept", "", accounts.getAccount("dealer02").get("user_pwd"));
	}

	@Test
	public void j4_j13_autoLoginUntilLogout() throws Exception {
		// With auto login ticked, the stored account is marked for auto login, so the next start
		// of LoginActivity logs in with no typing.
		assertEquals(HomeActivity.class.getName(), login(new Intent(), "dealer01", TestSupport.PASSWORD, true).getComponent().getClassName());
		// The null code makes the helper type nothing; it still waits, because auto login shows
		// its progress dialog.
		Intent next = login(new Intent(), null, null, false);
		assertEquals("the next start logs in by itself", HomeActivity.class.getName(), next.getComponent().getClassName());

		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The exit row opens a confirm dialog, and in this app its negative button is the one that
		// goes on to log out.
		more.findViewById(R.id.exit_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出天能锂电吗？", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted before the push state and the
		// account flag are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JPushInterface.isPushStopped(app));
		// Logout turns the stored auto_login flag into the string false, which is why neither
		// start below opens Home.
		assertEquals("false", new UserAccountManager(app).getAccount("dealer01").get("auto_login"));
		Intent relogin = shadowOf(more).getNextStartedActivity();
		// The More screen finishes itself and restarts the login screen with relogin set to true.
		assertTrue(relogin.getBooleanExtra("relogin", false) && more.isFinishing());
		assertNull(login(relogin, null, null, false));
		assertNull("nor does the next start", login(new Intent(), null, null, false));
	}

	@Test
	public void loginRefusalsShowTheServersMessageOrTheHintAndSendNothing() throws Exception {
		// The wrong password is toasted with the server's own message. Empty code or empty
		// password are stopped with a hint toast instead.
		assertNull(login(new Intent(), "dealer01", "wrong", false));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(login(new Intent(), "", "123456", false));
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(login(new Intent(), "dealer01", "", false));
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// None of the refused logins saved an account in the local table.
		assertTrue(new UserAccountManager(app).queryAccount().isEmpty());
	}
}
