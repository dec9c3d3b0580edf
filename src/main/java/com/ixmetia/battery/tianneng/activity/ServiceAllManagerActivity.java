/*
 * Runs an after-sales battery check on a tester reached over USB serial or Bluetooth, and shows a
 * pass or fault verdict with per-cell readings. A Runnable on mHandler polls every two seconds,
 * preferring the USB port and otherwise connecting the stored Bluetooth device, whose TimerTask
 * then sends a status query every 500 ms. Bytes from either link are turned into lowercase hex
 * text and posted to mHandler as message 111, which reassembles frames ending in "0d 0a" and
 * dispatches on the command byte. Replies chain further requests through delayed handler messages:
 * first-port readings, then second-port readings, then the battery ID, then the verdict in message
 * 112. Parsing and UI updates run on the main thread, while the reader thread, the timer thread
 * and the handler share the socket, the stream and the flags below.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;
import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.BlueToothBean;
import com.ixmetia.battery.tianneng.db.BlueToothListManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 售后检测活动
 *
 */
public class ServiceAllManagerActivity extends BaseActivity {
	private StarApplication application;//系统参数存储
	private Button backBtn;//返回按钮
	private ImageView callphone;
	
	// ----------------蓝牙
	private BluetoothAdapter bluetoothAdapter = null;
	private BlueToothListManager blueToothListManager;
	private BlueToothBean blueToothBean;
	/**
	 * Set when the first port's readings look empty; the next tap of the first button then calls
	 * checkBlueTooth before sending its request.
	 */
	private boolean serialport=false;//是否从串口
	/**
	 * True while a readings request is in flight; status replies then leave the buttons alone so
	 * they cannot be tapped again mid-scan. Cleared when the report is shown.
	 */
	private boolean isScane=false;//按钮标识
	/**
	 * Set once a report is shown; the next tap of the first button clears it and restarts in
	 * first-port mode with isScane false.
	 */
	private boolean btnone=false;
	/**
	 * Address read from the local Bluetooth table in onCreate; an empty value makes the poll loop
	 * show the disconnected state instead of connecting.
	 */
	private String blueToothAddress="";//蓝牙地址
	/**
	 * True while the USB port is open, and it decides whether each request is written to
	 * mPhysicaloid or to the socket. Each Bluetooth timer tick sets it false.
	 */
	private boolean usbAvailable=false;//usb是否可用
	/**
	 * Shared by every Bluetooth connection; a cancelled Timer refuses new tasks, so connect
	 * replaces it when scheduling fails.
	 */
	Timer timer=new Timer();
	TimerTask task=null;
	/**
	 * Written by the connect thread, the timer thread and the reader thread as well as the main
	 * thread, hence volatile.
	 */
	volatile BluetoothSocket socket=null;

	private String batteryBadCode="";// 是否有故障
	/**
	 * Cleared before each scan and read at indices 3, 5 and 8 in message 112; nothing in this
	 * class adds to it, so that check runs only when it holds entries.
	 */
	private List<Integer> batteryStatusResult=new ArrayList<Integer>();// 故障信息
	/**
	 * Set by a status reply that contains "01 01 26" and read then reset by message 333, so each
	 * USB round needs a fresh reply to show the battery as connected.
	 */
	private boolean batteryConnectionStatus=false;// 锂电检测和电池连接状态
	private boolean checkBatteryStatus=true;
	/**
	 * Buffer of hex text received so far; a chunk not ending in "0d 0a" is appended and parsed
	 * together with a later chunk, after which the buffer is emptied.
	 */
	private String result = "";
	private String checkBatteryBadStautsResult = "";// 故障信息
	/**
	 * Ascending reading thresholds filled by initialValues; the index of the first entry not below
	 * a reading is taken as its percentage.
	 */
	private LinkedList<Integer> values = new LinkedList<Integer>();
	/**
	 * Readings from the first port; once it holds 13 values, later readings go to batteryInfo2, so
	 * its size marks which port is being read.
	 */
	private  List<Integer> batteryInfo=new ArrayList<Integer>();// 电池信息
	private  List<Integer> batteryInfo2=new ArrayList<Integer>();// 电池信息
	/**
	 * temp collects the cells chosen for the verdict and is sorted for min and max; temp2 keeps
	 * the same values in their original order for the report.
	 */
	List<Integer> temp = new ArrayList<Integer>();
	List<Integer> temp2 = new ArrayList<Integer>();
	/**
	 * Loop condition of the Bluetooth reader thread; cleared to stop it and set again when a new
	 * connection starts.
	 */
	private volatile boolean threadstatus=true;
	
	/**
	 * Each command is space-separated hex bytes turned into raw bytes by hexStr2Str; the reply
	 * carries the same third byte, which message 111 dispatches on.
	 */
	private String fetchBatteryInfo2 = "3a 01 25 01 0b 32 00 0d 0a";//获取电池电压
	private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";//获取电池电压
	private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";//检查电池连接状态
	private String queryBatteryId = "3A 01 31 01 0B 3E 00 0D 0A";//查询电池ID号
	// 子线程
	private ConnectedThread manageThread;
	/**
	 * Pack voltage passed by the caller as a string; "60", "72" and "96" choose which second-port
	 * cells count, and "96" skips the empty-port checks.
	 */
	private String volt;
	
	/**
	 * Stream of the current socket, read by ConnectedThread and reassigned on every connect.
	 */
	InputStream inputStream;
	
	private Physicaloid mPhysicaloid;//串口对象
	private TextView aftersalestest;
	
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_all_manager);
		// The caller must supply the "volt" extra; it is dereferenced without a null check when
		// readings are parsed.
		volt=getIntent().getExtras().getString("volt");
		aftersalestest=(TextView) findViewById(R.id.aftersalestestall);
		if(ConstantUtil.isEmpty(volt)){
			aftersalestest.setText("售后检测");
		}else{
			aftersalestest.setText("售后检测");
		}
		// Discovery results and bond changes arrive through this receiver, which checkBlueTooth
		// relies on when the stored device is not yet bonded.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);//用BroadcastReceiver来取得搜索结果
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		try {
			registerReceiver(receiver, intentFilter);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		application = (StarApplication)getApplication();
		service_call1=(RelativeLayout)findViewById(R.id.service_callall1);// 售后电话团队
		callphone=(ImageView)findViewById(R.id.callphoneidall);
		callphone.setOnClickListener(this);
		service_connection_report_content=(RelativeLayout)findViewById(R.id.service_connection_report_contentall);
		// Function codes from the application decide below whether the next-step button ("2003")
		// and the report panel ("2008") are shown; null or empty hides them.
		termService=application.getFunctionCode().get("2003");
		resultCode=application.getFunctionCode().get("2008");

		
		blueToothListManager = new BlueToothListManager(this);// 蓝牙数据库
		// The record's address is read directly, so a stored Bluetooth record is expected here.
		blueToothBean = blueToothListManager.queryBlueTooth();
		blueToothAddress = blueToothBean.getBlueToothAddress();

		
		usbLineImg = (ImageView) findViewById(R.id.usb_line_imgall);
		bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_imgall);
		initialValues();
		// Usb对象
		mPhysicaloid = new Physicaloid(this);
		mPhysicaloid.setStopBits(1);
		mPhysicaloid.open();
		mPhysicaloid.addReadListener(new ReadLisener() {
			
			@Override
			public void onRead(int size) {
				byte[] buf = new byte[size];
				 mPhysicaloid.read(buf, size);
				 Message msg=new Message();
				 msg.what=111;
				 msg.obj=toHexStr(buf,buf.length);
				 mHandler.sendMessage(msg);
			}
		});
		
		viewline1=findViewById(R.id.view_lineall1);
		viewline2=findViewById(R.id.view_lineall2);
		viewline2.setVisibility(View.GONE);
		viewline3=findViewById(R.id.view_lineall3);
		viewline3.setVisibility(View.GONE);
		batteryone = (Button) findViewById(R.id.service_battery_btnall);// 电池检测(握手)
		batteryone.setOnClickListener(this);
		// Both test buttons start disabled; only a status reply confirming the battery link
		// enables one of them.
		batteryone.setEnabled(false);
		batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
		promptall=(Button) findViewById(R.id.promptall);
		promptall.setVisibility(View.GONE);
		batterytwo=(Button) findViewById(R.id.service_battery_btnallt);// 电池检测
		batterytwo.setOnClickListener(this);
		batterytwo.setEnabled(false);
		batterytwo.setVisibility(View.GONE);
		backBtn = (Button) findViewById(R.id.back_btnall);// 返回按钮
		backBtn.setOnClickListener(this);
		batteryImg = (ImageView) findViewById(R.id.battery_imgall);
		boxImg = (ImageView) findViewById(R.id.box_imgall);
		scannerResultLayout = (RelativeLayout) findViewById(R.id.scanner_result_layoutall);
		firstConnectionLineImg = (ImageView) findViewById(R.id.first_connection_lineall);
		secondConnectionLineImg = (ImageView) findViewById(R.id.second_connection_lineall);
		serviceConnectionStatus = (TextView) findViewById(R.id.service_connection_statusall);
		serviceConnectionResultFlag = (TextView) findViewById(R.id.service_connection_result_flagall);
		serviceResultContent = (TextView) findViewById(R.id.service_result_contentall);
		serviceNextTap = (Button) findViewById(R.id.service_next_tapall);
		serviceNextTap.setOnClickListener(this);
		serviceConnectionReport = (RelativeLayout) findViewById(R.id.service_connection_reportall);
		serviceConnectionReport.setOnClickListener(this);
		serviceConnectionReportContentTxt = (TextView) findViewById(R.id.service_connection_report_content_txtall);
		System.out.println("----------------------00000------------------");
		// Starts the two-second poll loop that chooses USB or Bluetooth; close removes it again.
		mHandler.post(runnable);
		if (termService!=null&&!termService.equals("")) { // 业务办理
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setVisibility(View.VISIBLE);
		} else {
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
			serviceNextTap.setEnabled(false);
			serviceNextTap.setVisibility(View.GONE);
		}

		if (resultCode!=null&&!resultCode.equals("")) {// 检测报告
			service_connection_report_content.setVisibility(View.VISIBLE);
			serviceConnectionReport.setVisibility(View.VISIBLE);
		} else {
			service_connection_report_content.setVisibility(View.GONE);
			serviceConnectionReport.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btnall:// 返回按钮
			
			// Back stops the USB port and poll loop, the reader thread, the timer and the socket
			// in separate try blocks, so a failure in one step does not skip the others.
			try {
				close();
				threadstatus=false;
				manageThread.interrupt();
				manageThread=null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				timer.cancel();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				if(socket!=null){
					socket.close();
					socket=null;
				}
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			setGo("out");
			break;
		case R.id.callphoneidall:
			// Dials the service number with the CALL action, which needs the phone-call permission
			// at run time.
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
            startActivity(intent);
			break;
		case R.id.service_next_tapall:// 业务办理
			serviceNextTap.setVisibility(View.GONE);
			break;
		case R.id.service_battery_btnall:
			// btnone true means a report is on screen, so the tap returns to first-port mode;
			// otherwise the tap starts a scan and isScane keeps status replies from re-enabling
			// the buttons.
			if(btnone){//第一接口
				isScane=false;
				batteryone.setText("正在重新连接第一接口...");
				btnone=false;
			}else{//第二接口
				isScane=true;//按钮标识
				batteryone.setText("电池检测中...");
			}
			scannerResultLayout.setVisibility(View.GONE);
			serviceConnectionReportContentTxt.setText("");
			serviceConnectionResultFlag.setText("");
			serviceResultContent.setText("");
			batteryone.setEnabled(false);
			batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
			// Both ports' readings are dropped, so the check starts over at the first port.
			batteryInfo.clear();
			batteryInfo2.clear();
			temp.clear();
			batteryStatusResult.clear();
			
			// serialport true means the first port gave empty readings; checkBlueTooth reconnects
			// only when no socket exists.
			if(serialport){
				checkBlueTooth();
			}

			// Sends command 24 to read the first-port cells; its reply in message 111 chains the
			// rest of the check.
			if(usbAvailable){
				try {
					String asic4=hexStr2Str(fetchBatteryInfo);
					byte[] buf4 = asic4.getBytes();
					mPhysicaloid.write(buf4, buf4.length);
				} catch (RuntimeException e) {e.printStackTrace();}
			}else{
				try {
					String testing=hexStr2Str(fetchBatteryInfo);
					byte[] buffer = testing.getBytes();
					// With no socket the exception is caught and printed, and nothing is sent.
					OutputStream outputStream= socket.getOutputStream();
					outputStream.write(buffer,0,buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.service_battery_btnallt:
			// The second-port scan keeps batteryInfo, so its 13 values still route new readings
			// into batteryInfo2.
			isScane=true;
			batteryInfo2.clear();
			batterytwo.setEnabled(false);
			batterytwo.setText("电池检测中...");
			batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
			batteryStatusResult.clear();
			temp.clear();
			if(usbAvailable){
				try {
					String asic4=hexStr2Str(fetchBatteryInfo);
					byte[] buf4 = asic4.getBytes();
					mPhysicaloid.write(buf4, buf4.length);
				} catch (RuntimeException e) {e.printStackTrace();}
			}else{
				try {
					String testing=hexStr2Str(fetchBatteryInfo);
					byte[] buffer = testing.getBytes();
					OutputStream outputStream= socket.getOutputStream();
					outputStream.write(buffer,0,buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * 16进制转字符串
	 */
	public static String hexStr2Str(String hexStr) {
        // Spaces are removed and letters upper-cased, then each pair of hex digits becomes one
        // byte: the first digit's position in str shifted left four bits, OR-ed with the second's.
        // Example: "3A 01" gives bytes 0x3A and 0x01. An odd trailing digit is dropped because the
        // byte count is length / 2. The bytes become a String in the default charset, and callers
        // turn it back into bytes with getBytes.
        String str = "0123456789ABCDEF";
        String temp = hexStr.trim().replace(" ", "").toUpperCase(Locale.US);
        char[] hexs = temp.toCharArray();
        byte[] bytes = new byte[temp.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) << 4;
            n |= (str.indexOf(hexs[2 * i + 1]));
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }
	
	/**
	 * 转化为16进制
	 * @param b
	 * @param length
	 * @return
	 */
	private String toHexStr(byte[] b,int length) {
        // Each byte becomes two lowercase hex digits and a space, so {0x0d, 0x0a} gives "0d 0a ";
        // message 111 matches frame ends and command bytes in this form.
        String temp = "";
        for (int i = 0; i < length; i++) {
        	temp+=String.format("%02x ", b[i]);
        }
        return temp;
    }

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the reader loop first, then closes USB and the poll loop, cancels the timer,
		// closes the socket and stream, and unregisters the receiver, each in its own try so later
		// steps still run.
		threadstatus=false;// 结束蓝牙读取线程
		try {
			close();
			timer.cancel();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if(socket!=null){
				socket.close();
				socket=null;
			}
			if(inputStream!=null){
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
}

	private void close() {
    	// The poll Runnable is removed first so it cannot reopen the port right after it is
    	// closed.
    	mHandler.removeCallbacks(runnable);
    	try {
    		mPhysicaloid.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * 初始化百分比候选值
	 */
	private void initialValues() {

		// Adds 101 ascending thresholds in thousandths of a volt, so indexes run from 0 to 100 and
		// serve as percentages; it is called once from onCreate.
		values.add(2300);
		values.add(3027);
		values.add(3223);
		values.add(3331);
		values.add(3408);
		values.add(3467);
		values.add(3516);
		values.add(3556);
		values.add(3586);
		values.add(3608);
		values.add(3625);
		values.add(3637);
		values.add(3646);
		values.add(3654);
		values.add(3662);
		values.add(3671);
		values.add(3681);
		values.add(3691);
		values.add(3702);
		values.add(3713);

		values.add(3726);
		values.add(3737);
		values.add(3749);
		values.add(3760);
		values.add(3771);
		values.add(3781);
		values.add(3792);
		values.add(3801);
		values.add(3808);
		values.add(3815);

		values.add(3822);
		values.add(3828);
		values.add(3835);
		values.add(3840);
		values.add(3846);
		values.add(3852);
		values.add(3857);
		values.add(3863);
		values.add(3868);
		values.add(3873);

		values.add(3878);
		values.add(3882);
		values.add(3887);
		values.add(3891);
		values.add(3896);
		values.add(3900);
		values.add(3904);
		values.add(3908);
		values.add(3912);
		values.add(3916);

		values.add(3920);
		values.add(3925);
		values.add(3929);
		values.add(3933);
		values.add(3938);
		values.add(3942);
		values.add(3947);
		values.add(3951);
		values.add(3956);
		values.add(3960);

		values.add(3965);
		values.add(3970);
		values.add(3975);
		values.add(3979);
		values.add(3985);
		values.add(3990);
		values.add(3996);
		values.add(4000);
		values.add(4005);
		values.add(4009);

		values.add(4013);
		values.add(4017);
		values.add(4020);
		values.add(4023);
		values.add(4026);
		values.add(4029);
		values.add(4032);
		values.add(4035);
		values.add(4039);
		values.add(4044);

		values.add(4047);
		values.add(4051);
		values.add(4054);
		values.add(4057);
		values.add(4060);
		values.add(4063);
		values.add(4067);
		values.add(4070);
		values.add(4073);
		values.add(4078);

		values.add(4082);
		values.add(4087);
		values.add(4092);
		values.add(4097);
		values.add(4103);
		values.add(4111);
		values.add(4120);
		values.add(4129);
		values.add(4141);
		values.add(4156);

		values.add(4200);
	}
	
	// 电压值对应的百分比
	private int checkPercent(int voltageValue) {

		// Returns the index of the first threshold greater than or equal to the reading. A reading
		// above the last entry keeps the final index, 100, and one at or below 2300 gives 0.
		// Example: 3600 first fits 3608 at index 9, so it returns 9.
		int percentage = 0;
		for (int k = 0; k < values.size(); k++) {
			if (voltageValue <= values.get(k)) {
				percentage = k;
				break;
			} else {
				percentage = k;
			}
		}
		return percentage;
	}
	// 获取手机蓝牙
	private void checkBlueTooth() {
		// Runs only without a socket, so repeated calls from the poll loop do nothing while a
		// connection exists.
		if(socket==null){
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {// 判断是否支持蓝牙设备
				toastShort("您当前的设备不支持蓝牙功能");
				return;
			} else if (!bluetoothAdapter.isEnabled()) {
				// enable() returns before the adapter is on, so the bonded set read next may be
				// empty on this pass; the poll loop calls again two seconds later.
				bluetoothAdapter.enable();
			}
			Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
			System.out.println("blue list is "+bluetoothDevices.size());
			boolean hasBlueTooth=false;
			for (final BluetoothDevice bluetoothDevice : bluetoothDevices) {
				if(bluetoothDevice.getAddress().equals(blueToothAddress)){
					System.out.println("-----------------111-----------------");
					hasBlueTooth=true;
					// connect blocks inside socket.connect, so it runs on its own thread rather
					// than the main thread.
					new Thread(new Runnable() {
						public void run() {
							try {
								connect(bluetoothDevice);
							} catch (IOException e) {e.printStackTrace();}
						}
					}).start();
					break;
				}
			}
			System.out.println("-----------------222-----------------");
			if(!hasBlueTooth){//检索蓝牙设备
				System.out.println("-----------------333-----------------");
				// When the stored device is not bonded, discovery runs and the receiver bonds or
				// connects once that address is seen.
				bluetoothAdapter.startDiscovery();
			}
		}
	}
	//手机连接蓝牙
	@SuppressLint("NewApi")
	private void connect(final BluetoothDevice device) throws IOException{
			// The well-known Serial Port Profile UUID. Version 10 and later use an insecure RFCOMM
			// socket, older ones a secure one; if connect fails, a channel-1 socket from the
			// hidden createRfcommSocket method is tried, and a second failure leaves socket null.
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			if( Integer.parseInt(Build.VERSION.SDK) >= 10 )
		           socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
		        else
		        	socket = device.createRfcommSocketToServiceRecord(uuid);
			 try {
				socket.connect();
				DialogUtil.dismissProgressDialog();
			 Log.e("","Connected");
			 } catch (IOException e) {  
			  Log.e("",e.getMessage()); 
			  try {
			    Log.e("","trying fallback...");
			    socket =null; 
			    socket =(BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(device,1);  
			    socket.connect(); 
			    Log.e("","Connected");  
			  }   
			  catch (Exception e2) {  
			    Log.e("", "Couldn't establish Bluetooth connection!");
			    socket=null;
			  }  
			 }finally{
				 // The finally block runs after success or failure: it starts the reader only for
				 // a connected socket, posts message 222 to show the Bluetooth link, and schedules
				 // the status poll. If the connect failed, the first tick finds no socket and ends
				 // in message 12.
				 if(socket!=null)
				inputStream= socket.getInputStream();
				if(socket!=null&&socket.isConnected()){
					threadstatus=true;
					manageThread = new ConnectedThread();
					manageThread.Start();
				}
				mHandler.sendEmptyMessage(222);
				// 定时发送电池连接状态查询
				task=new TimerTask() {
					public void run() {
						try {
							if(socket!=null&&socket.isConnected()){
								usbAvailable=false;
								threadstatus=true;
							String testing=hexStr2Str(checkBatteryStatusStr);
							byte[] buffer = testing.getBytes();
							OutputStream outputStream= socket.getOutputStream();
							outputStream.write(buffer,0,buffer.length);
							}else{
								threadstatus=false;
								timer.cancel();
								socket.close();
								socket=null;
								mHandler.sendEmptyMessage(12);
							}
						} catch (Exception e) {
							e.printStackTrace();
							timer.cancel();
							threadstatus=false;
							try {
								socket.close();
								socket=null;
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							mHandler.sendEmptyMessage(12);
						}
					}
				};
				try {
					// A cancelled Timer throws IllegalStateException on schedule, so a fresh Timer
					// is created and the task is scheduled on it.
					timer.schedule(task, 500, 500);
				} catch (Exception e) {
					e.printStackTrace();
					timer=new Timer();
					timer.schedule(task, 500, 500);
				}
			 }
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Shows both links broken and greys whichever test button was enabled. A reconnect is
			// tried here only when no adapter has been fetched yet and an address is stored.
			case 12:
				bluetoothLineImg.setVisibility(View.GONE);
				usbLineImg.setVisibility(View.GONE);
				batteryImg.setImageResource(R.drawable.battery_1);
				firstConnectionLineImg.setVisibility(View.VISIBLE);
				boxImg.setImageResource(R.drawable.box_1);
				if(batterytwo.isEnabled()){//第二接口
					batterytwo.setEnabled(false);
					batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
				}else if(promptall.isEnabled()){//第二接口
					isScane=false;
					promptall.setBackgroundResource(R.drawable.btn_corner_grey);
				}else if(batteryone.isEnabled()){//第一接口
					batteryone.setEnabled(false);
					batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
				}
				secondConnectionLineImg.setVisibility(View.VISIBLE);
				serviceConnectionStatus.setText("手机与锂电检测仪之间连接断开");
				try {
					if(bluetoothAdapter==null&&blueToothAddress!=null&&!blueToothAddress.equals("")){//蓝牙连接
						checkBlueTooth();//重新连接蓝牙
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
				
			// The Bluetooth link is shown as up, but the buttons stay disabled until a status
			// reply confirms the battery.
			case 222:
				bluetoothLineImg.setVisibility(View.VISIBLE);
				usbLineImg.setVisibility(View.GONE);
				firstConnectionLineImg.setVisibility(View.GONE);
				boxImg.setImageResource(R.drawable.box);
				batteryone.setEnabled(false);
				batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
				break;
			case 200:
				isScane=false;//按钮标识
				break;
			// USB round: sends the status query, then message 333 after 100 ms reads
			// batteryConnectionStatus, which a reply parsed in message 111 may have set in
			// between.
			case 11:
				checkBatteryStatus=false;
				try {
					String asic4=hexStr2Str(checkBatteryStatusStr);
					byte[] buf4 = asic4.getBytes();
					mPhysicaloid.write(buf4, buf4.length);
					Message msg1=new Message();
					msg1.what=333;
					mHandler.sendMessageDelayed(msg1, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Shows the USB or Bluetooth link, then the battery link from the latest status reply;
			// on a broken link, which button shows depends on whether the first port's 13 readings
			// are in.
			case 333://按钮显示
				if(usbAvailable){
					bluetoothLineImg.setVisibility(View.GONE);
					usbLineImg.setVisibility(View.VISIBLE);
				}else{
					bluetoothLineImg.setVisibility(View.VISIBLE);
					usbLineImg.setVisibility(View.GONE);;
				}
				if(batteryConnectionStatus){//电池与锂电检测仪相互通信功能正常
					firstConnectionLineImg.setVisibility(View.GONE);
					boxImg.setImageResource(R.drawable.box);
					ShowOrHide();
					secondConnectionLineImg.setVisibility(View.GONE);
					batteryImg.setImageResource(R.drawable.battery);
					secondConnectionLineImg.setVisibility(View.GONE);
					serviceConnectionStatus.setText("检测设备与电池之间连接正常");
				}else{//开始上电
					firstConnectionLineImg.setVisibility(View.GONE);
					boxImg.setImageResource(R.drawable.box);
					
					batteryImg.setImageResource(R.drawable.battery_1);
					secondConnectionLineImg.setVisibility(View.VISIBLE);
					serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
					if(batteryInfo.size()==13){//第二接口
						promptall.setVisibility(View.VISIBLE);
						batteryone.setVisibility(View.GONE);
						batterytwo.setVisibility(View.GONE);
						batteryone.setEnabled(false);
						batterytwo.setEnabled(false);
						viewline1.setVisibility(View.GONE);
						viewline3.setVisibility(View.GONE);
						viewline2.setVisibility(View.VISIBLE);
					}else{//第一接口
						promptall.setVisibility(View.GONE);
						batteryone.setVisibility(View.VISIBLE);
						batterytwo.setVisibility(View.GONE);
						batteryone.setEnabled(false);
						batterytwo.setEnabled(false);
						batteryone.setText("电池检测(1)");
						batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
						viewline1.setVisibility(View.VISIBLE);
						viewline3.setVisibility(View.GONE);
						viewline2.setVisibility(View.GONE);
					}
				}
				// Reset so the next round shows the battery as disconnected unless a new reply
				// arrives.
				batteryConnectionStatus=false;
				break;
				
			// USB path: asks for the second reading block (command 25) right after the first block
			// arrives.
			case 123://usb串口
				try {
					String asic4=hexStr2Str(fetchBatteryInfo2);
					byte[] buf4 = asic4.getBytes();
					mPhysicaloid.write(buf4, buf4.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 111://接收数据
				try {
					String resultStr = (String)msg.obj;// 接收到的结果
					// Parsing starts only when a chunk ends in the terminator; the buffer plus
					// this chunk is split on "0d 0a" into frames. Example: "3a 01 23 … 0d 0a 3a 01
					// 24 … 0d 0a" gives two frames.
					if (resultStr.trim().endsWith("0d 0a")
							|| resultStr.trim().endsWith("0D 0A")||resultStr.trim().endsWith("0d 0A")||resultStr.trim().endsWith("0D 0a")) {
						result = result + resultStr;// 合并之前存储的result
						String[] results = result.split("0d 0a");
						for (int i = 0; i < results.length; i++) {
							String resultTemp = results[i].trim();
							// This local array shadows the buffer field, which is why the field is
							// reached through ServiceAllManagerActivity.this. Token 2 is the
							// command, token 3 the data length in hex, and data bytes follow.
							String[] result=resultTemp.split(" ");
							// The command token is parsed as decimal, so "23" gives 23; a token
							// with hex letters throws, and the catch below empties the buffer.
							if (resultTemp.contains("3a 01 23")&&Integer.parseInt(result[2])==23) {
								// Searches the whole buffer from the first status frame onward for
								// "01 01 26" to decide that the battery link is up.
								int index = ServiceAllManagerActivity.this.result.indexOf("3a 01 23");
								String subStr = ServiceAllManagerActivity.this.result.substring(index);
								if (subStr.contains("01 01 26")) {// 连接正常
									if(usbAvailable){
										bluetoothLineImg.setVisibility(View.GONE);
										usbLineImg.setVisibility(View.VISIBLE);
									}else{
										bluetoothLineImg.setVisibility(View.VISIBLE);
										usbLineImg.setVisibility(View.GONE);;
									}
									batteryConnectionStatus=true;
									batteryImg.setImageResource(R.drawable.battery);
									secondConnectionLineImg.setVisibility(View.GONE);
									serviceConnectionStatus.setText("检测设备与电池之间连接正常");
									firstConnectionLineImg.setVisibility(View.GONE);
									boxImg.setImageResource(R.drawable.box);
									// During a scan the buttons are left as they are; otherwise
									// the second-port button is offered only when 13 first-port
									// readings exist and no report text is shown.
									if(!isScane){
									if(batteryInfo.size()==13&&ConstantUtil.isEmpty(ConstantUtil.toString(serviceConnectionReportContentTxt.getText()))){//第二接口
										batteryone.setEnabled(false);
										batteryone.setVisibility(View.GONE);
										batterytwo.setVisibility(View.VISIBLE);
										batterytwo.setEnabled(true);
										batterytwo.setBackgroundResource(R.drawable.btn_corner);
										batterytwo.setText("电池检测(2)");
										promptall.setVisibility(View.GONE);
										viewline1.setVisibility(View.GONE);
										viewline3.setVisibility(View.VISIBLE);
										viewline2.setVisibility(View.GONE);
									}else{//第一接口
										batterytwo.setEnabled(false);
										batterytwo.setVisibility(View.GONE);
										batteryone.setVisibility(View.VISIBLE);
										batteryone.setEnabled(true);
										promptall.setVisibility(View.GONE);
										batteryone.setBackgroundResource(R.drawable.btn_corner);
										batteryone.setText("电池检测(1)");
										viewline1.setVisibility(View.VISIBLE);
										viewline3.setVisibility(View.GONE);
										viewline2.setVisibility(View.GONE);
									}
								}
								} else {// 串口连接断开
									if (batteryInfo.size() == 13) {//第二接口
										batteryImg.setImageResource(R.drawable.battery_1);
										secondConnectionLineImg.setVisibility(View.VISIBLE);
										serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
										batterytwo.setEnabled(false);
										batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
										batterytwo.setText("电池检测(2)");
									} else {//第一接口
										batteryImg.setImageResource(R.drawable.battery_1);
										secondConnectionLineImg.setVisibility(View.VISIBLE);
										serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
										batteryone.setEnabled(false);
										batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
										batteryone.setText("电池检测(1)");
									}
								}
							} else if (resultTemp.contains("3a 01 24")&&Integer.parseInt(result[2])==24) {// 获取电池信息
								// The length counts data bytes, and each two bytes form one
								// big-endian reading. Example: length "0a" gives five readings,
								// and "0f a0" gives 4000.
								int totalLength = Integer.parseInt(result[3], 16);
								for (int i1 = 0; i1 < totalLength; i1 = i1 + 2) {
									String str = result[4 + i1] + result[4 + i1 + 1];
									if (batteryInfo.size() == 13) {// 第二接口
										batteryInfo2.add(Integer.parseInt(str, 16));
									} else {// 第一接口
										batteryInfo.add(Integer.parseInt(str, 16));
									}
								}
								// The next request, command 25, goes by USB at once (message 123)
								// or by Bluetooth after 300 ms (message 1000).
								if(usbAvailable){
									Message msg4=new Message();
									msg4.what=123;
									sendMessage(msg4);
								}else{
									Message msg2=new Message();
									msg2.what=1000;
									sendMessageDelayed(msg2, 300);
								}
							} else if (resultTemp.contains("3a 01 25")&&Integer.parseInt(result[2])==25) {// 获取电池电压
								// Unless volt is "96", first-port readings below 0.05 V in both of
								// the first two cells mean the first port gave nothing: the first
								// button is re-enabled and serialport set. The break leaves the
								// frame loop, so later frames in this buffer are dropped and no ID
								// query follows.
								if (!volt.equals("96")&&batteryInfo.size() > 0
										&& batteryInfo.get(0) / 1000.0f < 0.05
										&& batteryInfo.get(1) / 1000.0f < 0.05) {// 第一接口数据无效
									promptall.setVisibility(View.GONE);
									batteryone.setVisibility(View.VISIBLE);
									batterytwo.setVisibility(View.GONE);
									batteryone.setEnabled(true);
									batterytwo.setEnabled(false);
									batteryone.setText("电池检测(1)");
									batteryone.setBackgroundResource(R.drawable.btn_corner);
									viewline1.setVisibility(View.VISIBLE);
									viewline3.setVisibility(View.GONE);
									viewline2.setVisibility(View.GONE);
									serialport=true;
									toastShort("请先检测第一接口再检测第二接口!");
									break;
								} else if (!volt.equals("96")&&batteryInfo2.size() > 0
										&& batteryInfo2.get(0) / 1000.0f > 0.05
										&& batteryInfo2.get(1) / 1000.0f > 0.05) {// 需插到第二接口
									promptall.setVisibility(View.VISIBLE);
									batteryone.setVisibility(View.GONE);
									batterytwo.setVisibility(View.GONE);
									batteryone.setEnabled(false);
									batterytwo.setEnabled(false);
									promptall.setEnabled(true);
									promptall.setText("请将检测仪插到第二接口");
									promptall.setBackgroundResource(R.drawable.btn_corner_grey);
									viewline1.setVisibility(View.GONE);
									viewline3.setVisibility(View.GONE);
									viewline2.setVisibility(View.VISIBLE);
									toastShort("请将检测仪插到第二接口!");
									break;
								} else {
									int totalLength = Integer.parseInt(result[3], 16);
									for (int i1 = 0; i1 < totalLength; i1 = i1 + 2) {
										String str = result[4 + i1] + result[4 + i1 + 1];
										if (batteryInfo.size() == 13) {// 第二接口
											batteryInfo2.add(Integer.parseInt(str, 16));
										} else {// 第一接口
											batteryInfo.add(Integer.parseInt(str, 16));
										}
									}
									// Once the second port has 13 readings the verdict set is
									// built: volt "60" takes second-port cells 2 to 4, "72" cells
									// 3 to 9, "96" all 13, and every first-port reading is then
									// appended.
									if (batteryInfo2.size() == 13) {
										if (volt.equals("60")) {
											temp.add(batteryInfo2.get(2));
											temp.add(batteryInfo2.get(3));
											temp.add(batteryInfo2.get(4));
										}else if(volt.equals("96")){
											for (int i1 = 0; i1 < batteryInfo2.size(); i1++) {
												temp.add(batteryInfo2.get(i1));
											}
										} else if (volt.equals("72")) {
											temp.add(batteryInfo2.get(3));
											temp.add(batteryInfo2.get(4));
											temp.add(batteryInfo2.get(5));
											temp.add(batteryInfo2.get(6));
											temp.add(batteryInfo2.get(7));
											temp.add(batteryInfo2.get(8));
											temp.add(batteryInfo2.get(9));
										}
										for (int i1 = 0; i1 < batteryInfo.size(); i1++) {
											temp.add(batteryInfo.get(i1));
										}
										// temp2 takes the unsorted order first; temp is then
										// sorted so its ends give the lowest and highest readings
										// for message 112.
										temp2.clear();
										temp2.addAll(temp);
										Collections.sort(temp);
										if(temp.size()>0){
											maxPercentVal = temp.get(temp.size() - 1);
											minPercentVal =temp.get(0);
										}
									}
								}
								// Reached only from the last branch; the ID query follows after
								// 300 ms.
								Message message=new Message();
								message.what=1111;
								mHandler.sendMessageDelayed(message, 300);
							} else if (resultTemp.contains("3a 01 28")&&Integer.parseInt(result[2])==28) {//获取电池状态
								Message message=new Message();
								message.what=1111;
								message.obj=resultTemp;
								mHandler.sendMessage(message);
							} else if (resultTemp.contains("3a 01 31")&&Integer.parseInt(result[2])==31) {//获取电池id号
								
								// Data bytes 0 and 1 form the ID with the smaller byte first; byte
								// 2 holds two hex digits, the first plus 15 giving the year part
								// and the second the month.
								String firstStr=result[4];
								String secondStr=result[5];
								String batterytimes=result[6];
								String batteryId="";
								
								if(Integer.parseInt(firstStr,16)>Integer.parseInt(secondStr,16)){
									batteryId=secondStr+firstStr;
								}else{
									batteryId=firstStr+secondStr;
								}
								
								String year=(Integer.parseInt(batterytimes.substring(0, 1),16)+15)+"";
								String month=(Integer.parseInt(batterytimes.substring(1, 2),16))+"";
								
								int monthOffset=2-month.length();
								for(int j=0;j<monthOffset;j++){
									month="0"+month;
								}
								// Example: bytes "00", "2a", "61" give ID "002a" = 42, padded to
								// "0042", year 6 + 15 = 21 and month "01", so "XH21010042" is
								// stored.
								String batteryNumStr=Integer.parseInt(batteryId,16)+"";
								if(!"".equals(batteryNumStr)){//已配置
									int offset=4-batteryNumStr.length();
									for(int j=0;j<offset;j++){
										batteryNumStr="0"+batteryNumStr;
									}
									batteryNumStr="XH"+year+month+batteryNumStr;
									application.setBatteryNum(batteryNumStr);
								}else{//未配置
									application.setBatteryNum("");
								}
								// The verdict runs 300 ms later only when the second port is done
								// and temp holds cells; otherwise the prompt to use the second
								// port is shown.
								if(batteryInfo2.size()==13&&!temp.isEmpty()){
									sendEmptyMessageDelayed(112, 300);
								}else{
									batteryone.setVisibility(View.GONE);
									batteryone.setEnabled(false);
									batterytwo.setVisibility(View.GONE);
									batterytwo.setEnabled(false);
									viewline1.setVisibility(View.GONE);
									viewline3.setVisibility(View.GONE);
									viewline2.setVisibility(View.VISIBLE);
									promptall.setVisibility(View.VISIBLE);
									promptall.setEnabled(true);
									promptall.setText("请将检测仪插到第二接口");
									promptall.setBackgroundResource(R.drawable.btn_corner_grey);
								}
							}
						}
						// Parsed frames are discarded; the catch below also empties the buffer, so
						// a bad frame does not corrupt later parsing.
						result = "";
					}else{// 不是以规定的结束符结束的，获取到的数据，存储到result
						result = result + resultStr;
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = "";
				}
				break;
			// The ID query goes by USB after 100 ms (message 1124) or by Bluetooth after 300 ms
			// (message 11001).
			case 1111://发送查询电池id号指令
				if(usbAvailable){
					Message msg2=new Message();
					msg2.what=1124;
					sendMessageDelayed(msg2, 100);
				}else{
					Message msg3=new Message();
					msg3.what=11001;
					sendMessageDelayed(msg3, 300);
				}
				break;
			case 1124://查询电池id号
				try {
					String asic4=hexStr2Str(queryBatteryId);
					byte[] buf4 = asic4.getBytes();
					mPhysicaloid.write(buf4, buf4.length);
				} catch (RuntimeException e) {e.printStackTrace();} 
				break;
			case 11001://查询电池id号
				try {
					String testing=hexStr2Str(queryBatteryId);
					byte[] buffer = testing.getBytes();
					// With no socket the exception is caught and the query is not sent.
					OutputStream outputStream= socket.getOutputStream();
					outputStream.write(buffer,0,buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 112://扫描检测电池状态信息
				scannerResultLayout.setVisibility(View.VISIBLE);
				// deltaSoc is the gap between the percentages of the highest and lowest readings.
				// Example: max 4000 maps to 67 and min 3960 to 59, so deltaSoc is 8.
				int deltaSoc=Math.abs(checkPercent(maxPercentVal)-checkPercent(minPercentVal));
				String deltaSocResult = ".△SOC值:";
				// Any reading below 2.3 V or above 4.3 V gives a fault, and the spread is reported
				// as not computable.
				if(minPercentVal / 1000.0f < 2.3f||maxPercentVal / 1000.0f > 4.3f){// 终端电压小于2.3或大于4.3则为故障
					batteryBadCode = "000";
					serviceConnectionResultFlag.setText("存在故障");// 检测结果(存在故障)
					serviceConnectionResultFlag.setTextColor(Color.RED);
					serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");// 检测结果
					if(termService!=null&&!termService.equals("")){
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
						serviceNextTap.setEnabled(true);
						serviceNextTap.setVisibility(View.VISIBLE);
					}else{
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
						serviceNextTap.setEnabled(false);
						serviceNextTap.setVisibility(View.GONE);
					}
					deltaSocResult = deltaSocResult + "计算出错";
				}else{
					// A spread of 15 or more is a fault, 10 or less is normal, and 11 to 14 is
					// normal with advice to charge over 12 hours, shown in orange. Example: max
					// 4000 (67) and min 3900 (45) give 22, a fault.
					if (deltaSoc >= 15) {
						batteryBadCode = "000";
						serviceConnectionResultFlag.setText("存在故障");// 检测结果(存在故障)
						serviceConnectionResultFlag.setTextColor(Color.RED);
						serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
						if(termService!=null&&!termService.equals("")){
							serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
							serviceNextTap.setEnabled(true);
							serviceNextTap.setVisibility(View.VISIBLE);
						}else{
							serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
							serviceNextTap.setEnabled(false);
							serviceNextTap.setVisibility(View.GONE);
						}
					} else if (deltaSoc <= 10) {
						serviceConnectionResultFlag.setText("检测正常");
						serviceConnectionResultFlag.setTextColor(Color.GREEN);
						serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
						serviceNextTap.setEnabled(false);
						serviceNextTap.setVisibility(View.GONE);
						service_call1.setVisibility(View.VISIBLE);
					} else {
						serviceConnectionResultFlag.setText("检测正常");
						serviceConnectionResultFlag.setTextColor(Color.rgb(0xda, 0x9c, 0x61));
						serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
						serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
						serviceNextTap.setEnabled(false);
						serviceNextTap.setVisibility(View.GONE);
						service_call1.setVisibility(View.VISIBLE);
					}
					deltaSocResult = deltaSocResult +deltaSoc + "%";
				}
					// 电池状态信息
					if (batteryStatusResult.size() > 0) {
						int statusFlags[] = new int[13];
						statusFlags[3] = batteryStatusResult.get(3);// 过充信息
						statusFlags[5] = batteryStatusResult.get(5);// 过放信息
						statusFlags[8] = batteryStatusResult.get(8);// 联通信息
						for (int i = 0; i < statusFlags.length; i++) {
							if (statusFlags[3] != 0 || statusFlags[5] != 0|| statusFlags[8] != 0) {
								serviceConnectionResultFlag.setText("存在故障");// 检测结果(存在故障)
								serviceConnectionResultFlag.setTextColor(Color.RED);
								serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");// 检测结果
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
						}
					}
					// Each cell from temp2 becomes one line in original order, and readings above
					// 4.3 V are shown as 0.0. The <br> tags become line breaks through
					// Html.fromHtml before the text is set.
					String showData="";
					for (int i1 = 0; i1 < temp2.size(); i1++) {
						showData = showData+".电芯"+ (i1 + 1) + "电压:"+ (temp2.get(i1) / 1000.0f>4.3f?0.0f:temp2.get(i1) / 1000.0f)+ "V";
						showData = showData+"<br>";
					}
					showData = showData+deltaSocResult;
					serviceConnectionReportContentTxt.setText(Html.fromHtml(showData).toString());
					viewline1.setVisibility(View.VISIBLE);
					viewline3.setVisibility(View.GONE);
					viewline2.setVisibility(View.GONE);
					promptall.setVisibility(View.GONE);
					batterytwo.setVisibility(View.GONE);
					batteryone.setVisibility(View.VISIBLE);
					batterytwo.setEnabled(false);
					// After a report only the first button is offered; btnone makes its next tap
					// start over in first-port mode.
					batteryone.setEnabled(true);
					batteryone.setText("电池检测(1)");
					batteryone.setBackgroundResource(R.drawable.btn_corner);
					isScane=false;
					btnone=true;
				break;
				
			// Bluetooth path for command 25; with no socket the write is skipped by the catch.
			case 1000://手机蓝牙串口
				try {
					String testing=hexStr2Str(fetchBatteryInfo2);
					byte[] buffer = testing.getBytes();
					OutputStream outputStream= socket.getOutputStream();
					outputStream.write(buffer,0,buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	private void ShowOrHide() {
		// Called from message 333 when the battery link is up: with 13 first-port readings it
		// offers the second-port button, otherwise the first one, and clears btnone.
		if (batteryInfo.size() == 13) {//第二接口
			promptall.setVisibility(View.GONE);
			batteryone.setVisibility(View.GONE);
			batterytwo.setVisibility(View.VISIBLE);
			batteryone.setEnabled(false);
			batterytwo.setEnabled(true);
			batterytwo.setBackgroundResource(R.drawable.btn_corner);
			batterytwo.setText("电池检测(2)");
			viewline1.setVisibility(View.GONE);
			viewline3.setVisibility(View.VISIBLE);
			viewline2.setVisibility(View.GONE);
		} else {// 第一接口
			promptall.setVisibility(View.GONE);
			batterytwo.setVisibility(View.GONE);
			batterytwo.setEnabled(false);
			batteryone.setEnabled(true);
			batteryone.setBackgroundResource(R.drawable.btn_corner);
			batteryone.setText("电池检测(1)");
			viewline1.setVisibility(View.VISIBLE);
			viewline3.setVisibility(View.GONE);
			viewline2.setVisibility(View.GONE);
			btnone=false;
		}
	}
	
	// Handler message running wanted task
	private Runnable runnable = new Runnable() {
		public void run() {
			// The loop runs every 2 seconds. An open USB port takes priority: the Bluetooth socket
			// is closed and dropped, its reader stopped and its poll timer cancelled, so that
			// checkBlueTooth connects again once the USB port is gone.
			if(mPhysicaloid.isOpened()){
				usbAvailable=true;
				// Message 11 starts the USB status round.
				mHandler.sendEmptyMessage(11);
				try {
					if(socket!=null){
						threadstatus=false;
						socket.close();
						socket=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				timer.cancel();
			}else{
				if(blueToothAddress!=null&&!blueToothAddress.equals("")){//蓝牙连接
					// Tried on each tick; checkBlueTooth does nothing while a socket exists.
					checkBlueTooth();
				}else{
					mHandler.sendEmptyMessage(12);
				}
				try {
					// Reopening on each tick lets a cable plugged in later be picked up on the
					// next pass.
					mPhysicaloid.setStopBits(1);
					mPhysicaloid.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// usbAvailable is still true if the port was open before, so losing USB shows the
				// disconnected state.
				if(usbAvailable){
					mHandler.sendEmptyMessage(12);
				}
			}
			mHandler.postDelayed(this, 2000);//every 2 seconds while program is working
		}
	};

	// 内部类 用于管理已配对的蓝牙
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// For a found device matching the stored address (case ignored), discovery stops and
			// the bond state decides the step: unbonded starts bonding through the hidden
			// createBond method, bonded connects on a new thread, and bonding only shows a toast.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 寻找到蓝牙设备
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				System.out.println(device.getName());
				if (device.getAddress().equalsIgnoreCase(blueToothAddress)) {// 分析device为我们要配对的设备
					bluetoothAdapter.cancelDiscovery(); // 停止扫描
					System.out.println("blue tooth address is "+device.getAddress());
					int connectState = device.getBondState();
					System.out.println("status is "+connectState);
					switch (connectState) {
					case BluetoothDevice.BOND_NONE:// 未配对
						try {
							Method createBondMethod = BluetoothDevice.class
									.getMethod("createBond");
							createBondMethod.invoke(device);
						} catch (Exception e) {e.printStackTrace();}
						break;
					case BluetoothDevice.BOND_BONDING:// 正在配对
						toastShort("蓝牙正在配对...");
						break;
					case BluetoothDevice.BOND_BONDED:// 配对成功，可直接连接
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
				}else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {// 再次配对
					BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device2.getAddress().equalsIgnoreCase(blueToothAddress)) {
						int connectState = device.getBondState();
						switch (connectState) {
						case BluetoothDevice.BOND_NONE:
							break;
						case BluetoothDevice.BOND_BONDED:// 配对成功，方可连接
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
						case BluetoothDevice.BOND_BONDING:// 正在配对
							break;
						}
					}
				}
			}
		}
	};
	
	/**
	 * connect calls Start, which launches the inner thread running ServerThread; interrupting this
	 * outer object does not reach that thread, so threadstatus is what ends its loop.
	 */
	class ConnectedThread extends Thread {// 线程对象，操纵blueTooth
		/**
		 * Pause in milliseconds after each read.
		 */
		private long wait = 100;
		private Thread thread;

		public ConnectedThread() {
			thread = new Thread(new ServerThread());
		}

		public void Start() {
			thread.start();
		}

		@SuppressLint("NewApi")
		private class ServerThread implements Runnable {// 内部类

			public void run() {
				try {
					while (threadstatus) {
						// Reads whatever bytes are available, possibly none, and posts them as hex
						// in message 111 so they join the shared buffer; an empty read posts an
						// empty string, which only appends nothing.
						if ((socket != null)&&socket.isConnected()&&inputStream!=null) {
							byte[] buffer = new byte[inputStream.available()];
							inputStream.read(buffer);
							String resultStr =toHexStr(buffer,buffer.length);
							Message msg=new Message();
							msg.what=111;
							msg.obj=resultStr;
							mHandler.sendMessage(msg);
							Thread.sleep(wait);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On a read error the socket is dropped so the next poll tick can reconnect
					// through checkBlueTooth.
					socket = null;
				}
			}
		}
	}

	StringBuffer stringBuffer = new StringBuffer();
	/**
	 * Number dialled by the call icon.
	 */
	private String phone = "400-0000000";
	private ImageView bluetoothLineImg;
	private ImageView usbLineImg;
	private ImageView batteryImg;
	private ImageView boxImg;
	private RelativeLayout scannerResultLayout;
	private ImageView firstConnectionLineImg;
	private ImageView secondConnectionLineImg;
	private TextView serviceConnectionStatus;
	private TextView serviceConnectionResultFlag;
	private TextView serviceResultContent;
	private Button serviceNextTap;
	private RelativeLayout serviceConnectionReport;
	private TextView serviceConnectionReportContentTxt;
	private String resultCode;
	private RelativeLayout service_call1;
	private RelativeLayout service_connection_report_content;
	private View viewline1;
	private View viewline2;
	private View viewline3;
	private Button batteryone;
	private Button promptall;
	private Button batterytwo;
	/**
	 * Highest and lowest readings of the verdict set in thousandths of a volt; message 112 maps
	 * them to percentages and checks them against 2.3 V and 4.3 V.
	 */
	private int maxPercentVal;
	private int minPercentVal;
	private String termService=null;
}
