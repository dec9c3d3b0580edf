/*
 * Shows a sign-off summary for one waybill and then signs it on the server. The counts come from a
 * TransportDetailBean in the intent, and the barcode list comes from the map that StarApplication
 * shares across screens. onCreate fills the labels and the list. The confirm button runs
 * DeviceInfoManager.waybillSign on a worker thread, and mHandler handles its 999 or 998 reply on
 * the main thread. Result code 999 is set only on success, so the caller can tell a signed waybill
 * apart from a back press.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 签收汇总：显示 checkEdu 的结果和扫入的电池条码，确认后 WaybilSign.do 签收运单，成功返回 999。
 */
public class SignBatteryResultActivity extends BaseActivity {

	/**
	 * Built once per instance from BaseActivity's BASE_URL, so it always points at the same host
	 * as the other requests.
	 */
	private String waybillSignUrl = BASE_URL + "WaybilSign.do";
	/**
	 * 运单 id（调用方以 "orgId" 传入）
	 */
	private String waybillId;
	/**
	 * The same map object StarApplication returns, so entries added by earlier scan screens are
	 * what gets listed and sent here.
	 */
	private Map<String, String> barCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_battery_result);
		// getStringExtra returns null when the extra is absent, and that null is passed on to
		// waybillSign unchanged.
		waybillId = getIntent().getStringExtra("orgId");
		// Must be present: every label below dereferences detailBean, so a missing extra throws
		// NullPointerException in onCreate.
		TransportDetailBean detailBean = (TransportDetailBean) getIntent().getSerializableExtra("detailBean");
		barCodes = ((StarApplication) getApplication()).getBarCodes();

		((TextView) findViewById(R.id.result_send_num_tv)).setText(detailBean.getAllNum() + "组");
		((TextView) findViewById(R.id.result_received_num_tv)).setText(detailBean.getSjnums() + "组");
		((TextView) findViewById(R.id.result_new_num_tv)).setText(detailBean.getNewnums() + "组");
		((TextView) findViewById(R.id.result_service_num_tv)).setText(detailBean.getServicenums() + "组");
		((TextView) findViewById(R.id.result_not_exists_tv)).setText(detailBean.getNotexists() + "组 "
				+ (detailBean.getNotexistsmsg() == null ? "" : detailBean.getNotexistsmsg()));
		((TextView) findViewById(R.id.result_hint_tv)).setText("提示：" + detailBean.getMsgHint());

		// Keys keep the LinkedHashMap insertion order, so the list shows codes in the order they
		// were scanned.
		List<String> codes = new ArrayList<String>();
		for (String code : barCodes.keySet()) {
			// The key 电池条码 is left out of the visible list, although the full entry set is still
			// sent when signing.
			if (!code.equals("电池条码")) {
				codes.add(code);
			}
		}
		ListView listView = (ListView) findViewById(R.id.result_barcode_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, codes));

		Button backBtn = (Button) findViewById(R.id.back_btn);
		Button sureBtn = (Button) findViewById(R.id.result_sure_btn);
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.result_sure_btn:
			// Without a network this method does nothing, and no progress dialog is shown.
			if (isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(this);
				// The request runs off the main thread, and its outcome comes back only as a
				// message to mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The whole entry set is passed, keys and values, including any 电池条码 entry
						// hidden from the list.
						DeviceInfoManager.waybillSign(waybillSignUrl, mHandler, waybillId, barCodes.entrySet());
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999: // 签收成功
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				// The caller matches this 999 to know the waybill was signed before this screen
				// closes.
				setResult(999);
				finish();
				setGo("out");
				break;
			// On failure the screen stays open with the dialog dismissed, so the user can press
			// confirm again.
			case 998: // 签收失败
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};
}
