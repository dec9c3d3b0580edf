/*
 * Runs an after-sales battery test against a tester reached either over USB through Physicaloid or
 * over a Bluetooth RFCOMM socket, and shows the link state and the test verdict. A Runnable
 * reposted every 2 s on mHandler prefers USB when it is open and otherwise connects to the tester
 * address saved through BlueToothListManager, after which a Timer sends a status query every 500
 * ms. Bytes from either transport become spaced lowercase hex and are posted as message 111, where
 * frames are split on "0d 0a" and dispatched by their first three bytes. A test is a chain of
 * handler messages (voltage request, second voltage request, battery ID request, then grading in
 * message 112), and usbAvailable picks the transport at each step. The reader thread and the Timer
 * share socket, threadstatus and usbAvailable with the main thread.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;
import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.BlueToothBean;
import com.ixmetia.battery.tianneng.db.BlueToothListManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.widget.ColorArcProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * One set of widgets and flags serves both transports; usbAvailable, set by the polling runnable
 * and cleared by the Bluetooth timer task, decides whether each command goes to mPhysicaloid.write
 * or to the socket's output stream.
 */
@SuppressLint("NewApi")
public class ServiceManagerActivity extends BaseActivity {
	private Button backBtn;
	private ImageView callphone;// 呼叫电话
	private StarApplication application;
	private ImageView usbLineImg;
	private ImageView bluetoothLineImg;

	/**
	 * True from a test button press until message 112 or 200; while it is true, the status reply
	 * handled under message 111 leaves the test button as it is.
	 */
	private boolean isScane = false;// 是否正在检测中
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Empty or null means no tester was chosen, which makes onCreate show the settings dialog
	 * instead of posting the polling runnable.
	 */
	private String blueToothAddress = "";
	private TextView serviceConnectionStatus;
	private ImageView batteryImg;
	private ImageView boxImg;
	private RelativeLayout scannerResultLayout;
	private ImageView firstConnectionLineImg;

	private ImageView secondConnectionLineImg;
	private TextView serviceConnectionResultFlag;
	private TextView serviceResultContent;

	private RelativeLayout serviceConnectionReport;
	private TextView serviceConnectionReportContentTxt;

	private RelativeLayout service_call1;// 客服热线
	private RelativeLayout service_connection_report_content;// 检测报告

	private Button serviceNextTap;

	private ColorArcProgressBar serviceBatteryBtn;
	private BlueToothListManager blueToothListManager;
	private BlueToothBean blueToothBean;
	private String batteryId;

	/**
	 * Holds the Bluetooth reader; it is replaced each time connect succeeds.
	 */
	private ConnectedThread manageThread;
	/**
	 * Despite the names, these hold raw cell readings that message 112 compares as millivolts
	 * (3600 is 3.6 V); they become percentages only through checkPercent.
	 */
	private int maxPercentVal;// 电池组中电芯电压的最大值
	private int minPercentVal;// 电池组中电芯电压的最小值
	private boolean usbAvailable = false;

	/**
	 * Runs the 500 ms Bluetooth status task scheduled in connect; a cancelled Timer rejects new
	 * tasks, which is why connect builds a new one when schedule throws.
	 */
	Timer timer = new Timer();
	TimerTask task = null;
	private AlertDialog algDialog;
	/**
	 * Written by the connect thread, the reader thread and the Timer, and read on the main thread;
	 * null means no Bluetooth link and lets checkBlueTooth try again.
	 */
	volatile BluetoothSocket socket = null;
	InputStream inputStream;
	private String batteryBadCode = "";
	/**
	 * Cleared at each test start; message 112 reads its positions 3, 5 and 8 only when it is
	 * non-empty.
	 */
	private List<Integer> batteryStatusResult = new ArrayList<Integer>();
	/**
	 * Set when a status reply contains "01 01 26"; message 333 reads it 100 ms after each USB
	 * status query and then clears it, so every poll needs a fresh reply to keep the connected
	 * view.
	 */
	private boolean batteryConnectionStatus = false;
	private TextView aftersalestest;
	private boolean checkBatteryStatus = true;
	/**
	 * Receive buffer: hex text from chunks that do not end with "0d 0a" is appended here until a
	 * chunk that does, then the whole buffer is parsed and emptied.
	 */
	private String result = "";
	private String checkBatteryBadStautsResult = "";
	/**
	 * Lookup table filled by initialValues; an index into it is the charge percentage returned by
	 * checkPercent.
	 */
	private LinkedList<Integer> values = new LinkedList<Integer>();
	/**
	 * Cell readings from both voltage replies of one test, in reply order; cleared when a test
	 * starts and listed cell by cell in the report.
	 */
	private List<Integer> batteryInfo = new ArrayList<Integer>();
	private String volt;
	/**
	 * Commands are kept as spaced hex and turned into raw bytes by hexStr2Str before sending; each
	 * reply is recognised by the same first three bytes, so a frame starting "3a 01 24" answers
	 * fetchBatteryInfo and "3a 01 25" answers fetchBatteryInfo2.
	 */
	private String fetchBatteryInfo2 = "3a 01 25 01 0b 32 00 0d 0a";
	private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";
	private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
	private String queryBatteryId = "3A 01 31 01 0B 3E 00 0D 0A";
	/**
	 * Loop flag for the Bluetooth reader; false ends its loop, and connect and the Timer task set
	 * it back to true.
	 */
	private volatile boolean threadstatus = true;
	StringBuffer checkBatteryStr = new StringBuffer();

	/**
	 * Created on the activity's thread, so each case below runs on the main thread; the message
	 * codes chain the test steps, e.g. 1111 moves on to 1124 over USB or 11001 over Bluetooth.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 111:
				try {
					// Only the current chunk is checked for the terminator; the split into frames
					// is done on the combined buffer.
					String resultStr = (String) msg.obj; 
					if(resultStr.trim().endsWith("0d 0a")||resultStr.trim().endsWith("0D 0A")||
							resultStr.trim().endsWith("0d 0A")||resultStr.trim().endsWith("0D 0a")){
						// 以0D0A结尾时，拼接缓存后按帧解析
						result +=  resultStr;
						// Splitting on lowercase "0d 0a" works because toHexStr emits lowercase; a
						// buffer holding "3a 01 24 ... 0d 0a 3a 01 25 ... 0d 0a" yields two frames
						// handled in one pass.
						String[] results = result.split("0d 0a");
						for (int k=0;k<results.length;k++) {
							String resultTemp = results[k].trim();
							// This local array shadows the result field, which is why the buffer
							// is reached as ServiceManagerActivity.this.result below.
							String[] result=resultTemp.split(" ");
							// The third token is parsed as decimal, so "23" equals 23 as written;
							// a token holding hex letters throws and the catch below discards the
							// whole buffer.
							if(resultTemp.contains("3a 01 23") && Integer.parseInt(result[2])==23){
								// Searches the buffer from the first status frame onward; "01 01
								// 26" anywhere after it is taken as the tester reporting the
								// battery connected.
								int index = ServiceManagerActivity.this.result.indexOf("3a 01 23");
								String subStr = ServiceManagerActivity.this.result.substring(index);
								if(subStr.contains("01 01 26")){
									if (usbAvailable) {
										bluetoothLineImg.setVisibility(View.GONE);
										usbLineImg.setVisibility(View.VISIBLE);
									} else {
										bluetoothLineImg.setVisibility(View.VISIBLE);
										usbLineImg.setVisibility(View.GONE);
									}
									batteryConnectionStatus = true;
									batteryImg.setImageResource(R.drawable.battery);
									secondConnectionLineImg.setVisibility(View.GONE);
									serviceConnectionStatus.setText("检测设备与电池之间连接正常");
									firstConnectionLineImg.setVisibility(View.GONE);
									boxImg.setImageResource(R.drawable.box);
									if (!isScane) {
										// 连接检测仪
										serviceBatteryBtn.setEnabled(true);
										serviceBatteryBtn.setTitle("售后检测");
										System.out.println("494.......");
										if (algDialog != null) {
											algDialog.dismiss();
										}
									}
								}else{
									// One dialog is created lazily and reused; its content and
									// texts are set again on every failure, and its only button
									// finishes into HomeActivity.
									if (algDialog == null) {
										algDialog = new AlertDialog.Builder(
												ServiceManagerActivity.this).create();
										algDialog.setCancelable(false);
										algDialog.show();
									}
									Window window = algDialog.getWindow();
									window.setContentView(R.layout.dialog);
									TextView title = (TextView) window
											.findViewById(R.id.alert_title);
									TextView message = (TextView) window
											.findViewById(R.id.alert_message);
									title.setText("检测仪连接提醒");
									message.setText("检测仪" + blueToothBean.getBlueToothName() + "无法连接！\n"
											+ "请检查：\n1.检测仪设备是否插在电池上。\n2.检测仪上电源指示灯是否亮起。\n3.手机与检测仪距"
											+ "离是否超15米。\n4.选择的检测仪的编号是否正确。");
									Button btnEntry = (Button) window
											.findViewById(R.id.dialog_button_entry);
									btnEntry.setText("返回首页");
									Button btnCancle = (Button) window
											.findViewById(R.id.dialog_button_cancle);
									btnCancle.setVisibility(View.GONE);
									btnEntry.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											algDialog.dismiss();
											goToActivity(ServiceManagerActivity.this,
													HomeActivity.class, true, "in");
										}
									});
									// 检测仪未连接
									batteryImg.setImageResource(R.drawable.battery_1);
									secondConnectionLineImg.setVisibility(View.VISIBLE);
									serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
									serviceBatteryBtn.setEnabled(false);
									serviceBatteryBtn.setTitle("检测仪未连接");
									System.out.println("536.........");
								}
							}else if(resultTemp.contains("3a 01 24") && Integer.parseInt(result[2])==24){
								// The hex length byte gives the payload size and each following
								// pair of tokens is one big-endian 16-bit reading; length "04"
								// with "0e 10 0e 74" adds 3600 and 3700. A length longer than the
								// tokens present throws and clears the buffer.
								int totalLength = Integer.parseInt(result[3], 16);
								for (int i = 0; i < totalLength; i += 2) {
									String str = result[i + 4] + result[i + 5];
									batteryInfo.add(Integer.parseInt(str,16));
								}
								// Next step: over USB the second voltage request is sent at once
								// (123), over Bluetooth after 300 ms (1000).
								if (usbAvailable) {
									Message msg4 = new Message();
									msg4.what = 123;
									this.sendMessage(msg4);
								} else {
									Message msg4 = new Message();
									msg4.what = 1000;
									this.sendMessageDelayed(msg4, 300);
								}
							}else if(resultTemp.contains("3a 01 25") && Integer.parseInt(result[2])==25){
								int totalLength = Integer.parseInt(result[3], 16);
								for (int i = 0; i < totalLength; i += 2) {
									String str = result[i + 4] + result[i + 5];
									batteryInfo.add(Integer.parseInt(str,16));
								}
								// A sorted copy is used so batteryInfo keeps cell order for the
								// report; only the extremes go to the grading in message 112.
								List<Integer> temp = new ArrayList<Integer>();
								for (int j = 0; j < batteryInfo.size(); j++) {
									temp.add(batteryInfo.get(j));
								}
								Collections.sort(temp);
								if (temp.size() > 0) {
									maxPercentVal = temp.get(temp.size() - 1);
									minPercentVal = temp.get(0);
								}
								Message msg5 = new Message();
								msg5.what = 1111;
								this.sendMessageDelayed(msg5, 300);
							}else if(resultTemp.contains("3a 01 28") && Integer.parseInt(result[2])==28){
								Message msg2 = new Message();
								msg2.what = 1111;
								msg2.obj = resultTemp;
								mHandler.sendMessage(msg2);
							}else if(resultTemp.contains("3a 01 31") && Integer.parseInt(result[2])==31){
								// The ID is built from three bytes: the two number bytes are
								// ordered with the numerically smaller first, the high nibble of
								// the third plus 15 is the year, its low nibble the month. For "00
								// 2a 93" the number is 0x002a = 42 padded to "0042", year 9 + 15 =
								// 24, month "03", giving "TN24030042".
								String firstStr = result[4];
								String secondStr = result[5];
								String thirdStr = result[6];
								String batteryNum;
								String yearStr;
								String monthStr;
								if (Integer.parseInt(firstStr, 16) > Integer
										.parseInt(secondStr, 16)) {
									batteryNum = secondStr + firstStr;
								} else {
									batteryNum = firstStr + secondStr;
								}
								yearStr = ((Integer
										.parseInt(thirdStr.substring(0, 1), 16)) + 15)
										+ "";
								monthStr = Integer
										.parseInt(thirdStr.substring(1, 2), 16)
										+ "";
								int monthOffset = 2 - monthStr.length();
								for (int i = 0; i < monthOffset; i++) {
									monthStr = "0" + monthStr;
								}
								String batteryNumStr = Integer.parseInt(
										batteryNum, 16) + "";
								if (!"".equals(batteryNumStr)) {
									int offset = 4 - batteryNumStr.length();
									for (int i = 0; i < offset; i++) {
										batteryNumStr = "0" + batteryNumStr;
									}
									batteryId = "TN" + yearStr + monthStr
											+ batteryNumStr;
									// Stored on the application object; message 112 then grades
									// the test 300 ms later.
									application.setBatteryNum(batteryId);
								} else {
									application.setBatteryNum("");
								}
								this.sendEmptyMessageDelayed(112, 300);
							}
						}
						// The buffer is emptied after every terminated chunk, whether or not any
						// frame in it was recognised.
						result = "";
					}else{
						// 如果不是0D0A结束，则记录
						result += resultStr;
					}
				} catch (Exception e) {
					// Any parse error discards all buffered text, so a partly received frame is
					// dropped rather than parsed again later.
					result = "";
					e.printStackTrace();
				}
				break;
			// Alternative parser for a single chunk: it looks for markers in the order 28, 25, 24,
			// 23 and handles only the first one found, instead of splitting on terminators as
			// message 111 does.
			case 444:
				String restultStr = (String) msg.obj;
					if (restultStr.contains("3a 01 28")) {
						try {
							int index = restultStr.indexOf("3a 01 28");
							String subStr = restultStr.substring(index);
							Message msg2 = new Message();
							msg2.what = 1111;
							msg2.obj = subStr;
							this.sendMessageDelayed(msg2, 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (restultStr.contains("3a 01 25")) {
						try {
							int index = restultStr.indexOf("3a 01 25");
							String subStr = restultStr.substring(index);
							String[] result = subStr.split(" ");
							if (Integer.parseInt(result[2]) == 25) {
								int totalLength = Integer.parseInt(result[3], 16);
								for (int i = 0; i < totalLength; i += 2) {
									String str = result[i + 4] + result[i + 5];
									batteryInfo.add(Integer.parseInt(str,
											16));
								}
								List<Integer> temp = new ArrayList<Integer>();
								for (int j = 0; j < batteryInfo.size(); j++) {
									temp.add(batteryInfo.get(j));
								}
								Collections.sort(temp);
								if (temp.size() > 0) {
									maxPercentVal = temp.get(temp.size() - 1);
									minPercentVal = temp.get(0);
								}
								Message msg5 = new Message();
								msg5.what = 1111;
								this.sendMessageDelayed(msg5, 300);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (restultStr.contains("3a 01 24")) {
						try {
							int index = restultStr.indexOf("3a 01 24");
							String subStr = restultStr.substring(index);
							String[] result = subStr.split(" ");
							if (Integer.parseInt(result[2]) == 24) {
								int totalLength = Integer.parseInt(result[3], 16);
								for (int i = 0; i < totalLength; i += 2) {
									String str = result[i + 4] + result[i + 5];
									batteryInfo.add(Integer.parseInt(str,
											16));
								}
								Message msg4 = new Message();
								msg4.what = 1000;
								this.sendMessageDelayed(msg4, 300);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (restultStr.contains("3a 01 23")) {
						try {
							int index = restultStr.indexOf("3a 01 23");
							String subStr = restultStr.substring(index);
							// Unlike message 111, this branch enables the test button without
							// looking at isScane.
							if(subStr.contains("01 01 26")){
								System.out.println("26");
								// 连接检测仪
								firstConnectionLineImg.setVisibility(View.GONE);
								boxImg.setImageResource(R.drawable.box);
								serviceBatteryBtn.setEnabled(true);
								serviceBatteryBtn.setTitle("售后检测");
								secondConnectionLineImg.setVisibility(View.GONE);
								System.out.println("373.....");
								batteryImg.setImageResource(R.drawable.battery);
								secondConnectionLineImg.setVisibility(View.GONE);
								serviceConnectionStatus.setText("检测设备与电池之间连接正常");
							}else{
								System.out.println("25");
								if (algDialog == null) {
									algDialog = new AlertDialog.Builder(
											ServiceManagerActivity.this).create();
									algDialog.setCancelable(false);
									algDialog.show();
								}
								Window window = algDialog.getWindow();
								window.setContentView(R.layout.dialog);
								TextView title = (TextView) window
										.findViewById(R.id.alert_title);
								TextView message = (TextView) window
										.findViewById(R.id.alert_message);
								title.setText("检测仪连接提醒");
								message.setText("检测仪" + blueToothBean.getBlueToothName() + "无法连接！\n"
										+ "请检查：\n1.检测仪设备是否插在电池上。\n2.检测仪上电源指示灯是否亮起。\n3.手机与检测仪距"
										+ "离是否超15米。\n4.选择的检测仪的编号是否正确。");
								Button btnEntry = (Button) window
										.findViewById(R.id.dialog_button_entry);
								btnEntry.setText("返回首页");
								Button btnCancle = (Button) window
										.findViewById(R.id.dialog_button_cancle);
								btnCancle.setVisibility(View.GONE);
								btnEntry.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										algDialog.dismiss();
										goToActivity(ServiceManagerActivity.this,
												HomeActivity.class, true, "in");
									}
								});
								// 检测仪未连接
								firstConnectionLineImg.setVisibility(View.GONE);
								boxImg.setImageResource(R.drawable.box);
								serviceBatteryBtn.setEnabled(false);
								serviceBatteryBtn.setTitle("检测仪未连接");
								secondConnectionLineImg.setVisibility(View.VISIBLE);
								System.out.println("421。。。。。。。。。。。。");
								batteryImg.setImageResource(R.drawable.battery_1);
								serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			// msg.obj must be a String: it is toasted, then an empty text shows the
			// tester-to-battery link as broken and any other text shows the USB link as connected.
			case 141:
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				String test = (String) msg.obj;
				if (test.equals("")) {
					batteryImg.setImageResource(R.drawable.battery_1);
					secondConnectionLineImg.setVisibility(View.VISIBLE);
					serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
					serviceBatteryBtn.setEnabled(false);
					serviceBatteryBtn.setTitle("检测仪未连接");
					System.out.println("952。。。。。。。。。。。");
				} else {
					usbLineImg.setVisibility(View.VISIBLE);
					bluetoothLineImg.setVisibility(View.GONE);
					batteryConnectionStatus = true;
					batteryImg.setImageResource(R.drawable.battery);
					secondConnectionLineImg.setVisibility(View.GONE);
					serviceConnectionStatus.setText("检测设备与电池之间连接正常");
					firstConnectionLineImg.setVisibility(View.GONE);
					boxImg.setImageResource(R.drawable.box);
					// 连接检测仪
					serviceBatteryBtn.setEnabled(true);
					serviceBatteryBtn.setTitle("售后检测");
					System.out.println("968...");
				}
				break;
			// Phone-to-tester link lost: shows the reusable failure dialog, hides both link lines
			// and marks both links and the tester box as broken.
			case 12:
				if (algDialog == null) {
					algDialog = new AlertDialog.Builder(
							ServiceManagerActivity.this).create();
					algDialog.setCancelable(false);
					algDialog.show();
				}
				Window window = algDialog.getWindow();
				window.setContentView(R.layout.dialog);
				TextView title = (TextView) window
						.findViewById(R.id.alert_title);
				TextView message = (TextView) window
						.findViewById(R.id.alert_message);
				title.setText("检测仪连接提醒");
				message.setText("检测仪" + blueToothBean.getBlueToothName() + "无法连接！\n"
						+ "请检查：\n1.检测仪设备是否插在电池上。\n2.检测仪上电源指示灯是否亮起。\n3.手机与检测仪距"
						+ "离是否超15米。\n4.选择的检测仪的编号是否正确。");
				Button btnEntry = (Button) window
						.findViewById(R.id.dialog_button_entry);
				btnEntry.setText("返回首页");
				Button btnCancle = (Button) window
						.findViewById(R.id.dialog_button_cancle);
				btnCancle.setVisibility(View.GONE);
				btnEntry.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						algDialog.dismiss();
						goToActivity(ServiceManagerActivity.this,
								HomeActivity.class, true, "in");
					}
				});
				// 检测仪未连接
				bluetoothLineImg.setVisibility(View.GONE);
				usbLineImg.setVisibility(View.GONE);
				batteryImg.setImageResource(R.drawable.battery_1);
				firstConnectionLineImg.setVisibility(View.VISIBLE);
				boxImg.setImageResource(R.drawable.box_1);
				serviceBatteryBtn.setEnabled(false);
				serviceBatteryBtn.setTitle("检测仪未连接");
				System.out.println("796.......");
				secondConnectionLineImg.setVisibility(View.VISIBLE);
				serviceConnectionStatus.setText("手机与锂电检测仪之间连接断开");
				// Retries Bluetooth from here only while no adapter has been fetched and an
				// address is saved.
				try {
					if (bluetoothAdapter == null
							&& blueToothAddress != null
							&& !blueToothAddress.equals("")) {
						checkBlueTooth();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;		
			// Bluetooth counterpart of 123: writes the second voltage request to the socket, and
			// the reply comes back through the reader thread as message 111.
			case 1000:
				// 查询并发送检测电池二的命令
				try {
					String testing = hexStr2Str(fetchBatteryInfo2);
					byte[] buffer = testing.getBytes();
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(buffer, 0, buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// After the readings, the battery ID request follows: 100 ms later over USB (1124) or
			// 300 ms later over Bluetooth (11001).
			case 1111:
				if (usbAvailable) {
					Message msg4 = new Message();
					msg4.what = 1124;
					this.sendMessageDelayed(msg4, 100);
				} else {
					Message msg4 = new Message();
					msg4.what = 11001;
					this.sendMessageDelayed(msg4, 300);
				}

				break;

			// Posted by the runnable on every tick while USB is open: writes the status query over
			// USB and judges the outcome 100 ms later in message 333.
			case 11:
				checkBatteryStatus = false;
				try {
					String asic = hexStr2Str(checkBatteryStatusStr);
					byte[] buf = asic.getBytes();
					mPhysicaloid.write(buf, buf.length);
					Message status = new Message();
					status.what = 333;
					this.sendMessageDelayed(status, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 123:
				try {
					String asic2 = hexStr2Str(fetchBatteryInfo2);
					byte[] buf2 = asic2.getBytes();
					mPhysicaloid.write(buf2, buf2.length);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				break;
			// Decides the link view from batteryConnectionStatus, which the status reply handled
			// in 111 must set within the 100 ms; if it is false the failure dialog is shown.
			case 333:
				if (usbAvailable) {
					bluetoothLineImg.setVisibility(View.GONE);
					usbLineImg.setVisibility(View.VISIBLE);
				} else {
					bluetoothLineImg.setVisibility(View.VISIBLE);
					usbLineImg.setVisibility(View.GONE);
				}
				if (batteryConnectionStatus) {
					firstConnectionLineImg.setVisibility(View.GONE);
					boxImg.setImageResource(R.drawable.box);
					// 连接检测仪
					serviceBatteryBtn.setEnabled(true);
					serviceBatteryBtn.setTitle("售后检测");
					secondConnectionLineImg.setVisibility(View.GONE);
					System.out.println("652....");
					batteryImg.setImageResource(R.drawable.battery);
					secondConnectionLineImg.setVisibility(View.GONE);
					serviceConnectionStatus.setText("检测设备与电池之间连接正常");
				} else {
					firstConnectionLineImg.setVisibility(View.GONE);
					boxImg.setImageResource(R.drawable.box);
					if (algDialog == null) {
						algDialog = new AlertDialog.Builder(
								ServiceManagerActivity.this).create();
						algDialog.setCancelable(false);
						algDialog.show();
					}
					Window window2 = algDialog.getWindow();
					window2.setContentView(R.layout.dialog);
					TextView title2 = (TextView) window2
							.findViewById(R.id.alert_title);
					TextView message2 = (TextView) window2
							.findViewById(R.id.alert_message);
					title2.setText("检测仪连接提醒");
					message2.setText("检测仪" + blueToothBean.getBlueToothName() + "无法连接！\n"
							+ "请检查：\n1.检测仪设备是否插在电池上。\n2.检测仪上电源指示灯是否亮起。\n3.手机与检测仪距"
							+ "离是否超15米。\n4.选择的检测仪的编号是否正确。");
					Button btnEntry2 = (Button) window2
							.findViewById(R.id.dialog_button_entry);
					btnEntry2.setText("返回首页");
					Button btnCancle2 = (Button) window2
							.findViewById(R.id.dialog_button_cancle);
					btnCancle2.setVisibility(View.GONE);
					btnEntry2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							algDialog.dismiss();
							goToActivity(ServiceManagerActivity.this,
									HomeActivity.class, true, "in");
						}
					});
					// 检测仪未连接
					batteryImg.setImageResource(R.drawable.battery_1);
					secondConnectionLineImg.setVisibility(View.VISIBLE);
					serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
					serviceBatteryBtn.setEnabled(false);
					serviceBatteryBtn.setTitle("检测仪未连接");
					System.out.println("701.........");
				}
				// Reset so the next poll starts as not connected.
				batteryConnectionStatus = false;
				break;
			case 1124:
				try {
					String asic4 = hexStr2Str(queryBatteryId);
					byte[] buf4 = asic4.getBytes();
					mPhysicaloid.write(buf4, buf4.length);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				break;
			case 11001:
				try {
					String testing = hexStr2Str(queryBatteryId);
					byte[] buffer = testing.getBytes();
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(buffer, 0, buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Grades the test. A reading below 2.3 V or above 4.3 V is a fault; otherwise the gap
			// between the two cells' percentages decides: 15 or more is a fault, 11 to 14 asks for
			// a long charge, 10 or less is normal. Max 3900 maps to 45 and min 3846 to 34, a gap
			// of 11, so the charge advice is shown.
			case 112:
				serviceBatteryBtn.setCurrentValues(100);

				scannerResultLayout.setVisibility(View.VISIBLE);

				int delta_soc = Math.abs(checkPercent(maxPercentVal)
						- checkPercent(minPercentVal));
				String delta_soc_result = ".△SOC值:";
				if ((minPercentVal / 1000F < 2.3f)
						|| (maxPercentVal / 1000F > 4.3f)) {
					// This code is passed to the next screen with the report when the user
					// continues.
					batteryBadCode = "000";
					// 存在故障
					serviceConnectionResultFlag.setText("存在故障");
					serviceConnectionResultFlag
							.setTextColor(Color.rgb(255, 0, 0));
					serviceResultContent
							.setText("经检测电池存在故障，需要进行更换处理");
					// The next-step button is offered only when the function code read under
					// "2003" in onCreate is present.
					if(termService!=null&&!termService.equals("")){
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
						serviceNextTap.setEnabled(true);
						serviceNextTap.setVisibility(View.VISIBLE);
					}else{
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
						serviceNextTap.setEnabled(false);
						serviceNextTap.setVisibility(View.GONE);
					}
					delta_soc_result += "计算出错";
				} else {
					if ((delta_soc == 15) || (delta_soc > 15)) {
						batteryBadCode = "000";
						// 存在故障
						serviceConnectionResultFlag.setText("存在故障");
						serviceConnectionResultFlag
								.setTextColor(Color.rgb(255, 0, 0));
						serviceResultContent
								.setText("经检测电池存在故障，需要进行更换处理");
						if(termService!=null&&!termService.equals("")){
							serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
							serviceNextTap.setEnabled(true);
							serviceNextTap.setVisibility(View.VISIBLE);
						}else{
							serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
							serviceNextTap.setEnabled(false);
							serviceNextTap.setVisibility(View.GONE);
						}
					} else if ((delta_soc < 15) && (delta_soc > 10)) {
						// 正常
						serviceConnectionResultFlag.setText("检测正常");
						serviceConnectionResultFlag
								.setTextColor(Color.rgb(218, 156, 97));
						serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
						serviceNextTap.setEnabled(false);
						serviceNextTap.setVisibility(View.GONE);
					} else {
						// 正常
						serviceConnectionResultFlag.setText("检测正常");
						serviceConnectionResultFlag
								.setTextColor(Color.rgb(0, 255, 0));
						serviceResultContent
								.setText("经检测电池各项功能指标均正常,请放心使用。");
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
						serviceNextTap.setEnabled(false);
						serviceNextTap.setVisibility(View.GONE);
					}
					delta_soc_result += delta_soc + "%";
				}
				// Overrides the verdict to fault when any of positions 3, 5 or 8, labelled by
				// getBatteryStatusResultByPosition as high-temperature, internal-resistance and
				// over-charge history, is non-zero.
				if ((batteryStatusResult.size() > 0)
						&& ((batteryStatusResult.get(3) != 0)
								|| (batteryStatusResult.get(5) != 0) || (batteryStatusResult
									.get(8) != 0))) {
					// 存在故障
					serviceConnectionResultFlag.setText("存在故障");
					serviceConnectionResultFlag
							.setTextColor(Color.rgb(255, 0, 0));
					serviceResultContent
							.setText("经检测电池存在故障，需要进行更换处理");
					if(termService!=null&&!termService.equals("")){
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
						serviceNextTap.setEnabled(true);
						serviceNextTap.setVisibility(View.VISIBLE);
					}else{
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
						serviceNextTap.setEnabled(false);
						serviceNextTap.setVisibility(View.GONE);
					}

				}

				// Lists each cell in volts, printing any reading above 4.3 V as 0; Html.fromHtml
				// turns the "<br>" separators into line breaks before the text is set.
				String battery = "";
				for (int i = 0; i < batteryInfo.size(); i++) {
					battery = battery
							+ ".电芯"
							+ (i + 1)
							+ "电压:"
							+ ((batteryInfo.get(i) / 1000F) > 4.3f ? 0f
									: (batteryInfo.get(i) / 1000F)) + "V";
					battery += "<br>";
				}
				battery += delta_soc_result;
				serviceConnectionReportContentTxt.setText(Html.fromHtml(battery).toString());
				// Test finished, so later status replies may enable the button again.
				isScane = false;
				break; 
			case 200:
				isScane = false;
				break;
			// Posted by connect after every attempt: draws the Bluetooth line and the tester box
			// but keeps the test button disabled until a status reply confirms the battery.
			case 222:
				bluetoothLineImg.setVisibility(View.VISIBLE);
				usbLineImg.setVisibility(View.GONE);
				firstConnectionLineImg.setVisibility(View.GONE);
				boxImg.setImageResource(R.drawable.box);

				serviceBatteryBtn.setEnabled(false);
				System.out.println("439......");
				serviceBatteryBtn.setTitle("检测仪未连接");

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Connection poller, reposted every 2000 ms until close removes it. With USB open it selects
	 * USB, queries status over USB, drops any Bluetooth socket and cancels the Bluetooth timer;
	 * otherwise it tries Bluetooth and reopens USB. usbAvailable still true in that branch means
	 * USB was in use earlier and is now closed, so the disconnected dialog is shown.
	 */
	private Runnable runnable = new Runnable() {// 在原线程中运行

		@Override
		public void run() {
			// 监测USB是否可以，如果可以则不低效的监测蓝牙了
			if (mPhysicaloid.isOpened() == true) {
				usbAvailable = true;// usb连接可以
				mHandler.sendEmptyMessage(11);
				try {
					if (socket != null) {
						// Stopping the reader before closing keeps it off the closed socket; null
						// lets checkBlueTooth connect again later.
						threadstatus = false;
						socket.close();
						socket = null;// 蓝牙断开后可重新连接
					}
				} catch (Exception e) {
					e.printStackTrace();// 蓝牙连接关闭
				}
				// Stops the 500 ms Bluetooth status task, which would otherwise set usbAvailable
				// back to false.
				timer.cancel();
			} else {

				if (blueToothAddress == null || blueToothAddress.equals("")) {
					mHandler.sendEmptyMessage(12);
				} else {
					checkBlueTooth();
				}
				try {
					// Reopening on each tick lets a cable plugged in later be picked up on the
					// next run.
					mPhysicaloid.setStopBits(1);
					mPhysicaloid.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (usbAvailable) {
					mHandler.sendEmptyMessage(12);
				}
			}
			mHandler.postDelayed(this, 2000);
		}
	};

	private String termService = null;
	private String resultCode;

	/**
	 * Fills the charge table with 101 ascending readings, one per percent from 0 to 100: 2300 sits
	 * at index 0 and 4200 at index 100. onCreate calls it before any test can reach checkPercent.
	 */
	private void initialValues() {

		this.values.add(2300);

		this.values.add(3027);

		this.values.add(3223);

		this.values.add(3331);

		this.values.add(3408);

		this.values.add(3467);

		this.values.add(3516);

		this.values.add(3556);

		this.values.add(3586);

		this.values.add(3608);

		this.values.add(3625);

		this.values.add(3637);

		this.values.add(3646);

		this.values.add(3654);

		this.values.add(3662);

		this.values.add(3671);

		this.values.add(3681);

		this.values.add(3691);

		this.values.add(3702);

		this.values.add(3713);

		this.values.add(3726);

		this.values.add(3737);

		this.values.add(3749);

		this.values.add(3760);

		this.values.add(3771);

		this.values.add(3781);

		this.values.add(3792);

		this.values.add(3801);

		this.values.add(3808);

		this.values.add(3815);

		this.values.add(3822);

		this.values.add(3828);

		this.values.add(3835);

		this.values.add(3840);

		this.values.add(3846);

		this.values.add(3852);

		this.values.add(3857);

		this.values.add(3863);

		this.values.add(3868);

		this.values.add(3873);

		this.values.add(3878);

		this.values.add(3882);

		this.values.add(3887);

		this.values.add(3891);

		this.values.add(3896);

		this.values.add(3900);

		this.values.add(3904);

		this.values.add(3908);

		this.values.add(3912);

		this.values.add(3916);

		this.values.add(3920);

		this.values.add(3925);

		this.values.add(3929);

		this.values.add(3933);

		this.values.add(3938);

		this.values.add(3942);

		this.values.add(3947);

		this.values.add(3951);

		this.values.add(3956);

		this.values.add(3960);

		this.values.add(3965);

		this.values.add(3970);

		this.values.add(3975);

		this.values.add(3979);

		this.values.add(3985);

		this.values.add(3990);

		this.values.add(3996);

		this.values.add(4000);

		this.values.add(4005);

		this.values.add(4009);

		this.values.add(4013);

		this.values.add(4017);

		this.values.add(4020);

		this.values.add(4023);

		this.values.add(4026);

		this.values.add(4029);

		this.values.add(4032);

		this.values.add(4035);

		this.values.add(4039);

		this.values.add(4044);

		this.values.add(4047);

		this.values.add(4051);

		this.values.add(4054);

		this.values.add(4057);

		this.values.add(4060);

		this.values.add(4063);

		this.values.add(4067);

		this.values.add(4070);

		this.values.add(4073);

		this.values.add(4078);

		this.values.add(4082);

		this.values.add(4087);

		this.values.add(4092);

		this.values.add(4097);

		this.values.add(4103);

		this.values.add(4111);

		this.values.add(4120);

		this.values.add(4129);

		this.values.add(4141);

		this.values.add(4156);

		this.values.add(4200);
	}

	/**
	 * Handles discovery started by checkBlueTooth: when a found device matches the saved address,
	 * discovery stops and the bond state decides the next step. Not bonded starts pairing through
	 * the hidden createBond method, bonding only shows a toast, and bonded connects on a new
	 * thread because connect blocks.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 获取蓝牙设备
				final BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				System.out.println(device.getName());
				// 连接
				if (device.getAddress().equalsIgnoreCase(blueToothAddress)) {
					bluetoothAdapter.cancelDiscovery();
					System.out.println("blue tooth address is "
							+ device.getAddress());
					int connectState = device.getBondState();
					System.out.println("status is " + connectState);
					switch (connectState) {
					// 未配对
					case 10:
						try {
							Method createBondMethod = BluetoothDevice.class
									.getMethod("createBond");
							createBondMethod.invoke(device);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 11:
						toastShort("蓝牙正在配对...");
						break;
					case 12:
						System.out.println("connection.........");
						try {
							new Thread(new Runnable() {
								public void run() {
									try {
										connect(device);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				} else {
					if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
							.equals(action)) {
						BluetoothDevice device2 = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if (device2.getAddress().equalsIgnoreCase(
								blueToothAddress)) {
							int connectState = device.getBondState();
							switch (connectState) {
							// 配对完成
							case 12:
								try {
									new Thread(new Runnable() {
										public void run() {
											try {
												connect(device);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}

								catch (Exception e) {
									e.printStackTrace();
								}

								break;
							}
						}
					}
				}

			}
		}
	};

	StringBuffer stringBuffer = new StringBuffer();

	// 电池状态各项对应的显示名称
	private String getBatteryStatusResultByPosition(int position) {
		// Returns the report label for positions 0 to 10 and an empty string for any other
		// position.
		String result = "";
		if (position == 0) {
			result = ".实时SOC1:";
		} else if (position == 1) {
			result = ".最大SOC2:";
		} else if (position == 2) {
			result = ".电池组温度:";
		} else if (position == 3) {
			result = ".历史高温次数:";
		} else if (position == 4) {
			result = ".历史均衡次数:";
		} else if (position == 5) {
			result = ".历史内阻异常记录:";
		} else if (position == 6) {
			result = ".历史过流短路异常次数:";
		} else if (position == 7) {
			result = ".历史过放异常次数记录:";
		} else if (position == 8) {
			result = ".历史过充异常记录:";
		} else if (position == 9) {
			result = ".充满电次数记录:";
		} else if (position == 10) {
			result = ".全放电次数记录:";
		}
		return result;
	}

	// 获取soc值代入原电压值
	private int checkPercent(int voltageValue) {
		// Returns the index of the first table entry not below the reading, which is the charge
		// percentage. 3600 first fits under 3608 at index 9; a reading at or below 2300 gives 0,
		// one above 4200 runs off the end and gives 100, the last index, and an empty table gives
		// 0.
		int percent = 0;
		for (int k = 0; k < this.values.size(); k++) {
			if (voltageValue <= this.values.get(k)) {
				percent = k;
				break;
			} else {
				percent = k;
			}
		}
		return percent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library tracks the time this screen is in front.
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
		setContentView(R.layout.activity_service_manager);
		// The starting intent must carry extras; without them getExtras returns null and this line
		// throws.
		this.volt = getIntent().getExtras().getString("volt");
		aftersalestest = (TextView) findViewById(R.id.aftersalestest);
		if (ConstantUtil.isEmpty(volt)) {
			aftersalestest.setText("售后检测");
		} else {
			aftersalestest.setText("售后检测");
		}
		
		// Registered before any Bluetooth work so discovery results reach the receiver; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter(); // 创建一个IntentFilter对象
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		try {
			registerReceiver(receiver, intentFilter); // 注册一个广播状态改变接收器
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		application = (StarApplication) this.getApplication();
		callphone = (ImageView) findViewById(R.id.callphoneid);
		service_call1 = (RelativeLayout) findViewById(R.id.service_call1);
		callphone.setOnClickListener(this);
		service_connection_report_content = (RelativeLayout) findViewById(R.id.service_connection_report_content);
		// The codes found under these keys decide below whether the next-step button and the
		// report section are shown.
		this.termService = application.getFunctionCode().get("2003");
		this.resultCode = application.getFunctionCode().get("2008");
		blueToothListManager = new BlueToothListManager(this);
		blueToothBean = this.blueToothListManager.queryBlueTooth();
		this.blueToothAddress = blueToothBean.getBlueToothAddress();
		usbLineImg = (ImageView) findViewById(R.id.usb_line_img);
		bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_img);
		// initial voltage table
		initialValues();
		// initial physicaloid for the communication between the mobile and usb
		this.mPhysicaloid = new Physicaloid(this);
		this.mPhysicaloid.setStopBits(1);
		this.mPhysicaloid.open();
		// The read listener hex-encodes each USB chunk and posts it as message 111, the same path
		// the Bluetooth reader uses, so both transports share one parser.
		this.mPhysicaloid.addReadListener(new ReadLisener() {
			public void onRead(int size) {
				byte[] buf = new byte[size];
				mPhysicaloid.read(buf, size);
				// get the message
				Message msg = new Message();
				msg.what = 111;
				msg.obj = toHexStr(buf, buf.length);
				mHandler.sendMessage(msg);
			}
		});
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		batteryImg = (ImageView) findViewById(R.id.battery_img);
		boxImg = (ImageView) findViewById(R.id.box_img);
		scannerResultLayout = (RelativeLayout) findViewById(R.id.scanner_result_layout);
		firstConnectionLineImg = (ImageView) findViewById(R.id.first_connection_line);
		secondConnectionLineImg = (ImageView) findViewById(R.id.second_connection_line);
		serviceConnectionStatus = (TextView) findViewById(R.id.service_connection_status);
		serviceBatteryBtn = (ColorArcProgressBar) findViewById(R.id.service_battery_btn);
		serviceBatteryBtn.setIsNeedTitle(true);
		serviceBatteryBtn.setOnClickListener(this);

		serviceConnectionResultFlag = (TextView) findViewById(R.id.service_connection_result_flag);
		serviceResultContent = (TextView) findViewById(R.id.service_result_content);
		serviceNextTap = (Button) findViewById(R.id.service_next_tap);
		serviceNextTap.setOnClickListener(this);
		serviceConnectionReport = (RelativeLayout) findViewById(R.id.service_connection_report);
		serviceConnectionReport.setOnClickListener(this);
		serviceConnectionReportContentTxt = (TextView) findViewById(R.id.service_connection_report_content_txt);
		System.out.println("----------------------00000------------------");
		// Without a saved tester only the settings dialog appears and the polling runnable is
		// never posted.
		if (blueToothAddress == null || blueToothAddress.equals("")) {// 无蓝牙检测
			final AlertDialog alg = new AlertDialog.Builder(this).create();
			alg.setCancelable(false);
			alg.show();
			Window window = alg.getWindow();
			window.setContentView(R.layout.dialog);
			TextView title = (TextView) window.findViewById(R.id.alert_title);
			TextView message = (TextView) window
					.findViewById(R.id.alert_message);
			title.setText("检测仪连接提醒");
			message.setText("您还未选择锂电检测仪，请前往“蓝牙设置”选择一个检测仪！");
			Button btnEntry = (Button) window
					.findViewById(R.id.dialog_button_entry);
			btnEntry.setText("前往蓝牙设置");
			Button btnCancle = (Button) window
					.findViewById(R.id.dialog_button_cancle);
			btnCancle.setVisibility(View.GONE);
			btnEntry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alg.cancel();
					goToActivity(ServiceManagerActivity.this,
							BlueTootListActivity.class, true, "in");
				}
			});
		} else {
			mHandler.post(runnable);
		}
		// The test button starts disabled; a status reply showing the battery connected enables
		// it.
		serviceBatteryBtn.setEnabled(false);
		serviceBatteryBtn.setTitle("检测仪未连接");
		System.out.println("1213。。。。。。。。。。");
		// 界面下一级跳转判断
		if(termService!=null&&!termService.equals("")){// 售后信息采集
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setVisibility(View.VISIBLE);
		}else{
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
			serviceNextTap.setEnabled(false);
			serviceNextTap.setVisibility(View.GONE);
		}
		if(resultCode!=null&&!resultCode.equals("")){
			service_connection_report_content.setVisibility(View.VISIBLE);
			serviceConnectionReport.setVisibility(View.VISIBLE);
		}else{
			service_connection_report_content.setVisibility(View.GONE);
			serviceConnectionReport.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Stops the poller and USB, the Bluetooth timer, then the socket, each in its own try so a
		// failure in one does not skip the others.
		case R.id.back_btn:
			try {
				close();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			try {
				timer.cancel();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			finish();
			setGo("out");
			break;
		// ACTION_CALL places the call directly rather than opening the dialer, which needs the
		// phone-call permission.
		case R.id.callphoneid:
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:400-0000000"));
			startActivity(intent);
			break;
		// Starts a test: resets the previous verdict and readings, then sends the first voltage
		// request over whichever transport usbAvailable names; the reply drives the rest of the
		// test through mHandler.
		case R.id.service_battery_btn:

			serviceBatteryBtn.setCurrentValues(90);

			this.isScane = true;
			scannerResultLayout.setVisibility(View.GONE);
			serviceConnectionReportContentTxt.setText("");
			serviceConnectionResultFlag.setText("");
			serviceResultContent.setText("");
			serviceBatteryBtn.setEnabled(false);
			batteryInfo.clear();
			batteryStatusResult.clear();
			if (usbAvailable) {
				try {
					String asic = hexStr2Str(this.fetchBatteryInfo);
					byte[] buf = asic.getBytes();
					mPhysicaloid.write(buf, buf.length);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String testing = hexStr2Str(this.fetchBatteryInfo);
					byte[] buffer = testing.getBytes();
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(buffer, 0, buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Hands the report text and batteryBadCode to the next screen.
		case R.id.service_next_tap:// -------售后信息采集------
			Bundle bundle = new Bundle();
			bundle.putString("result", serviceConnectionReportContentTxt.getText().toString());
			bundle.putString("batteryBadCode", batteryBadCode);
			goToActivity(ServiceManagerActivity.this, 
					TermOfServiceStatusActivity.class, false, "in", bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns spaced hex into a String whose chars carry the byte values, decoded with the platform
	 * default charset, and callers turn it back into bytes with getBytes(). Spaces are removed and
	 * letters uppercased first, so "3a 01" gives bytes 0x3A, 0x01; an odd trailing digit is
	 * ignored because the byte count is length / 2.
	 */
	public static String hexStr2Str(String hexStr) {
		hexStr = hexStr.trim().replace(" ", "");
		hexStr = hexStr.toUpperCase(Locale.US);
		char[] hexs = hexStr.toCharArray();
		byte[] bytes = new byte[hexStr.length() / 2];
		int iTmp;
		for (int i = 0; i < bytes.length; i++) {
			iTmp = mHexStr.indexOf(hexs[2 * i]) << 4;
			iTmp |= mHexStr.indexOf(hexs[2 * i + 1]);
			bytes[i] = (byte) (iTmp & 0xFF);
		}
		return new String(bytes);
	}

	/**
	 * Digit lookup for hexStr2Str: a digit's index in this string is its value.
	 */
	private static final String mHexStr = "0123456789ABCDEF";

	// 将byte数组转换为以空格分隔的16进制字符串
	private String toHexStr(byte[] b, int length) {
		// Each byte becomes two lowercase hex digits and a space, so {0x3a, 0x0d, 0x0a} gives "3a
		// 0d 0a "; the marker and terminator matching in the handler depends on this form.
		String str = "";
		for (int i = 0; i < length; i++) {
			str = str + String.format("%02x ", b[i]);
		}
		return str;
	}

	/**
	 * Ends the reader loop first, then stops the poller and USB, the Bluetooth timer and the
	 * socket, and finally unregisters the receiver added in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		threadstatus = false;// 结束蓝牙读取线程
		try {
			close();
			timer.cancel();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(receiver); // 别忘注销广播
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Stops the 2 s poller and closes USB; Bluetooth is left to callers to close.
	 */
	private void close() {
		mHandler.removeCallbacks(runnable);
		try {
			mPhysicaloid.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------检测蓝牙状态------------------------------
	private void checkBlueTooth() {
		// Does nothing while a socket exists. Otherwise it gets the adapter, turns Bluetooth on if
		// it is off, and connects on a new thread to the bonded device whose address matches the
		// saved one exactly; if none matches it starts discovery, whose results the receiver
		// handles.
		if (socket == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				toastShort("您当前的设备不支持蓝牙功能");
				return;
			} else {
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
				}
			}
			Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter
					.getBondedDevices();
			System.out.println("blue list is " + bluetoothDevices.size());
			boolean hasBlueTooth = false;
			Iterator<BluetoothDevice> iterator = bluetoothDevices.iterator();
			while (iterator.hasNext()) {
				final BluetoothDevice bluetoothDevice = iterator.next();
				if (bluetoothDevice.getAddress().equals(blueToothAddress)) {
					System.out.println("-----------------111-----------------");
					hasBlueTooth = true;
					new Thread(new Runnable() {
						public void run() {
							try {
								connect(bluetoothDevice);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				}
			}
			System.out.println("-----------------222-----------------");
			if (!hasBlueTooth) {
				System.out.println("-----------------333-----------------");
				bluetoothAdapter.startDiscovery();
			}
		}
	}

	/**
	 * Runs on a worker thread and blocks in socket.connect. It uses the standard Serial Port
	 * Profile UUID, insecure from API 10 on, and on failure retries on RFCOMM channel 1 through
	 * the hidden createRfcommSocket method. The finally block starts the reader when connected,
	 * posts 222 and schedules the status task even without a socket, so the first tick reports the
	 * loss through message 12.
	 */
	@SuppressLint("NewApi")
	private void connect(BluetoothDevice device) throws IOException {
		UUID uuid = UUID
				.fromString("00001101-0000-1000-8000-00805F9B34FB");
		if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
		} else {
			socket = device.createRfcommSocketToServiceRecord(uuid);
		}
		try {
			socket.connect();
			DialogUtil.dismissProgressDialog();
			Log.e("", "Connected");
		} catch (IOException e) {
			Log.e("", e.getMessage());
			try {
				Log.e("", "trying fallback...");
				socket = null;
				socket = (BluetoothSocket) device.getClass()
						.getMethod("createRfcommSocket", new Class[] { int.class })
						.invoke(device, new Object[] { Integer.valueOf(1) });
				socket.connect();
				Log.e("", "Connected");
			} catch (Exception e2) {
				socket = null;
				Log.e("", "Couldn't establish Bluetooth connection!");
			}

		} finally {
			if (socket != null) {
				inputStream = socket.getInputStream();
			}
			if (socket != null && socket.isConnected()) {
				threadstatus = true;
				manageThread = new ConnectedThread();
				manageThread.Start();
			}
			mHandler.sendEmptyMessage(222);
			// Every 500 ms while the socket stays connected, sends the status query over
			// Bluetooth; a disconnected socket or any exception cancels the timer, ends the reader
			// loop, drops the socket and posts 12.
			task = new TimerTask() {
				public void run() {
					try {
						if (socket != null && socket.isConnected()) {
							// Clearing usbAvailable here sends later steps of a test over
							// Bluetooth.
							usbAvailable = false;
							threadstatus = true;
							String testing = hexStr2Str(checkBatteryStatusStr);
							byte[] buffer = testing.getBytes();
							OutputStream outputStream = socket.getOutputStream();
							outputStream.write(buffer, 0, buffer.length);
						} else {
							threadstatus = false;
							timer.cancel();
							socket.close();
							socket = null;
							mHandler.sendEmptyMessage(12);
						}
					} catch (Exception e) {
						e.printStackTrace();
						timer.cancel();
						threadstatus = false;
						try {
							socket.close();
							socket = null;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						mHandler.sendEmptyMessage(12);
					}
				}
			};
			// A Timer that was cancelled throws on schedule, so a fresh Timer is made for the
			// retry.
			try {
				timer.schedule(task, 500, 500);
			} catch (Exception e4) {
				e4.printStackTrace();
				timer = new Timer();
				timer.schedule(task, 500, 500);
			}
		}
	}

	/**
	 * This Thread is never started itself: Start() starts the inner thread, which runs
	 * ServerThread and does the reading.
	 */
	@SuppressLint("NewApi")
	class ConnectedThread extends Thread {
		/**
		 * Pause in milliseconds between polls of the input stream.
		 */
		private long wait = 50;

		private class ServerThread implements Runnable {
			@Override
			public void run() {
				// Polls available() instead of blocking in read, so an idle link yields empty
				// chunks; these carry no terminator and add nothing to the buffer in message 111.
				while (threadstatus == true) {
					try {
						// 接收消息
						if (socket != null && socket.isConnected()) {
							if (inputStream != null) {
								byte[] buffer = new byte[inputStream.available()];
								inputStream.read(buffer);
								String fetchMessage = toHexStr(buffer, buffer.length);
								// get the message
								Message msg = new Message();
								msg.what = 111;
								msg.obj = fetchMessage;
								mHandler.sendMessage(msg);
								Thread.sleep(wait);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A read failure drops the socket, which lets checkBlueTooth connect
						// again, and ends the loop.
						socket = null;
						break;
					}
				}
			}
		}

		private Thread thread = new Thread(new ServerThread());

		public ConnectedThread() {
		}

		@SuppressLint("NewApi")
		public void Start() {
			thread.start();
		}

	}
}
