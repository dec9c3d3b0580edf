/*
 * Full-screen splash screen that decodes a raw drawable into a bitmap for its background, then
 * schedules a one-shot Timer task that after 1000 ms starts LoginActivity with a zoom transition
 * and finishes itself. onDestroy cancels the timer, so leaving early stops the jump. It asks Umeng
 * analytics to update its online config on create and reports resume and pause.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixmetia.battery.tianneng.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 系统欢迎页面
 * 
 * App启动时显示欢迎页面1s,之后跳到登录页面。
 */
public class WelcomeActivity extends Activity {

	/** 背景 */
	private ImageView bgImageView;
	private final String PREFERENCE_NAME = "QzAppInfo";
	/** 定时器 */
	private Timer timer = new Timer();
	// 用于判断是否首次登录
	private boolean isFirstLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before content is set, so both calls come before
		// setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MobclickAgent.updateOnlineConfig(this);
		// 设置背景图片
		bgImageView = (ImageView) findViewById(R.id.welcome_bg);
		// Decoded by hand from the raw stream at full size, with inJustDecodeBounds false; the
		// stream is then closed, and a close failure is only logged.
		InputStream is = this.getResources().openRawResource(R.drawable.welcome);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		@SuppressWarnings("deprecation")
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bgImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		// 快速启动1s
		start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	/**
	 * 快速启动1s
	 */
	private void start() {
		// The task runs on the Timer's own background thread, and goMainActivity is called from
		// there.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				goMainActivity();
			}
		}, 1000);
	}

	/**
	 * 跳转到登录页面
	 */
	private void goMainActivity() {
		goToActivity(WelcomeActivity.this, LoginActivity.class, true, "in");
	}

	/**
	 * 跳转
	 * 
	 * @param context
	 * @param cls
	 * @param closeActivity
	 * @param setGo
	 *            in,out
	 */
	private void goToActivity(Context context, Class<?> cls, boolean closeActivity, String setGo) {
		// Starts the target, applies the transition right after startActivity, which
		// overridePendingTransition must follow to take effect, then finishes if asked so back
		// does not return here.
		Intent intent = new Intent(context, cls);
		this.startActivity(intent);
		setGo(setGo);
		if (closeActivity) {
			this.finish();
		}
	}

	/**
	 * 选择切换动画
	 * 
	 * @param setGo
	 */
	private void setGo(String setGo) {
		// Compares by reference; string literals are interned, so the "in" literal from
		// goMainActivity matches. Any other value keeps the default transition.
		if (setGo == "in") {
			// 跳入
			this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if (setGo == "out") {
			// 跳出
			this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 返回键离开欢迎页时不再跳到登录页面
		timer.cancel();
	}
}
