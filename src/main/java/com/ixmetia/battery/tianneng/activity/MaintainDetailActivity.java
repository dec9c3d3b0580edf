/*
 * Shows the maintenance record of one battery device. onCreate reads the DeviceBean passed in the
 * intent and binds the detail text views. When a network is available, it then starts a background
 * thread that asks DeviceInfoManager for the repair detail at queryrepairsDetail.do, using the
 * device id. The answer comes back as a Message to mHandler: what value 110 carries a
 * MaintranDetailBean, which fills the views and colors the status line. Without a network no
 * request is made, and the views keep their layout text.
 */
package com.ixmetia.battery.tianneng.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.DeviceBean;
import com.ixmetia.battery.tianneng.bean.MaintranDetailBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.umeng.analytics.MobclickAgent;

public class MaintainDetailActivity extends BaseActivity {

	/**
     * 返回按钮
     */
	private Button backBtn;
	/**
	 * Written only by the handler's case 110, so each must be bound in onCreate before the request
	 * thread is started.
	 */
	private TextView returnFactoryStatusTv, replaceBatteryTv, battery_id_tv, productNumBatteryTv, result, maintainUserName, 
						maintainTime, carType, carName, status, mainttainCity, customerName, customerPhone,errorCode,
						productNum, batteryNum;
	private TextView maintain_people_phone;
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_detail);
        
        // The starting intent must carry a DeviceBean under the key device_bean; its id is the
        // only parameter of the detail request.
        deviceBean = (DeviceBean)getIntent().getSerializableExtra("device_bean");
        deviceId = deviceBean.getId();
        
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		productNumBatteryTv = (TextView) findViewById(R.id.battery_product_num_tv);
		battery_id_tv = (TextView) findViewById(R.id.battery_id_tv);
		batteryNum = (TextView) findViewById(R.id.battery_num_tv);
		productNum = (TextView) findViewById(R.id.product_num_tv);
		errorCode = (TextView) findViewById(R.id.error_code_tv);
		maintainTime = (TextView) findViewById(R.id.maintain_time_tv);
		carType = (TextView) findViewById(R.id.car_type_tv);
		carName = (TextView) findViewById(R.id.user_name_tv);
		status = (TextView) findViewById(R.id.battery_maintain_status_tv);		
		maintainUserName = (TextView) findViewById(R.id.maintain_user_tv);	
		mainttainCity = (TextView) findViewById(R.id.maintain_city_tv);
		customerName = (TextView) findViewById(R.id.customer_name_tv);
		customerPhone = (TextView) findViewById(R.id.user_phone_tv);
		result = (TextView) findViewById(R.id.maintain_resul_tv);
		returnFactoryStatusTv = (TextView) findViewById(R.id.return_factory_status_tv);
		replaceBatteryTv = (TextView) findViewById(R.id.replace_battery_tv);
		maintain_people_phone = (TextView) findViewById(R.id.maintain_people_phone);
		// With no network the screen stays at its layout defaults and nothing is retried.
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread; the result reaches the views only through
					// mHandler.
					DeviceInfoManager.queryrepairsDetail(BASE_URL+"queryrepairsDetail.do", deviceId, mHandler);
				}
			}).start();
		}
	}
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// finish() only schedules the close, so setGo still runs after it.
			setGo("out");
			break;

		default:
			break;
		}
	}
	
	private DeviceBean deviceBean;
	private String deviceId;
	/**
	 * Created in a field initializer on the main thread, so it is bound to the main looper and
	 * handleMessage may touch views even though the request ran on a worker thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 110:
				MaintranDetailBean maintranDetailBean = (MaintranDetailBean) msg.obj;
				returnFactoryStatusTv.setText(maintranDetailBean.getReturnStr());
				replaceBatteryTv.setText(maintranDetailBean.getChangeStr());
				battery_id_tv.setText(maintranDetailBean.getBoxcode());
				productNumBatteryTv.setText(maintranDetailBean.getProductTypeNo());
				result.setText(maintranDetailBean.getResult());
				maintainUserName.setText(maintranDetailBean.getUserName());
				errorCode.setText(maintranDetailBean.getErrorcodestr());
				// The product type number is shown twice, once in the battery section and once
				// here.
				productNum.setText(maintranDetailBean.getProductTypeNo());
				batteryNum.setText(maintranDetailBean.getEquidcode());
				maintainTime.setText(maintranDetailBean.getChecktime());
				carType.setText(maintranDetailBean.getCarname());
				// A buyer name that is null, the literal text "null" or empty is shown as blank;
				// for example "null" becomes "".
				carName.setText(maintranDetailBean.getBuyername() != null && !maintranDetailBean.getBuyername().equals("null") && !maintranDetailBean.getBuyername().equals("")? maintranDetailBean.getBuyername():"");
				mainttainCity.setText(maintranDetailBean.getAreaname());
				customerPhone.setText(maintranDetailBean.getPhone());
				customerName.setText(maintranDetailBean.getCustomerName());
				maintain_people_phone.setText(maintranDetailBean.getPhone2());
				status.setText(maintranDetailBean.getStatusStr());
				// The over-15-months check runs first, so a status containing it is orange (218,
				// 156, 97). A status containing the within-15-months text is green, and any other
				// status is red.
				if (maintranDetailBean.getStatusStr().contains("超15个月")) {
					status.setTextColor(Color.rgb(218, 156, 97));
				}else if (maintranDetailBean.getStatusStr().contains("15个月内")) {
					status.setTextColor(Color.GREEN);
				}else {
					status.setTextColor(Color.RED);
				}
				break;

			default:
				break;
			}

		}
	};
	
}
