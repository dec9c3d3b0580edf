/*
 * Shows the current user's battery statistics. onCreate shows or hides the recycling row according
 * to the application's function codes. It then fetches the figures on a worker thread for the user
 * code saved in the "tianneng" preferences. mHandler fills the text views when message 3090
 * arrives with a StatisticsBean.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.StatisticsBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;

public class CountActivity extends BaseActivity {

	private Button backButton;
	private TextView all_changed_nums;// 换电瓶数量
	private TextView received_nums;
	private TextView bp_nums;// 补偿电瓶数量
	private TextView ems_money;
	private TextView month_changed_nums;// 本月换电
	private TextView threemonths_changed_nums;// 最近三个月
	private TextView hs_money;// 电池回收金额
	private StarApplication application;
	private LinearLayout batteryrecyid;
	private View hslineid;
	/**
	 * Bound to the main thread, so it can write to views; it acts only on message 3090, whose obj
	 * must be a StatisticsBean. Counts get the unit 组 and amounts 元, so a count of 5 shows as
	 * "5组".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3090:
				DialogUtil.dismissProgressDialog();
				StatisticsBean sb = (StatisticsBean) msg.obj;

				all_changed_nums.setText(sb.getAll_changed_nums() + "组");
				received_nums.setText(sb.getReceived_nums() + "组");
				bp_nums.setText(sb.getBp_nums() + "组");
				ems_money.setText(sb.getEms_money() + "元");
				// hs_money is filled even when its row is hidden.
				hs_money.setText(sb.getBatteryrecycling_money() + "元");
				month_changed_nums.setText(sb.getMonth_changed_nums() + "组");
				threemonths_changed_nums.setText(sb
						.getThreemonths_changed_nums()
						+ "组");
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_2);
		application = (StarApplication) getApplication();
		// 电池回收功能码
		String batterycode = application.getFunctionCode().get("7000");
		hs_money = (TextView) findViewById(R.id.hs_money);
		batteryrecyid = (LinearLayout) findViewById(R.id.batteryrecyid);
		hslineid = (View) findViewById(R.id.hslineid);
		// A non-empty code under key "7000" shows the recycling row and its divider; otherwise
		// both are set to GONE and take no space in the layout.
		if (ConstantUtil.isNotEmpty(batterycode)) {
			batteryrecyid.setVisibility(View.VISIBLE);
			hslineid.setVisibility(View.VISIBLE);
		} else {
			batteryrecyid.setVisibility(View.GONE);
			hslineid.setVisibility(View.GONE);
		}
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		all_changed_nums = (TextView) findViewById(R.id.all_changed_nums);
		received_nums = (TextView) findViewById(R.id.received_nums);
		bp_nums = (TextView) findViewById(R.id.bp_nums);
		ems_money = (TextView) findViewById(R.id.ems_money);
		month_changed_nums = (TextView) findViewById(R.id.month_changed_nums);
		threemonths_changed_nums = (TextView) findViewById(R.id.threemonths_changed_nums);

		SharedPreferences sharedPreferences = getSharedPreferences("tianneng",
				Activity.MODE_PRIVATE);
		// With no saved user code the empty string is sent. Without a network no request is made,
		// no dialog is shown and the views keep their layout text.
		final String userCode = sharedPreferences.getString("usercode", "");
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.statistics(BASE_URL + "statistics2.do",
							userCode, mHandler);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The back button is the only click handled; it closes the screen.
		case R.id.back_btn:
			finish();
			setGo("in");
			break;

		default:
			break;
		}
	}

}
