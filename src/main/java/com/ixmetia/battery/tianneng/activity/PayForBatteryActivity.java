/*
 * Lets a user build and submit a compensation batch of batteries for one customer, whose details
 * arrive as a TransportDetailBean in the launching intent. Every network call runs on its own
 * thread through DeviceInfoManager, which reports back by posting messages to mHandler, where a
 * switch on the message code updates views and shared state. Barcodes come from the scanner or
 * from a typed-in dialog and go into barCodes, which also backs the on-screen list. The confirm
 * button first sends a check request, and the server's answer (code 606) decides whether the final
 * save can be sent.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.BatteryCodeBean;
import com.ixmetia.battery.tianneng.bean.CodeBean;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.bean.TransportBean;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayForBatteryActivity extends BaseActivity {

	private Button backBtn;
	private EditText service_batter_num_et, new_battery_num_et;

	private StarApplication application;
	private StarUserInfo userInfo;
	private MyListView listView;

	/**
	 * Holds the customer being compensated; onCreate reads it from the intent and message 523 may
	 * replace it, and its user code is sent with the check, save and wait-list requests.
	 */
	private TransportDetailBean detailBean;

	private TextView newBatteryTv, serviceBatteryTv;
	private TextView addressTv, phoneTv, userNameTv;
	private EditText sendTransportNumTxt;
	private Spinner spinner;
	private Button transportNumBtn, readBatteryCodeBtn, batteryCodeBtn;
	private Button surePayBtn, writeBarcodeBtn;
	private String id;

	private String queryWaybillBpUrl = BASE_URL + "queryWaybillBp.do";
	/**
	 * Ordered map of entered barcodes; the key at index 0 is always the column-title row added in
	 * onCreate, so a size of 1 means no battery has been entered, and the list adapter treats
	 * position 0 as that header.
	 */
	private LinkedHashMap<String, String> barCodes = new LinkedHashMap<String, String>();
	/**
	 * Id codes of the pre-pay rows the user has ticked (key and value are the same string); sent
	 * with the save request.
	 */
	private HashMap<String, String> tempHashMap = new HashMap<String, String>();

	/**
	 * Number of ticked pre-pay rows per status text; the confirm step reads the counts for the
	 * "全新电池" and "服务电池" statuses.
	 */
	private HashMap<String, Integer> batteryNumMap = new HashMap<String, Integer>();
	private String sendBatteryUrl = BASE_URL + "BpSave.do";
	private String checkBatteryUrl = BASE_URL + "bpcheck.do";
	/**
	 * Value of the carrier chosen in the spinner; set to the first carrier when message 61 arrives
	 * and updated on each selection.
	 */
	private String transportNum;
	/**
	 * Every background request reports here, so all view and field updates happen on the thread
	 * that owns this Handler; msg.what picks the case and msg.obj carries that case's payload.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by a list row's delete button with that row's barcode text.
			case 100:
				String barcode = (String) msg.obj;
				barCodes.entrySet().iterator();
				System.out.println("barcode is " + barcode);
				barCodes.remove(barcode);
				barCodesAdapter.notifyDataSetChanged();
				// The loop stops after removing the first match, so it never keeps iterating a
				// list it has just modified.
				for (String codeeIdStr : noUsedData) {
					if (codeeIdStr.equals(barcode)) {
						noUsedData.remove(codeeIdStr);
						break;
					}
				}

				barCodesAdapter.notifyDataSetChanged();
				break;
			case 606:
				// The check result is a two-item list: a "true"/"false" string in slot 0 and the
				// message to show in slot 1.
				List<String> checkResult = (List<String>) msg.obj;
				String isError = checkResult.get(0);
				String checkMessage = checkResult.get(1);
				// With "false" the dialog offers only a back button, so the save cannot be sent;
				// any other value adds an OK button that sends it.
				if ("false".equals(isError)) {
					DialogUtil
							.getAlertDialogBuilder(PayForBatteryActivity.this)
							.setTitle("补赔电池汇总信息确认")
							.setMessage(checkMessage)
							.setPositiveButton(R.string.back,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											DialogUtil.dismissProgressDialog();
											dialog.dismiss();
										}
									}).create().show();
				} else {
					DialogUtil
							.getAlertDialogBuilder(PayForBatteryActivity.this)
							.setTitle("补赔电池汇总信息确认")
							.setMessage(checkMessage)
							.setNegativeButton(R.string.back,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											DialogUtil.dismissProgressDialog();
											dialog.dismiss();
										}
									})
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// With no network nothing is sent, and both dialogs
											// close.
											if (isNetWorkAvailable()) {
												DialogUtil
														.showProgressNoCanceledDialog(PayForBatteryActivity.this);
												new Thread(new Runnable() {
													@Override
													public void run() {
														// The save sends the waybill number typed by the
														// user, the selected carrier, every barCodes entry
														// and the ticked pre-pay ids.
														DeviceInfoManager
																.BpSave(sendBatteryUrl,
																		mHandler,
																		userInfo.getOrgId(),
																		detailBean
																				.getUsercode(),
																		userInfo.getUserCode(),
																		sendTransportNumTxt
																				.getText()
																				.toString(),
																		transportNum,
																		barCodes.entrySet(),
																		tempHashMap
																				.entrySet());
													}
												}).start();
											} else {
												DialogUtil.dismissProgressDialog();
											}
											dialog.dismiss();
										}
									}).create().show();
				}
				break;
			case 61:
				// Transport
				DialogUtil.dismissProgressDialog();
				final List<TransportBean> transportBeans = (List<TransportBean>) msg.obj;
				// Preselects the first carrier so transportNum is set even if the user never
				// touches the spinner.
				transportNum = transportBeans.get(0).getValue();
				final TransportAdapter adapter = new TransportAdapter(PayForBatteryActivity.this,
						transportBeans);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						transportNum = adapter.getTransportBeans().get(position).getValue();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				break;
			case 40:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				// Result code 400 tells the calling screen the save succeeded before this screen
				// closes.
				setResult(400);
				finish();
				break;
			case 41:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 523:
				// Replaces the customer details and redraws the summary fields from the bean in
				// this message.
				detailBean = (TransportDetailBean) msg.obj;
				newBatteryTv.setText(detailBean.getPayNewBattery() + "组");
				serviceBatteryTv.setText(detailBean.getPayServiceBattery() + "组");
				addressTv.setText(detailBean.getAddress());
				phoneTv.setText(detailBean.getPhone());
				userNameTv.setText(detailBean.getUserName());

				DialogUtil.dismissProgressDialog();
				break;
			case 1121:
				// Marks a barcode so the list draws it in red; message 100 removes the mark
				// together with the barcode.
				String idCode = (String) msg.obj;
				noUsedData.add(idCode);
				barCodesAdapter.notifyDataSetChanged();
				break;
			case 500:
				BatteryCodeBean batteryCodeBean = (BatteryCodeBean) msg.obj;
				bpNewBattery = batteryCodeBean.getBpnewnums();
				bpServiceBattery = batteryCodeBean.getBpservicenums();
				orginalBattery = batteryCodeBean.getOriginalnums();
				List<String> idList = batteryCodeBean.getIdCodes();
				// The server's list replaces the ids listed in onCreate; the title row stays.
				orginalNumList.removeViews(1, orginalNumList.getChildCount() - 1);
				for(int i = 0 ; i < idList.size() ; i ++){
					String idStr = idList.get(i);
					System.out.println("id value is "+idStr);
					TextView idTextView = new TextView(PayForBatteryActivity.this);
					idTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					idTextView.setBackgroundResource(R.drawable.btn_with_border);
					idTextView.setText(idStr);
					orginalNumList.addView(idTextView);
				}
				orginalReturnNumTv.setText(idList.size() + "组");
				prepayBatteryNumTv.setText(batteryCodeBean.getCanybpnums() + "组");
				List<CodeBean> codeBeans = batteryCodeBean.getCodeBeans();
				// Adds a title row and then one row per code bean; each row's checkbox keeps
				// tempHashMap and batteryNumMap in step with what is ticked.
				prePayNumList.addView(getLayoutInflater().inflate(R.layout.pre_pay_item_title, null));
				for (final CodeBean codeBean : codeBeans) {
					View view = getLayoutInflater().inflate(R.layout.pre_pay_item_content, null);
					TextView batteryCode = (TextView) view.findViewById(R.id.battery_code);
					batteryCode.setText(codeBean.getIdcode());
					TextView batteryStatus = (TextView) view.findViewById(R.id.battery_status);
					batteryStatus.setText(codeBean.getCodeStatus());
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.battery_select_checkbox);
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Ticking adds the id once and raises that status's count; e.g.
							// ticking two rows with status "全新电池" leaves its count at 2.
							if (isChecked) {
								if (tempHashMap.get(codeBean.getIdcode()) == null) {
									tempHashMap.put(codeBean.getIdcode(), codeBean.getIdcode());
								}
								if (batteryNumMap.get(codeBean.getCodeStatus()) == null) {
									batteryNumMap.put(codeBean.getCodeStatus(), 1);
								} else {
									batteryNumMap.put(codeBean.getCodeStatus(), batteryNumMap.get(codeBean.getCodeStatus()).intValue() + 1);
								}
							} else {
								if (tempHashMap.get(codeBean.getIdcode()) != null) {
									tempHashMap.remove(codeBean.getIdcode());
								}
								// Unticking lowers the count, clamped at 0; from 2, unticking one
								// "全新电池" row leaves 1.
								Integer count = batteryNumMap.get(codeBean.getCodeStatus()) - 1;
								batteryNumMap.put(codeBean.getCodeStatus(), count < 0 ? 0
										: count);
							}
						}
					});
					prePayNumList.addView(view);
				}
				break;
			case 623:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 624:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				// Result code 900 reports success to the caller, and setGo("out") is called right
				// after finish().
				setResult(900);
				finish();
				setGo("out");
				break;

			default:
				break;
			}
		}
	};
	private BarCodesAdapter barCodesAdapter;

	private TextView orginalReturnNumTv;
	private EditText orginalEditText;
	LinearLayout prePayNumList;
	private LinearLayout orginalNumList;
	TextView prepayBatteryNumTv;
	private String bpNewBattery, bpServiceBattery;
	private String orginalBattery;
	private String queryWaitForPay = "queryWaitBpByUser.do";
	/**
	 * Filled from batteryNumMap when confirm is pressed; null there means no row of that status is
	 * ticked, and the request then sends "0".
	 */
	Integer newBatteryNum = 0;
	Integer serviceBatteryNum = 0;
	Integer orginalNumVal = 0;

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

	/**
	 * Requires a TransportDetailBean under the extra "id"; its fields are read straight away to
	 * fill the summary views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_for_battery);
		prepayBatteryNumTv = (TextView) findViewById(R.id.pre_pay_battery_num_tv);
		prePayNumList = (LinearLayout) findViewById(R.id.pre_pay_num_list);
		orginalNumList = (LinearLayout) findViewById(R.id.orginal_num_list);
		
		orginalReturnNumTv = (TextView) findViewById(R.id.orginal_return_num_tv);
		orginalEditText = (EditText) findViewById(R.id.orginal_return_num_et);
		application = (StarApplication) getApplication();
		userInfo = application.getUserInfo();
		detailBean = (TransportDetailBean) getIntent().getSerializableExtra("id");
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.title_tv);

		service_batter_num_et = (EditText) findViewById(R.id.service_batter_num_et);
		new_battery_num_et = (EditText) findViewById(R.id.new_battery_num_et);

		newBatteryTv = (TextView) findViewById(R.id.new_battery_num_tv);
		serviceBatteryTv = (TextView) findViewById(R.id.service_batter_num_tv);
		addressTv = (TextView) findViewById(R.id.send_address_tv);
		phoneTv = (TextView) findViewById(R.id.send_to_user_phoe);
		userNameTv = (TextView) findViewById(R.id.send_to_username);
		sendTransportNumTxt = (EditText) findViewById(R.id.send_transport_num_txt);
		spinner = (Spinner) findViewById(R.id.send_transport_name_txt);
		transportNumBtn = (Button) findViewById(R.id.pay_barcode_btn);
		readBatteryCodeBtn = (Button) findViewById(R.id.send_read_battery_code_btn);
		batteryCodeBtn = (Button) findViewById(R.id.send_barcode_battery_code_btn);
		surePayBtn = (Button) findViewById(R.id.send_sure_sign_battery_btn);
		writeBarcodeBtn = (Button) findViewById(R.id.write_barcode_battery_code_btn);

		writeBarcodeBtn.setOnClickListener(this);
		transportNumBtn.setOnClickListener(this);
		readBatteryCodeBtn.setOnClickListener(this);
		batteryCodeBtn.setOnClickListener(this);
		surePayBtn.setOnClickListener(this);

		listView = (MyListView) findViewById(R.id.send_listview);
		// The title entry must go in before the adapter is attached, because the adapter draws
		// position 0 as the column header.
		barCodes.put("电池条码", "0");
		barCodesAdapter = new BarCodesAdapter(this);
		listView.setAdapter(barCodesAdapter);

		// This progress dialog is dismissed by whichever reply handler runs first and calls
		// dismissProgressDialog, such as the carrier list (61) or the detail reply (523).
		DialogUtil.showProgressDialog(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceInfoManager.queryTransportIds(getString(R.string.base_url) + "SystemWeb/getAllSystemDict.do", mHandler);
			}
		}).start();
		newBatteryTv.setText(detailBean.getBpnewnums() + "组");
		serviceBatteryTv.setText(detailBean.getBpservicenums() + "组");
		addressTv.setText(detailBean.getAddress());
		phoneTv.setText(detailBean.getPhone());
		userNameTv.setText(detailBean.getUserName());
		System.out.println("detailBean.getUserName() is " + detailBean.getUserName());
		orginalReturnNumTv.setText(detailBean.getIdList().size() + "组");
		List<String> idList = detailBean.getIdList();
		System.out.println("id list is "+idList.size());
		// The title view is added before the id rows so that message 500 can drop every child
		// after index 0 and keep it.
		TextView titleTextView = new TextView(this);
		titleTextView.setBackgroundResource(R.drawable.btn_with_border);
		titleTextView.setText("原样返回电池条码");
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		orginalNumList.addView(titleTextView);
		for(int i = 0 ; i < idList.size() ; i ++){
			String idStr = idList.get(i);
			TextView idTextView = new TextView(this);
			idTextView.setBackgroundResource(R.drawable.btn_with_border);
			idTextView.setText(idStr);
			orginalNumList.addView(idTextView);
		}
		// Asks for this customer's waiting batteries; the reply arrives as message 500 and fills
		// both the returned-id list and the pre-pay list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceInfoManager.queryWatiByUser(BASE_URL + queryWaitForPay, mHandler,
												  application.getUserInfo().getOrgId(),
						detailBean.getUsercode());
			}
		}).start();
		titleTv.setText("需要补赔给“" + detailBean.getUserName() + "”的电池：");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		// Opens the scanner with "transport_code" set so that its result (code 600) fills the
		// waybill field instead of adding a battery.
		case R.id.pay_barcode_btn:
			Bundle bundle = new Bundle();
			bundle.putString("transport_code", "true");
			goToActivityForResult(this, CaptureActivity.class, false, "in", bundle);
			break;
		case R.id.send_barcode_battery_code_btn:
			// Scans a battery barcode; the result comes back with code 16.
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
		case R.id.write_barcode_battery_code_btn:
			final EditText editText = new EditText(PayForBatteryActivity.this);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				// Replaces every letter o or O with the digit 0 while typing; setText fires this
				// watcher again, but the second pass finds no o and stops, and setSelection keeps
				// the cursor at the end.
				@Override
				public void afterTextChanged(Editable s) {
					String barcodeStr = editText.getText().toString();
					if (barcodeStr.contains("o") || barcodeStr.contains("O")) {
						barcodeStr = barcodeStr.replaceAll("o", "0").replaceAll("O", "0");
						editText.setText(barcodeStr);
						editText.setSelection(editText.length());
					}
				}
			});
			DialogUtil.getAlertDialogBuilder(PayForBatteryActivity.this)
					.setTitle("请输入电池条码").setView(editText)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm;
								try {
									imm = (InputMethodManager) PayForBatteryActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							// A non-empty code is checked on the server and added to the list at
							// once; a code already present keeps its place.
							final String writeBarcode = editText.getText().toString();
							if (!writeBarcode.equals("")) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										DeviceInfoManager.validateBatteryNo(BASE_URL + "validateBatteryno.do",
												writeBarcode, mHandler);
									}
								}).start();
								if (barCodes.get(writeBarcode) == null
										|| barCodes.get(writeBarcode).equals("")) {
									// The value is the map size before insertion, e.g. with the
									// header and two codes present the new code gets "3".
									barCodes.put(writeBarcode, barCodes.size() + "");
								}
								barCodesAdapter.notifyDataSetChanged();
							} else {
								toastShort("请输入条码");
							}
						}
					}).create().show();
			break;
		case R.id.send_sure_sign_battery_btn:
			// A size of 1 or less means only the header row is in barCodes.
			if (barCodes.size() <= 1) {
				toastShort("请至少扫入一组电池");
				return;
			} else if (identityUserInfo()) {
				DialogUtil.showProgressNoCanceledDialog(this);
				newBatteryNum = batteryNumMap.get("全新电池");
				serviceBatteryNum = batteryNumMap.get("服务电池");
				new Thread(new Runnable() {
					@Override
					public void run() {

						DeviceInfoManager.bpcheck(checkBatteryUrl, mHandler, barCodes, newBatteryNum == null ? "0" : newBatteryNum + "", serviceBatteryNum == null ? "0"
								: serviceBatteryNum + "");
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false when the waybill field is empty and passes the warning text to the
	 * one-argument identityUserInfo.
	 */
	private boolean identityUserInfo() {
		boolean readyToValidate = true;
		if (sendTransportNumTxt.getText().toString() == null
				|| sendTransportNumTxt.getText().toString().equals("")) {
			readyToValidate = false;
			identityUserInfo("运单号不能为空");
		}
		return readyToValidate;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 16 carries a scanned battery barcode, handled the same way as a typed one; code 600
		// carries a scanned waybill number.
		if (resultCode == 16) {
			final String barCodeStr = data.getStringExtra("barcodeStr");
			String flg = data.getStringExtra("flg");
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.validateBatteryNo(BASE_URL + "validateBatteryno.do", barCodeStr,
							mHandler);
				}
			}).start();
			if (barCodes.get(barCodeStr) == null || barCodes.get(barCodeStr).equals("")) {
				barCodes.put(barCodeStr, barCodes.size() + "");
			}
			barCodesAdapter.notifyDataSetChanged();
		} else if (resultCode == 600) {
			String transportCode = data.getStringExtra("barcodeStr");
			String flg = data.getStringExtra("flg");
			sendTransportNumTxt.setText(transportCode);
		}

	}

	/**
	 * Shows barCodes as numbered rows under a header row; its count includes the header, so row n
	 * shows the n-th entered barcode.
	 */
	public class BarCodesAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		class ViewHolder {
			TextView batterNumTv;
			TextView batteryBarcodeTv;
			TextView deleteBatteryNumTv;
		}

		public BarCodesAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return barCodes.size();
		}

		@Override
		public String getItem(int position) {
			// Items are only the position as text; rows find their barcode by walking barCodes.
			return position + "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			final ViewHolder holder;
			if (rowView == null) {
				holder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.barcode_list_item, null);
				holder.batterNumTv = (TextView) rowView.findViewById(R.id.battery_num_tv);
				holder.batteryBarcodeTv = (TextView) rowView.findViewById(R.id.battery_barcode_tv);
				holder.deleteBatteryNumTv = (TextView) rowView.findViewById(R.id.delete_battery_num_tv);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			// For a data row the number shown is the position itself, and the delete button is
			// visible only on data rows.
			if (position != 0) {
				holder.batterNumTv.setText(position + "");
				holder.deleteBatteryNumTv.setVisibility(View.VISIBLE);
				int i = 0;
				String barcode = "";
				Set<Map.Entry<String, String>> set = barCodes.entrySet();
				Iterator<Map.Entry<String, String>> iterator = set.iterator();
				// Walks the keys in insertion order to the one at this position, e.g. position 2
				// is the second barcode entered after the header.
				for (String b : barCodes.keySet()) {
					if (position == i) {
						barcode = b;
						System.out.println("barcode is " + b);
						holder.batteryBarcodeTv.setText(b);
						break;
					}
					i++;
				}
				boolean flg = false;
				// Barcodes reported through message 1121 are drawn red, all others black.
				for (String str : noUsedData) {
					if (str.equals(barcode)) {
						flg = true;
					}
				}
				if (flg) {
					holder.batteryBarcodeTv.setTextColor(Color.RED);
				} else {
					holder.batteryBarcodeTv.setTextColor(Color.BLACK);
				}

			} else {
				holder.batterNumTv.setText("序号");
				holder.deleteBatteryNumTv.setVisibility(View.GONE);
				holder.batteryBarcodeTv.setText("电池条码");
			}

			// The listener is set again on every call, so a recycled row deletes the barcode it
			// currently shows.
			holder.deleteBatteryNumTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = holder.batteryBarcodeTv.getText().toString();
					mHandler.sendMessage(msg);
				}
			});
			return rowView;
		}
	}

	/**
	 * Feeds the carrier spinner: each row shows a bean's text, while message 61's selection
	 * listener reads the bean's value into transportNum.
	 */
	class TransportAdapter extends BaseAdapter {
		private List<TransportBean> transportBeans = new ArrayList<TransportBean>();
		private Context mContext;
		private LayoutInflater mInflater;

		public TransportAdapter(Context c, List<TransportBean> transportBeans) {
			this.transportBeans = transportBeans;
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public List<TransportBean> getTransportBeans() {
			return transportBeans;
		}

		public void setTransportBeans(List<TransportBean> transportBeans) {
			this.transportBeans = transportBeans;
		}

		@Override
		public int getCount() {
			return transportBeans.size();
		}

		@Override
		public TransportBean getItem(int position) {
			return transportBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder holder;
			if (rowView == null) {
				holder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.more_account_list_item, null);
				holder.transportName = (TextView) rowView.findViewById(R.id.more_account_item_tv);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			holder.transportName.setText(transportBeans.get(position).getText());
			return rowView;
		}

		class ViewHolder {
			TextView transportName;
		}
	}

	/**
	 * Barcodes added by message 1121 and removed by message 100; the list adapter reads it to pick
	 * each row's colour.
	 */
	private List<String> noUsedData = new ArrayList<String>();
}
