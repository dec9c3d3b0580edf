/*
 * Lets the user replace a faulty battery's barcode with a new one, typed in or taken from the
 * scanner screen. onCreate reads the faulty battery's id and old barcode from intent extras. The
 * submit click checks the new code, then runs DeviceInfoManager.changeDeviceBarcode on a worker
 * thread, and the reply comes back through mHandler. On message 21 the app returns to
 * HomeActivity; on 22 it only shows the message text.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.umeng.analytics.MobclickAgent;

public class ChangeBatteryInfoActivity extends BaseActivity{	
	private EditText userNameEt;
	private EditText userPhoneEt;
	private EditText barcodeTv; //条码框
	private Button readBarcodeBtn; 	//读取按钮
	private Button scannerBarcodeBtn;  //扫描按钮
	private Button sureChangeBtnButton;
	private Button backBtn;//返回按钮
	
	private String userCode;
	private String customerId;
	private String id;//故障电瓶的id
	private String barcode;//原电瓶条码
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views while the worker
	 * thread only posts messages; in both cases msg.obj is expected to be a String.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 21:
					toast((String)msg.obj,Toast.LENGTH_SHORT);
					Intent intent=new Intent();
					intent.setClass(ChangeBatteryInfoActivity.this,HomeActivity.class);
					// CLEAR_TOP removes any activities above an existing HomeActivity instead of
					// stacking a new copy on top of them.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("forward2Maintan", "true");
					startActivity(intent);
					finish();
					setGo("in");
				break;
			case 22:
				toast((String)msg.obj,Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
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
		setContentView(R.layout.activity_change_batter_info);
		// The extra keys must match the caller's, including the spelling "cusomerid"; id is the
		// one sent with the new code and barcode is only used for the same-code check.
		userCode=getIntent().getStringExtra("usercode");
		customerId=getIntent().getStringExtra("cusomerid");
		id=getIntent().getStringExtra("id");
		barcode = getIntent().getStringExtra("barcode");
		barcodeTv = (EditText) findViewById(R.id.barcode_content);
		
		barcodeTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every letter o or O is turned into the digit 0, so "12o4O" becomes "12040", and
				// the cursor is moved to the end. The setText call fires this watcher again, but
				// that pass finds no o left and changes nothing, so it does not loop.
				String barcodeStr = barcodeTv.getText().toString();
				if(barcodeStr.contains("o")||barcodeStr.contains("O")){
					barcodeStr = barcodeStr.replaceAll("o","0").replaceAll("O","0");
					barcodeTv.setText(barcodeStr);
					barcodeTv.setSelection(barcodeTv.length());
				}
			}
		});
		
		userNameEt=(EditText) findViewById(R.id.change_battery_username);
		userPhoneEt=(EditText) findViewById(R.id.change_battery_phone);
		readBarcodeBtn = (Button) findViewById(R.id.read_barcode_btn);
		scannerBarcodeBtn = (Button) findViewById(R.id.scanner_barcode_btn);
		sureChangeBtnButton=(Button) findViewById(R.id.change_battery_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
	
		readBarcodeBtn.setOnClickListener(this);
		scannerBarcodeBtn.setOnClickListener(this);
		sureChangeBtnButton.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.scanner_barcode_btn:
			goToActivityForResult(this,CaptureActivity.class,false,"in");
			break;
		case R.id.change_battery_btn:{
			// An empty field only shows a prompt and sends nothing.
			if(barcodeTv.getText().toString().equals(""))
			{
				toast("请先扫码电池条码",Toast.LENGTH_SHORT);
			}else{
				System.out.println("userCode is "+userCode);
				System.out.println("customerid is "+customerId);
				System.out.println("barcode is "+ barcodeTv.getText().toString());
				// A new code equal to the faulty battery's code is refused before any network
				// check; break leaves the switch at once.
				if(barcode.equals(barcodeTv.getText().toString())){
					toast("新电池条码与故障电池条码相同", Toast.LENGTH_SHORT);
					break;
				}
				// Without a network nothing is sent. The field is read inside the thread, so the
				// text sent is whatever it holds when the thread runs.
				if(isNetWorkAvailable()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.changeDeviceBarcode(BASE_URL+"changeedu.do",mHandler,id,barcodeTv.getText().toString());
									
						}
					}).start();
				}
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
		// Only result code 16 is used, and its data must carry the scanned text under
		// "barcodeStr". Setting it in the field also runs the o-to-0 watcher.
		if(resultCode == 16){
		String barCodeStr = data.getStringExtra("barcodeStr");
		barcodeTv.setText(barCodeStr);
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the back button (finish, then setGo("out")) and
		// consumes the event.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			setGo("out");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	
	
	
	
}
