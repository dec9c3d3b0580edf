/*
 * Lets the user scan a battery barcode, checks with the server whether that battery can be
 * recycled, and sends a recycle request if it can. A scan result arrives in onActivityResult,
 * which fills the barcode field and starts the check on a background thread. The reply reaches the
 * handler as case 18, which stores deviceBean and content and fills the date, used-time, warranty,
 * price and permission views. It also decides whether the recycle button is shown. Tapping that
 * button opens a confirm dialog whose send action posts deviceBean's id and price, so a check must
 * come before a recycle. Cases 19 and 20 report the result of the request.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.BatteryRecyclingBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DateFormat;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 电池回收
 * 
 */
@SuppressLint("HandlerLeak")
public class BatteryRecyclingActivity extends BaseActivity {
	/** 返回 **/
	private Button backBtn;
	/** 回收记录 **/
	private Button recordBtn;
	/** 产品有效期输入框 **/
	private TextView productTimeOfServiceTxt;
	/** 质保有效期输入框 **/
	private TextView termTimeOfServiceTxt;
	/** 限制已用时间输入框 **/
	private TextView usedTimeOfServiceTxt;
	/** 质保状态 **/
	private TextView termOfServiceStatusContent;
	/** 电池价格 **/
	private TextView priceTimeOfServiceTxt;
	/** 是否允许回收 **/
	private TextView allowTimeOfServiceTxt;
	/** 电池回收按钮 **/
	private Button changeBatteryBtn;
	/** 条码输入框 **/
	private EditText barcodeContent;
	/** 扫一扫 **/
	private Button barcodeScannerBtn;
	/** 条码 **/
	private String barCodeStr;
	/**
	 * Read once in onCreate from the "tianneng" preferences, or "" when no value is stored; sent
	 * as the requesting user with each recycle request.
	 */
	private String userCode;
	/**
	 * Warranty status sentence chosen by handler case 18 and repeated in the confirm dialog; it
	 * stays null until a reply with status "0" to "3" arrives.
	 */
	private String content;
	// 电池信息对象
	private BatteryRecyclingBean deviceBean;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the Umeng analytics session matches the time
		// this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_recycling);

		userCode = getSharedPreferences("tianneng", Context.MODE_PRIVATE)
				.getString("usercode", "");
		System.out.println("userCode is " + userCode);
		backBtn = (Button) findViewById(R.id.back_btn_recyl);
		backBtn.setOnClickListener(this);
		recordBtn = (Button) findViewById(R.id.record_recyl);
		recordBtn.setOnClickListener(this);
		barcodeContent = (EditText) this.findViewById(R.id.barcode_content_recyl);
		// Each edit replaces the letter o (either case) with the digit 0; for example "12o4"
		// becomes "1204". The setText call fires this watcher again, but the second pass finds no
		// o and stops. setSelection puts the cursor back at the end, because setText moves it.
		barcodeContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String barcodeStr = barcodeContent.getText().toString();
				if (barcodeStr.contains("o") || barcodeStr.contains("O")) {
					barcodeStr = barcodeStr.replaceAll("o", "0");
					barcodeStr = barcodeStr.replaceAll("O", "0");
					barcodeContent.setText(barcodeStr);
					barcodeContent.setSelection(barcodeContent.length());
				}
				// The last check applies to its own battery only: another barcode hides the
				// recycle button until that one is checked.
				if (deviceBean != null && !barcodeStr.equals(deviceBean.getIdCode())) {
					changeBatteryBtn.setVisibility(View.GONE);
				}
			}
		});
		productTimeOfServiceTxt = (TextView) findViewById(R.id.product_time_of_service_txt_recyl);
		termTimeOfServiceTxt = (TextView) findViewById(R.id.term_time_of_service_txt_recyl);
		usedTimeOfServiceTxt = (TextView) findViewById(R.id.used_time_of_service_txt_recyl);
		termOfServiceStatusContent = (TextView) findViewById(R.id.term_of_service_status_content_recyl);
		priceTimeOfServiceTxt = (TextView) findViewById(R.id.price_txt_recyl);
		allowTimeOfServiceTxt = (TextView) findViewById(R.id.allow_txt_recyl);
		changeBatteryBtn = (Button) findViewById(R.id.change_battery_btn_recyl);
		barcodeScannerBtn = (Button) findViewById(R.id.barcode_scanner_btn_recyl);
		changeBatteryBtn.setOnClickListener(this);
		// Hidden until a check reply in handler case 18 allows recycling.
		changeBatteryBtn.setVisibility(View.GONE);
		changeBatteryBtn.setEnabled(true);
		barcodeScannerBtn.setOnClickListener(this);
	}
	
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn_recyl:
			this.finish();
			setGo("out");
			break;
		case R.id.record_recyl:
			this.goToActivity(this, BatteryRecyclingRecordActivity.class, false, "in");
			break;
		case R.id.barcode_scanner_btn_recyl:
			this.goToActivityForResult(this, CaptureActivity.class,
					false, "in");
			break;	
		case R.id.change_battery_btn_recyl:
			barCodeStr = barcodeContent.getText().toString();
			// Blank or whitespace-only text only shows a hint toast; no dialog is built.
			if (barCodeStr == null || barCodeStr.trim().equals("")) {
				this.toast("请先扫码电池条码", Toast.LENGTH_SHORT);
			} else {
				// When this check fails, the tap does nothing further and the button stays
				// enabled.
				if (isNetWorkAvailable()) {
					// Disabled while the dialog or request is pending so repeat taps cannot send
					// twice; cancelling the dialog or reply cases 19/20 re-enable it.
					changeBatteryBtn.setEnabled(false);
					// The button labelled R.string.ok (set as negative) sends the request, and the
					// one labelled R.string.cancel (set as positive) dismisses the dialog.
					// Back-press cancel also re-enables the recycle button.
					DialogUtil.getAlertDialogBuilder(this)
							.setMessage(
									"(" + content + ")  \r\n 您确定要申请回收电池吗？")
							.setTitle("电池回收")
							.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The request runs off the main thread; its outcome
											// returns through handler as case 19 or 20.
											new Thread(new Runnable() {
												public void run() {
													// Uses the bean from the last check reply, which is
													// the battery in the field (see afterTextChanged).
													DeviceInfoManager.addBatteryRecycling(BASE_URL
																	+ "add_batteryrecycling.do",
															handler,
															userCode,
															deviceBean.getIdCode(),
															deviceBean.getRecyclingprice());
												}
											}).start();
										}
									})
							.setPositiveButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											changeBatteryBtn.setEnabled(true);
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									changeBatteryBtn.setEnabled(true);
								}
							}).create().show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 16 is handled, and its intent carries the scanned text under
		// "barcodeStr". The setText call fires afterTextChanged, which hides the recycle button
		// when this code differs from the last checked battery.
		if (resultCode == 16) {
			barCodeStr = data.getStringExtra("barcodeStr");
			barcodeContent.setText(barCodeStr);
			// Without network the barcode is shown but no check is sent, so the result views keep
			// their previous values.
			if (isNetWorkAvailable()) {
				new Thread(new Runnable() {
					public void run() {
						DeviceInfoManager.queryDeviceRecyclingInfo(BASE_URL
								+ "batteryrecycling_check.do", handler,
								barCodeStr);
					}
				}).start();
			}
		}
	}
	/**
	 * Created on the main thread, so every case runs there and may touch views; the background
	 * requests reach the screen only through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 18:
				DialogUtil.dismissProgressDialog();
				try {
					// deviceBean is assigned before anything can fail. If getUsedTime is not an
					// integer, the catch below skips every view update, but the new bean is still
					// what a later recycle request sends.
					deviceBean = (BatteryRecyclingBean) msg.obj;
					String productTime = DateFormat.getHaveTime(
							deviceBean.getProductTime(), "yyyy年MM月dd日");
					String termTime = DateFormat.getHaveTime(
							deviceBean.getServiceTime(), "yyyy年MM月dd日");
					int usedTime = Integer.parseInt(deviceBean.getUsedTime());
					String usedTimeStr = "";
					// Counts a year as 365 days and a month as 30. For example, 400 gives 1年1个月5天,
					// 395 gives 1年30天 because 30 is not above 30, and 365 gives 1年0天.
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
						// Under a year the value is split into 30-day months only: for example 45
						// gives 1个月15天, and 20 gives 20天.
						int month = usedTime / 30;
						int day = usedTime % 30;
						if (month != 0) {
							usedTimeStr += month + "个月";
						}
						usedTimeStr += day + "天";
					}
					String status = deviceBean.getStatus();
					// Statuses "0" and "1" show the same text. Any other status leaves content and
					// the status view as they were before this reply.
					if (status.equals("0")) {
						content = "经查询，产品在质保期内。";
						termOfServiceStatusContent.setText(content);
					} else if (status.equals("1")) {
						content = "经查询，产品在质保期内。";
						termOfServiceStatusContent.setText(content);
					} else if (status.equals("2")) {
						content = "经查询，产品为服务电池，已经超过保修期限。";
						termOfServiceStatusContent.setText(content);
					}else if (status.equals("3")) {
						content = "经查询，产品为服务电池，在质保期内。";
						termOfServiceStatusContent.setText(content);
					}
					productTimeOfServiceTxt.setText(productTime);
					termTimeOfServiceTxt.setText(termTime);
					usedTimeOfServiceTxt.setText(usedTimeStr);
					priceTimeOfServiceTxt
							.setText(deviceBean.getRecyclingmsg());
					// Recycling status "1" blocks recycling and hides the button; any other value
					// shows the button.
					if (deviceBean.getRecyclingstatus().equals("1")) {
						allowTimeOfServiceTxt.setText("不允许回收");
						changeBatteryBtn.setVisibility(View.GONE);
						changeBatteryBtn.setClickable(false);
					} else {
						allowTimeOfServiceTxt.setText("允许回收");
						changeBatteryBtn.setVisibility(View.VISIBLE);
						changeBatteryBtn.setClickable(true);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			// msg.obj carries the message text to show.
			case 23:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// Both reply cases re-enable the button that was disabled when the dialog opened, then
			// show the returned text. Confirming opens the record list and cancelling only closes
			// the dialog.
			case 19:
				changeBatteryBtn.setEnabled(true);
				DialogUtil.getAlertDialogBuilder(BatteryRecyclingActivity.this)
						.setMessage(
								msg.obj + "  \r\n "
										+ "(点击确定进入回收记录)")
						.setTitle("电池回收")
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										goToActivity(
												BatteryRecyclingActivity.this,
												BatteryRecyclingRecordActivity.class,
												false, "in");
									}
								})
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			// Same handling as case 19.
			case 20:
				changeBatteryBtn.setEnabled(true);
				DialogUtil.getAlertDialogBuilder(BatteryRecyclingActivity.this)
						.setMessage(
								msg.obj + "  \r\n "
										+ "(点击确定进入回收记录)")
						.setTitle("电池回收")
						.setNegativeButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										goToActivity(
												BatteryRecyclingActivity.this,
												BatteryRecyclingRecordActivity.class,
												false, "in");
									}
								})
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			default:
				break;
			}
		}
	};

}
