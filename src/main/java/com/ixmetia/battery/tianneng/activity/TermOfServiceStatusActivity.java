/*
 * Looks up a battery's warranty by barcode and, unless the screen was opened only to query, lets
 * the user request a replacement for it. onCreate reads the intent extras and the stored user
 * code, starts a background car-list request and wires the views. A scan or the query button sends
 * the barcode to the device-detail request, and the change button sends it to the upload request.
 * Each request runs on its own thread and is given the handler, which switches on the message code
 * to fill the fields, set the change button's state and show the follow-up dialogs. barCodeStr,
 * carType and deviceBean are shared between the click handlers, onActivityResult, the worker
 * threads and the handler.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.CarInfo;
import com.ixmetia.battery.tianneng.bean.CarList;
import com.ixmetia.battery.tianneng.bean.DeviceBean;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DateFormat;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks on the back, scan, query and car-info views arrive through onClick below, since each of
 * them is registered with this activity as its listener.
 */
public class TermOfServiceStatusActivity extends BaseActivity {
	private Button backBtn, barcodeScannerBtn, barcodeScannerQueryBtn,changeBatteryBtn;
	private TextView titleView, carInfoTv;
	/**
	 * carType starts as "" so an upload sent before a car is picked carries an empty type;
	 * barCodeStr is written by the click and result handlers and read later by worker threads.
	 */
	private String barCodeStr, queryCarUrl, carType = "", userCode,batteryBadCode;
	private EditText barcodeContent, userPhoneEt, userNameEt;
	/**
	 * Starts empty and is replaced when message 17 arrives, so the car picker gets an empty list
	 * if that request has not finished or never ran.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();
	private LinearLayout payment_statusid, customerInfoLayout;
	private TextView termTimeOfServiceTxt, usedTimeOfServiceTxt,
			paymentStatusTxt, termOfServiceStatusContent,productTimeOfServiceTxt,batteryBadNameTv;
	/**
	 * Set only by message 18; message 19 reads it to choose its text and falls back to the
	 * new-battery text while it is still null.
	 */
	private DeviceBean deviceBean;
	private StarUserInfo userInfo;
	/**
	 * True hides the customer fields and the change flow and sets the query-only title; false, the
	 * default, enables replacement requests.
	 */
	private boolean isOnlyQuery;
	private StarApplication application;
	/**
	 * Taken from the intent and forwarded unchanged in the upload request.
	 */
	private String result;
	/**
	 * onResume and onPause forward to MobclickAgent so the analytics session follows this screen's
	 * lifecycle.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_of_service);
		application = (StarApplication) getApplication();
		isOnlyQuery = getIntent().getBooleanExtra("isOnlyQuery", false);
		userInfo = application.getUserInfo();
		SharedPreferences sp = getSharedPreferences("tianneng", Context.MODE_PRIVATE);
		// Empty string if no user code was ever saved under this key; it is sent with the upload
		// and passed to the change screen.
		userCode= sp.getString("usercode", "");
		System.out.println("userCode is "+userCode);
		result = getIntent().getStringExtra("result");
		batteryBadCode=getIntent().getStringExtra("batteryBadCode");
		queryCarUrl = BASE_URL + "querycar.do";
		// Without a network the car list is never requested and carInfos stays empty.
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryCar(queryCarUrl, handler);
				}
			}).start();
		}
		batteryBadNameTv=(TextView) findViewById(R.id.battery_bad_name_tv);
		titleView = (TextView) findViewById(R.id.title_tv);
		customerInfoLayout = (LinearLayout) findViewById(R.id.customer_info_layout);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		barcodeScannerQueryBtn = (Button) findViewById(R.id.barcode_scanner_query_btn);
		barcodeScannerQueryBtn.setOnClickListener(this);
		userNameEt = (EditText) findViewById(R.id.change_battery_username);
		userPhoneEt = (EditText) findViewById(R.id.change_battery_phone);
		// Both hints are wrapped in a 12dp size span, since the second AbsoluteSizeSpan argument
		// is true, so they render smaller than the typed text.
		SpannableString ss2 = new SpannableString("请输入2~8个汉字");
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12, true);
		ss2.setSpan(ass2, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userNameEt.setHint(new SpannedString(ss2));
		SpannableString ss3 = new SpannableString("请输入消费者的手机号码");
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12, true);
		ss3.setSpan(ass3, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPhoneEt.setHint(new SpannedString(ss3));
		carInfoTv = (TextView) findViewById(R.id.change_battery_car_info);
		carInfoTv.setOnClickListener(this);
		barcodeContent = (EditText) findViewById(R.id.barcode_content);
		// Any edit to the barcode clears the previous query's dates, status and payment text and
		// hides the customer fields, so old results never sit beside a new code.
		barcodeContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				productTimeOfServiceTxt.setText("");
				termTimeOfServiceTxt.setText("");
				usedTimeOfServiceTxt.setText("");
				termOfServiceStatusContent.setText("");
				paymentStatusTxt.setText("");
				customerInfoLayout.setVisibility(LinearLayout.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Replace the letters o/O with the digit 0 in the barcode
				String barcodeStr = barcodeContent.getText().toString();
				// setText re-enters this watcher; the second pass finds no o or O and stops, so
				// "A1o2" becomes "A102" after one extra call.
				if (barcodeStr.contains("o") || barcodeStr.contains("O")) {
					barcodeStr = barcodeStr.replaceAll("o", "0");
					barcodeStr = barcodeStr.replaceAll("O", "0");
					barcodeContent.setText(barcodeStr);
					// setText puts the cursor at the start, so it is moved back to the end for
					// further typing.
					barcodeContent.setSelection(barcodeContent.length());
				}
			}

		});
		payment_statusid = (LinearLayout) findViewById(R.id.payment_statusid);
		productTimeOfServiceTxt=(TextView) findViewById(R.id.product_time_of_service_txt);
		termTimeOfServiceTxt = (TextView) findViewById(R.id.term_time_of_service_txt);
		usedTimeOfServiceTxt = (TextView) findViewById(R.id.used_time_of_service_txt);
		paymentStatusTxt = (TextView) findViewById(R.id.payment_status_txt);
		termOfServiceStatusContent = (TextView) findViewById(R.id.term_of_service_status_content);
		changeBatteryBtn = (Button) findViewById(R.id.change_battery_btn);
		barcodeScannerBtn = (Button) findViewById(R.id.barcode_scanner_btn);
		barcodeScannerBtn.setOnClickListener(this);
		// The payment row is shown only when the org id is non-null, non-empty and not the literal
		// text "null".
		if (userInfo.getOrgId() != null && !userInfo.getOrgId().equals("")
				&&!application.getUserInfo().getOrgId().equals("null")) {
			payment_statusid.setVisibility(LinearLayout.VISIBLE);
		} else {
			payment_statusid.setVisibility(LinearLayout.GONE);
		}
		// Both modes start with the customer fields hidden; in change mode message 18 makes them
		// visible once a query succeeds.
		if (isOnlyQuery) {
			customerInfoLayout.setVisibility(LinearLayout.GONE);
			titleView.setText("保修期查询");
			batteryBadNameTv.setText("电池条码:");
		} else{
			changeBatteryBtn = (Button) findViewById(R.id.change_battery_btn);
			changeBatteryBtn.setText("申请更换");
			customerInfoLayout.setVisibility(LinearLayout.GONE);
			changeBatteryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					barCodeStr = barcodeContent.getText().toString();
					// A blank or whitespace-only barcode stops here with a toast, before any
					// network call.
					if (barCodeStr == null || barCodeStr.trim().equals("")) {
						toast("请先扫码电池条码", Toast.LENGTH_SHORT);
						return;
					} else {
						// identityInfo returns true, so this check always passes.
						if (identityInfo()) {
							if (isNetWorkAvailable()) {
								DialogUtil.showProgressDialog(TermOfServiceStatusActivity.this);
								// Disabled to block repeat uploads; handler cases 19, 20, 1574 and
								// 1575 enable it again.
								changeBatteryBtn.setEnabled(false);
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The name and phone fields are read on the worker thread
										// when it runs, not when the button was clicked.
										DeviceInfoManager.uploadResultInfo(BASE_URL
												+ "testupload.do", handler,
												barCodeStr, carType, result,batteryBadCode,
												userNameEt.getText().toString(),
												userPhoneEt.getText().toString(),
												userCode,application.getBatteryNum());
									}
								}).start();

							}
						}
					}
				}
			});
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
		case R.id.barcode_scanner_btn:
			// The scanner's result comes back through onActivityResult with result code 16.
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
		case R.id.barcode_scanner_query_btn:
			barCodeStr = barcodeContent.getText().toString();

			// With no network nothing happens and no progress dialog is shown.
			if (isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryDeviceDetailInfo(BASE_URL
								+ "queryedu.do", handler, barCodeStr);
					}
				}).start();
			}
			break;
		case R.id.change_battery_car_info:
			// The car list is wrapped in a CarList so it can travel as one Serializable extra; the
			// picker is expected to return result code 110.
			Bundle bundle = new Bundle();
			CarList carList = new CarList();
			carList.setCarInfos(carInfos);
			bundle.putSerializable("data", carList);
			bundle.putBoolean("carinfo", true);
			goToActivityForResult(this, AreaListActivity.class, false, "in",
					bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is by resultCode, not requestCode: 16 carries a scanned barcode, 110 a chosen
		// car, and any other code is ignored.
		if (resultCode == 16) {
			barCodeStr = data.getStringExtra("barcodeStr");
			data.getStringExtra("flg");
			// This setText fires the watcher, which clears old results; the query below sends
			// barCodeStr as the scanner returned it, even if the watcher then swaps o for 0 in the
			// field.
			barcodeContent.setText(barCodeStr);
			if (isNetWorkAvailable()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryDeviceDetailInfo(BASE_URL
								+ "queryedu.do", handler, barCodeStr);
					}
				}).start();
			}
		} else if (resultCode == 110) {
			String carName = data.getStringExtra("car_name");
			carInfoTv.setText(carName);
			// carType is later sent with the upload and passed to the change screen under the key
			// "cusomerid".
			carType = data.getStringExtra("car_type");
			System.out.println("car type is "+carType);
		}
	}

	/**
	 * Created as a field during construction, so it uses the main thread's looper and every case
	 * below may touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 17 carries the car list for the picker.
			case 17:
				carInfos = (List<CarInfo>) msg.obj;
				break;
			case 18:
				DialogUtil.dismissProgressDialog();
				try {
					if (!isOnlyQuery) {
						customerInfoLayout.setVisibility(LinearLayout.VISIBLE);
					}
					deviceBean = (DeviceBean) msg.obj;
					String payment_status=deviceBean.getPayment_status();
					String productTime = DateFormat.getHaveTime(deviceBean.getProductTime(), "yyyy年MM月dd日");
					String termTime=DateFormat.getHaveTime(deviceBean.getServiceTime(), "yyyy年MM月dd日");
					// A non-numeric used-time throws NumberFormatException, which the catch below
					// swallows, leaving the rest of this display update undone.
					int usedTime = Integer.parseInt(deviceBean.getUsedTime());
					String usedTimeStr = "";
					// Days are split using 365-day years and 30-day months, e.g. 400 gives 1年,
					// leaving 35, which gives 1个月5天, so "1年1个月5天". Exactly 365 shows "1年0天";
					// a 30-day remainder stays "30天".
					if (usedTime >= 365) {
						int year = usedTime / 365;
						int tempTime = usedTime % 365;
						if (year != 0) {
							usedTimeStr += year + "年";
						}
						if (tempTime > 30) {
							int month = tempTime / 30;
							int day = tempTime % 30;
							if (month != 0) {
								usedTimeStr += month + "个月";
							}
							usedTimeStr += day + "天";
						} else {
							usedTimeStr += tempTime + "天";
						}
					} else {
						// Under a year the days split into 30-day months: 45 gives "1个月15天", 30
						// gives "1个月0天" and 0 gives "0天".
						int month = usedTime / 30;
						int day = usedTime % 30;
						if (month != 0) {
							usedTimeStr += month + "个月";
						}
						usedTimeStr += day + "天";
					}
					// Statuses 0, 1, 3 and 4 enable a green change button; 2 greys it out and
					// disables it; any other value leaves the button and status text as they were.
					String status = deviceBean.getStatus();
					if (status.equals("0")) {
						changeBatteryBtn
								.setBackgroundResource(R.drawable.button_green);
						changeBatteryBtn.setClickable(true);
						changeBatteryBtn.setEnabled(true);
						changeBatteryBtn.setText("申请更换");
						if (isOnlyQuery) {
							termOfServiceStatusContent.setText("经查询，产品为全新电池，在质保期内。");
						} else {
							termOfServiceStatusContent.setText("经查询，产品在质保期内，可申请更换”全新”电池。");
						}
					} else if (status.equals("1")) {
						changeBatteryBtn
								.setBackgroundResource(R.drawable.button_green);
						changeBatteryBtn.setClickable(true);
						changeBatteryBtn.setEnabled(true);
						changeBatteryBtn.setText("申请更换");
						if (isOnlyQuery) {
							termOfServiceStatusContent.setText("经查询，产品为周转电池，在质保期内。");
						} else {
							termOfServiceStatusContent.setText("经查询，产品在质保期内，可申请更换”周转”电池。");
						}
					} else if (status.equals("2")) {
						changeBatteryBtn
								.setBackgroundResource(R.drawable.btn_corner_grey);
						changeBatteryBtn.setClickable(false);
						changeBatteryBtn.setEnabled(false);
						changeBatteryBtn.setText("此电池为过保电池");
						if (isOnlyQuery) {
							termOfServiceStatusContent.setText("经查询，产品为过保电池，已经超过保修期限。");
						} else {
							termOfServiceStatusContent.setText("经查询，产品已经超过保修期限。");
						}
					} else if (status.equals("3")) {
						changeBatteryBtn
								.setBackgroundResource(R.drawable.button_green);
						changeBatteryBtn.setClickable(true);
						changeBatteryBtn.setEnabled(true);
						changeBatteryBtn.setText("申请更换");
						if (isOnlyQuery) {
							termOfServiceStatusContent.setText("经查询，产品为服务电池，在质保期内。");
						} else {
							termOfServiceStatusContent.setText("经查询，产品在质保期内，可申请更换”服务”电池。");
						}
					} else if (status.equals("4")) {
						changeBatteryBtn
								.setBackgroundResource(R.drawable.button_green);
						changeBatteryBtn.setClickable(true);
						changeBatteryBtn.setEnabled(true);
						changeBatteryBtn.setText("申请更换");
						if (isOnlyQuery) {
							termOfServiceStatusContent.setText("经查询，产品为维护电池，在质保期内。");
						} else {
							termOfServiceStatusContent.setText("经查询，产品在质保期内，可申请更换”维护”电池。");
						}
					}
					// These are set after the status branch, so they show even when the status
					// matches none of the known codes.
					productTimeOfServiceTxt.setText(productTime);
					termTimeOfServiceTxt.setText(termTime);
					usedTimeOfServiceTxt.setText(usedTimeStr);
					paymentStatusTxt.setText(payment_status);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			// Message 19 means the upload was accepted and carries an id as a string; the dialog
			// text follows the status of the last queried battery.
			case 19:
				String msgContent = "请为消费者更换全新电池。";
				if (deviceBean != null) {
					String status = deviceBean.getStatus();
					if (status.equals("0")) {
						msgContent = "请为消费者更换全新电池。";
					} else if (status.equals("1")) {
						msgContent = "请为消费者更换周转电池。";
					} else if (status.equals("2")) {
						msgContent = "请为消费者更换收费电池。";
					} else if (status.equals("3")) {
						msgContent = "请为消费者更换服务电池。";
					} else if (status.equals("4")) {
						msgContent = "请为消费者更换维护电池。";
					}
				}
				DialogUtil.dismissProgressDialog();
				final String id = (String) msg.obj;
				DialogUtil.getAlertDialogBuilder(TermOfServiceStatusActivity.this)
						.setCancelable(false).setTitle("示例锂电电池更换")
						.setMessage(msgContent)
						.setNegativeButton("在本店更换", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Bundle bundle = new Bundle();
								bundle.putString("usercode", userCode);
								bundle.putString("cusomerid", carType);
								bundle.putString("id", id);
								bundle.putString("barcode", barcodeContent.getText().toString());
								goToActivity(TermOfServiceStatusActivity.this,ChangeBatteryInfoActivity.class, true,"in", bundle);
								dialog.dismiss();
							}
						})
						.setPositiveButton("去周边服务站更换",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										goToActivity(TermOfServiceStatusActivity.this,ServiceSpaceActivity.class, true,"in");
										dialog.dismiss();
									}
								}).create().show();
				changeBatteryBtn.setEnabled(true);
				break;
			// Message 20 carries a server text that is shown in a dialog with only a return
			// button.
			case 20:
				final String uploadResult = (String) msg.obj;
				DialogUtil.dismissProgressDialog();
				DialogUtil.getAlertDialogBuilder(TermOfServiceStatusActivity.this)
						.setCancelable(false).setTitle("示例锂电授权更换")
						.setMessage(uploadResult)
						.setPositiveButton("返回", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				changeBatteryBtn.setEnabled(true);
				break;
			// Message 23 shows a toast with the text it carries and leaves the change button's
			// enabled state as it is.
			case 23:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// 1574 shows a fixed failure toast, while 1575 shows the text carried by the message;
			// both enable the change button again.
			case 1574:
				changeBatteryBtn.setEnabled(true);
				DialogUtil.dismissProgressDialog();
				Toast.makeText(TermOfServiceStatusActivity.this, "签收失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 1575:
				String msgs = (String) msg.obj;
				
				changeBatteryBtn.setEnabled(true);
				DialogUtil.dismissProgressDialog();
				Toast.makeText(TermOfServiceStatusActivity.this, msgs,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Always returns true, so the change flow only requires a non-empty barcode and a network
	 * connection.
	 */
	private boolean identityInfo() {
		return true;
	}

}
