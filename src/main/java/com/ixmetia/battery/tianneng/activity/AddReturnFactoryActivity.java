/*
 * Builds a return shipment of faulty batteries and sends it to the org passed in the "org" extra.
 * On creation it loads the logistics companies on a background thread, and the handler fills the
 * spinner when message 61 arrives. The user adds barcodes by typing them or by scanning through
 * CaptureActivity, and tapping a row removes it. The send button checks the carrier list, the
 * waybill number and the barcodes before posting them on another thread. Message 400 closes the
 * screen with result code 400, and message 401 only shows the server text.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.OrgInfo;
import com.ixmetia.battery.tianneng.bean.TransportBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障电池返厂：向附近星级电厂（"org"）发出一张运单，成功返回 400。
 */
public class AddReturnFactoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String addLogisticsUrl = BASE_URL + "addLogistics.do";

	private OrgInfo org;
	private Spinner transportSpinner;
	private EditText transportNumEt;
	private EditText barcodeEt;
	/**
	 * Stays empty until message 61 replaces it, and spinner positions index into it. The send
	 * check relies on the empty list to know that no carrier has been loaded.
	 */
	private List<TransportBean> transportBeans = new ArrayList<TransportBean>();
	/**
	 * 已添加的电池条码
	 */
	private List<String> codeList = new ArrayList<String>();
	/**
	 * Wraps codeList itself, so every change to the list must be followed by notifyDataSetChanged
	 * for the rows to update.
	 */
	private ArrayAdapter<String> codeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_return_factory);
		// The caller must supply the "org" extra, because the three text fields below dereference
		// it.
		org = (OrgInfo) getIntent().getSerializableExtra("org");
		((TextView) findViewById(R.id.org_name_tv)).setText(org.getOrgName());
		((TextView) findViewById(R.id.org_address_tv)).setText(org.getAddress());
		((TextView) findViewById(R.id.org_phone_tv)).setText(org.getPhone());
		transportSpinner = (Spinner) findViewById(R.id.add_transport_spinner);
		transportNumEt = (EditText) findViewById(R.id.add_transport_num_et);
		barcodeEt = (EditText) findViewById(R.id.add_barcode_et);
		ListView listView = (ListView) findViewById(R.id.add_barcode_listview);
		codeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, codeList);
		listView.setAdapter(codeAdapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.add_barcode_btn).setOnClickListener(this);
		findViewById(R.id.add_scan_btn).setOnClickListener(this);
		findViewById(R.id.add_send_btn).setOnClickListener(this);

		// When offline no carriers are loaded, so sending stays blocked by the empty
		// transportBeans check.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The carrier dictionary URL is built from the base_url string resource, not
					// from BASE_URL.
					DeviceInfoManager.queryTransportIds(getString(R.string.base_url) + "SystemWeb/getAllSystemDict.do", mHandler);
				}
			}).start();
		}
	}

	/**
	 * Trims the input first and rejects blank input with a toast. A barcode already in the list is
	 * ignored without a message, so "A1 " and "A1" count as one entry.
	 */
	private void addBarCode(String code) {
		code = code.trim();
		if (code.equals("")) {
			toastShort("请输入电池条码");
			return;
		}
		if (!codeList.contains(code)) {
			codeList.add(code);
			codeAdapter.notifyDataSetChanged();
		}
	}

	// 点击条码行即删除该条码
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		codeList.remove(position);
		codeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 16 is read as a scan carrying "barcodeStr". Any other code, including a
		// plain cancel, is ignored.
		if (resultCode == 16) {
			addBarCode(data.getStringExtra("barcodeStr"));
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
		case R.id.add_barcode_btn:
			addBarCode(barcodeEt.getText().toString());
			// The field is cleared even when the code was rejected or was already present.
			barcodeEt.setText("");
			break;
		case R.id.add_scan_btn:
			// goToActivityForResult always uses request code 0, so onActivityResult can tell
			// results apart only by resultCode.
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
		case R.id.add_send_btn:
			final String transportNum = transportNumEt.getText().toString().trim();
			// The checks run in this order and stop at the first failure. The network check comes
			// last, and it shows its own toast when offline.
			if (transportBeans.size() == 0) {
				toastShort("请选择物流公司");
			} else if (transportNum.equals("")) {
				toastShort("请输入运单号");
			} else if (codeList.size() == 0) {
				toastShort("请至少添加一组电池");
			} else if (isNetWorkAvailable()) {
				// The spinner position maps straight into transportBeans because the spinner
				// adapter was built from that list in the same order.
				final String transportType = transportBeans.get(transportSpinner.getSelectedItemPosition()).getValue();
				// Falls back to an empty string when no user code has been stored.
				final String userCode = getSharedPreferences("tianneng", Context.MODE_PRIVATE).getString("usercode", "");
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.addReturnFactory(addLogisticsUrl, mHandler, userCode, org.getOrgId(),
								transportType, transportNum, codeList);
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch views. Codes other
	 * than 61, 400 and 401 are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 61: // 物流公司
				DialogUtil.dismissProgressDialog();
				// Replacing the empty list unblocks the send check. names is built in the same
				// order so spinner positions line up.
				transportBeans = (List<TransportBean>) msg.obj;
				List<String> names = new ArrayList<String>();
				for (TransportBean transportBean : transportBeans) {
					names.add(transportBean.getText());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddReturnFactoryActivity.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				transportSpinner.setAdapter(adapter);
				break;
			case 400: // 发货成功
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				// Result code 400 tells the calling screen that a shipment was created.
				setResult(400);
				finish();
				setGo("out");
				break;
			case 401:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};
}
