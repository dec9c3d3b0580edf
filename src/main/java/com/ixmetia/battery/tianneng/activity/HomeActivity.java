/*
 * Hosts the main tabs, each backed by its own activity. It keeps the message tab's label showing
 * the current user's unread count. The count is computed from UserAccountManager at start and
 * again whenever either unread broadcast arrives. The receiver for those broadcasts is registered
 * in onCreate and removed in onDestroy. forward runs from both onCreate and onNewIntent, so a new
 * intent to the running screen can also switch tabs.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.db.UserAccountManager;

/**
 * 主界面：首页、消息、商城、更多四个标签页
 * 
 * 带 forward2Maintan="true" 启动时回到首页标签。
 */
@SuppressWarnings("deprecation")
public class HomeActivity extends TabActivity {

	/**
	 * Index of the first tab added, since tabs take indices in the order addTab is called.
	 */
	private static final int TAB_MAIN = 0;
	private static final String MESSAGE_LABEL = "消息";

	private TabHost tabHost;
	/** 消息标签，显示未读数 */
	private TextView messageIndicator;
	private UserAccountManager userAccountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userAccountManager = new UserAccountManager(this);
		tabHost = getTabHost();
		addTab("main", "首页", MainPageActivity.class);
		// Only the message tab's indicator is kept, because it is the only label that changes.
		messageIndicator = addTab("message", MESSAGE_LABEL, MessageActivity.class);
		addTab("mall", "商城", MallWebActivity.class);
		addTab("more", "更多", MoreActivity.class);

		// 登录页和消息页发出的未读消息广播，以及新消息到达的广播
		IntentFilter filter = new IntentFilter("com.phylion.battery.star.received_unread_msg");
		filter.addAction("com.phylion.battery.star.received_msg");
		registerReceiver(unreadReceiver, filter);
		showUnreadCount();
		forward(getIntent());
	}

	private TextView addTab(String tag, String label, Class<?> cls) {
		// 选中的标签背景变绿
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.rgb(0x2e, 0x7d, 0x32)));
		// The empty state set matches every state, so it must come after the selected state. Added
		// first, it would always win.
		background.addState(new int[0], new ColorDrawable(Color.rgb(0x55, 0x55, 0x55)));
		TextView indicator = new TextView(this);
		indicator.setText(label);
		indicator.setTextColor(Color.WHITE);
		indicator.setTextSize(16);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(0, 20, 0, 20);
		indicator.setBackgroundDrawable(background);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, cls)));
		return indicator;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent from now on.
		setIntent(intent);
		forward(intent);
	}

	private void forward(Intent intent) {
		if ("true".equals(intent.getStringExtra("forward2Maintan"))) {
			tabHost.setCurrentTab(TAB_MAIN);
		}
	}

	/**
	 * 在消息标签上显示当前用户的未读消息数
	 */
	private void showUnreadCount() {
		String userCode = getSharedPreferences("tianneng", MODE_PRIVATE).getString("usercode", "");
		int count = 0;
		// Counts unread entries among all stored messages for the user code. For example, three
		// unread messages give the message label followed by "(3)", and zero leaves the plain
		// label.
		for (MessageBean messageBean : userAccountManager.queryAllMessage(userCode)) {
			if (messageBean.isUnreadStatus()) {
				count++;
			}
		}
		messageIndicator.setText(count > 0 ? MESSAGE_LABEL + "(" + count + ")" : MESSAGE_LABEL);
	}

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnreadCount();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(unreadReceiver);
	}
}
