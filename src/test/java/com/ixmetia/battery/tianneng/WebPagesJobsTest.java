/*
 * Checks the screens that show web pages: the URL each WebView loads or posts to, and the content
 * the stub server serves there when asked the same way. The PostingWebView shadow, installed by
 * the class's Config, captures posted logins; post and get replay requests against the server;
 * visit builds up a WebView's history. For each screen, the back and volume keys are checked to
 * see whether the screen finishes, steps back a page or forwards to the home screen's main tab.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.HomeActivity;
import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.MallWebActivity;
import com.ixmetia.battery.tianneng.activity.MoreActivity;
import com.ixmetia.battery.tianneng.activity.MyOrderActivity;
import com.ixmetia.battery.tianneng.activity.SignUpActivity;
import com.ixmetia.battery.tianneng.activity.WebInfoDisplayActivity;
import com.ixmetia.battery.tianneng.adapter.MainAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J52 mall, J53 orders, J55 guide, J56 products, J57 registration agreement: the URL each WebView gets, and what the stub server serves there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesJobsTest.PostingWebView.class)
public class WebPagesJobsTest {
	/**
	 * The form body the mall pages post to log in; the password is TestSupport's MD5 value, not
	 * plain text.
	 */
	private static final String LOGIN = "userCode=dealer01&userPwd=" + TestSupport.PASSWORD_MD5;
	/**
	 * The same login sent as a URL query, used to probe the server's login checks.
	 */
	private static final String PAGE_LOGIN = BaseActivity.SAL_URL + "appnt/mobilelogin?" + LOGIN;

	/** Keeps what a page posts, which Robolectric's WebView shadow drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static fields, so they hold the last post from any WebView until the next post
		 * overwrites them.
		 */
		static String url;
		static String body;

		/**
		 * Replaces the shadow's postUrl and keeps the posted data as UTF-8 text.
		 */
		@Implementation
		protected void postUrl(String postUrl, byte[] postData) {
			url = postUrl;
			body = new String(postData, StandardCharsets.UTF_8);
		}
	}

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
	public void mallTabLogsInByPostAndBackReturnsToMainTab() throws Exception {
		MallWebActivity mall = Robolectric.buildActivity(MallWebActivity.class).setup().get();
		WebView web = (WebView) mall.findViewById(R.id.mallweb_info);
		// No URL was loaded, so the credentials travelled only in the post body.
		assertNull("no password in a URL", shadowOf(web).getLastLoadedUrl());
		assertEquals(BaseActivity.SAL_URL + "appnt/mobilelogin", PostingWebView.url);
		assertEquals(LOGIN, PostingWebView.body);
		// Replaying the captured post against the stub server returns the logged-in page.
		assertTrue(post(PostingWebView.url, PostingWebView.body).contains("欢迎您，张经销"));

		mall.findViewById(R.id.mallback_btn).performClick();
		assertForwardedToMainTab(mall);
		// On the first page, the back key does the same as the back button.
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertForwardedToMainTab(mall);
		// On the front page the back key goes to the main tab, not back in the web history.
		visit(web, "appnt/front");
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertForwardedToMainTab(mall);
		// The back key left the web history alone, so the front page is still shown.
		assertEquals(BaseActivity.SAL_URL + "appnt/front", web.getUrl());
		// on an inner page one press (key down, then up) goes back one page
		visit(web, "appnt/app_readorder");
		visit(web, "appnt/app_queryintegrals");
		// Both the down and the up events are sent, as a real press would send them.
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(BaseActivity.SAL_URL + "appnt/app_readorder", web.getUrl());
		// Going back one page starts no activity.
		assertNull(shadowOf(mall).getNextStartedActivity());
	}

	@Test
	public void moreOpensMyOrdersPage() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.myorder).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get();
		WebView web = (WebView) orders.findViewById(R.id.myorder_info);
		assertNull("no password in a URL", shadowOf(web).getLastLoadedUrl());
		// The orders page also logs in by post, straight to its own path.
		assertEquals(BaseActivity.SAL_URL + "appnt/app_readorder", PostingWebView.url);
		assertEquals(LOGIN, PostingWebView.body);
		String page = post(PostingWebView.url, PostingWebView.body);
		// The reply lists dealer01's orders.
		assertTrue(page.contains("O1001") && page.contains("48V20Ah锂电池") && page.contains("O1002"));

		// a volume key leaves the page open; back steps back through the pages before it closes the screen
		visit(web, "appnt/front");
		visit(web, "appnt/app_queryintegrals");
		// A volume key is not handled as back.
		orders.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(orders.isFinishing());
		orders.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back returns to the previous page; the second finds no earlier page and closes
		// the screen.
		assertEquals(BaseActivity.SAL_URL + "appnt/front", web.getUrl());
		assertFalse(orders.isFinishing());
		orders.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(orders.isFinishing());
	}

	@Test
	public void mainPageTilesOpenGuideAndProducts() throws Exception {
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		// Each tile opens WebInfoDisplayActivity with a title and a URL on the stub server.
		assertWebPage(main, "新手指南", "使用指南", "http://127.0.0.1:8090/help/index.html", "售后检测");
		assertWebPage(main, "产品介绍", "产品介绍", "http://127.0.0.1:8090/getProducts", "60V20Ah锂电池");
	}

	@Test
	public void signUpAgreementLinkOpensTheRegistrationAgreement() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		signUp.findViewById(R.id.agreement_info).performClick();
		WebInfoDisplayActivity page = Robolectric.buildActivity(WebInfoDisplayActivity.class, shadowOf(signUp).getNextStartedActivity())
				.setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web_info)).getLastLoadedUrl();
		// The agreement page is loaded by plain URL, with no login.
		assertEquals("http://127.0.0.1:8090/help/register_info.html", url);
		assertTrue(get(url).contains("注册协议"));
	}

	/** The mall pages log in by URL: a wrong MD5 password or an inactive account gets the login-failed page. */
	@Test
	public void pagesCheckTheLoginOnTheServer() throws Exception {
		String failed = "账号或密码错误";
		// A plain password where the hash belongs, a password of x, and an account that is not
		// active each get the login-failed page.
		assertTrue(get(PAGE_LOGIN.replace(TestSupport.PASSWORD_MD5, "123456")).contains(failed));
		assertTrue(get(BaseActivity.SAL_URL + "appnt/app_readorder?userCode=dealer01&userPwd=x").contains(failed));
		assertTrue(get(PAGE_LOGIN.replace("dealer01", "newbie01")).contains(failed));
		// A valid login for dealer02 gets that dealer's page, without dealer01's order O1001.
		String other = get(BaseActivity.SAL_URL + "appnt/app_readorder?userCode=dealer02&userPwd=" + TestSupport.PASSWORD_MD5);
		assertTrue(other.contains("王经销") && !other.contains("O1001"));
	}

	private static void assertForwardedToMainTab(Activity from) {
		// Leaving the mall means starting HomeActivity with forward2Maintan set to the string
		// "true".
		Intent home = shadowOf(from).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("true", home.getStringExtra("forward2Maintan"));
	}

	private static void assertWebPage(MainPageActivity main, String tile, String title, String url, String content)
			throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		MainAdapter adapter = (MainAdapter) grid.getAdapter();
		int position = 0;
		while (!tile.equals(adapter.getMainItems().get(position).getItemName())) position++;
		grid.performItemClick(null, position, position);
		Intent next = shadowOf(main).getNextStartedActivity();
		WebInfoDisplayActivity page = Robolectric.buildActivity(WebInfoDisplayActivity.class, next).setup().get();
		assertEquals(title, ((TextView) page.findViewById(R.id.select_area)).getText().toString());
		// The content is fetched separately, since the shadow WebView does not fetch pages.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_info)).getLastLoadedUrl());
		assertTrue(get(url).contains(content));
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse("a volume key leaves the page open", page.isFinishing());
	}

	/** The user follows a link to that page of the mall. */
	private static void visit(WebView web, String page) {
		// The load sets the current URL and the pushed entry adds the page to the shadow's
		// history, so the back key has pages to step through.
		web.loadUrl(BaseActivity.SAL_URL + page);
		shadowOf(web).pushEntryToHistory(BaseActivity.SAL_URL + page);
	}

	static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes this a POST that sends the body as its data.
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// Reads the whole reply and decodes it as UTF-8; try-with-resources closes the stream
		// either way.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String get(String url) throws Exception {
		// A plain GET, with the reply read in full as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
