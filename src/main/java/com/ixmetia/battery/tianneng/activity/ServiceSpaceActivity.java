/*
 * Looks up the nearest service outlet for the logged-in user's area on a background thread. It
 * then shows the outlet's name, address and phone. The handler gets message 51 with an OrgInfo on
 * success, or 52 with a text that is shown in the name field.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.OrgInfo;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;

/**
 * 附近服务网点：按当前用户所在区域查询最近的服务网点。
 */
public class ServiceSpaceActivity extends BaseActivity {

	private String queryNearByOrgUrl = BASE_URL + "querynearlyorg.do";
	private TextView nameTv, addressTv, phoneTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_space);
		findViewById(R.id.back_btn).setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.space_name_tv);
		addressTv = (TextView) findViewById(R.id.space_address_tv);
		phoneTv = (TextView) findViewById(R.id.space_phone_tv);
		// Read on the main thread before the worker starts. StarApplication must already hold the
		// user info at this point.
		final String areaId = ((StarApplication) getApplication()).getUserInfo().getAreaId();
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryNearByOrgId(queryNearByOrgUrl, mHandler, areaId);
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
			setGo("out");
			break;
		}
	}

	/**
	 * Created on the main thread, so messages are handled there and can update the text views
	 * directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 51:
				DialogUtil.dismissProgressDialog();
				OrgInfo org = (OrgInfo) msg.obj;
				nameTv.setText(org.getOrgName());
				addressTv.setText("地址：" + org.getAddress());
				phoneTv.setText("电话：" + org.getPhone());
				break;
			case 52:
				DialogUtil.dismissProgressDialog();
				// On failure only the name field changes, and the address and phone fields keep
				// their layout text.
				nameTv.setText((String) msg.obj);
				break;
			}
		}
	};
}
