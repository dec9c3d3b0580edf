/*
 * Starts the splash screen under Robolectric and checks that its background is set. It then waits
 * for the screen the splash opens and checks that it is LoginActivity. Finally it builds that
 * screen from the same intent and prints each visible text or hint in view-tree order.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.activity.LoginActivity;
import com.ixmetia.battery.tianneng.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher as the README's start command runs it: the splash, then the screen it reaches, printed. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashLeadsToLoginScreen() throws Exception {
		Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertNotNull(welcome.findViewById(R.id.welcome_bg).getBackground());
		Intent next = null;
		// Polls up to 50 times at 100 ms, so the test waits about five seconds for the splash to
		// start the next screen before failing.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("the splash starts the next screen", next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent gives LoginActivity the same extras the splash sent.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		StringBuilder screen = new StringBuilder("Screen reached: " + login.getClass().getSimpleName() + "\n");
		printTexts(login.getWindow().getDecorView(), screen);
		System.out.println(screen);
	}

	private static void printTexts(View view, StringBuilder out) {
		// Returning on any view that is not VISIBLE also skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field shows its hint instead, so input boxes still print their prompts.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) out.append("  ").append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), out);
		}
	}
}
