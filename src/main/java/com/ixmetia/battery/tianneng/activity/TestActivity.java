/*
 * Shows the title and alert text of a JPush notification, plus a "time" extra, all read from the
 * launching intent. The back button closes it.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;

import cn.jpush.android.api.JPushInterface;

/**
 * 消息详情：标题、内容和时间。
 */
public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// The back button is the only view wired to onClick, so the switch below only ever sees
		// back_btn.
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.msg_title_tv)).setText(getIntent().getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		((TextView) findViewById(R.id.msg_content_tv)).setText(getIntent().getStringExtra(JPushInterface.EXTRA_ALERT));
		((TextView) findViewById(R.id.msg_time_tv)).setText(getIntent().getStringExtra("time"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		}
	}
}
