/*
 * Account menu screen. onCreate shows the user name and code stored in the "tianneng" preferences
 * and sends taps on every row, and on the hidden back button, to the shared onClick. It shows the
 * child-account row only when the application's function-code map has a non-empty value under
 * "4000". onResume sets the new-version badge from the application flag each time the screen
 * returns. onClick opens the activity for each row, and the exit row asks for confirmation, then
 * stops push, auto-login, the service and the XMPP connection before opening the login screen. The
 * back key always starts HomeActivity.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.db.UserAccountManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.util.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends BaseActivity {

	private RelativeLayout settingLayout,aboutLayout,exitLayout,blueToothLayout,returnLayout,childAccountLayout;
	private ImageView newVersionImg;
	private TextView userNameTv,userCodeTv;
	private Button backBtn;
	private StarApplication application;
	private RelativeLayout setttingbilllayout,myorder,myintegral;// 设置账单
	/**
	 * userCode is read once in onCreate and reused on exit for updateAccountAutoLogin, so a code
	 * changed in preferences while this screen is alive is not seen until the screen is recreated.
	 */
	private String userName, userCode,authcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center__my_account);
		application = (StarApplication) getApplication();
		// An empty string is the default, so a missing user shows blank text rather than failing
		// on null.
		SharedPreferences pref = getSharedPreferences("tianneng",Context.MODE_PRIVATE);
		userCode = pref.getString("usercode", "");
		userName = pref.getString("username", "");
		userNameTv = (TextView)findViewById(R.id.setting_user_name);
		userCodeTv = (TextView)findViewById(R.id.setting_user_code);
		userNameTv.setText(userName);
		userCodeTv.setText(userCode);
		
		newVersionImg=(ImageView)findViewById(R.id.new_message_img);
		settingLayout = (RelativeLayout)findViewById(R.id.settting_layout);
		aboutLayout = (RelativeLayout)findViewById(R.id.about_app_layout);
		exitLayout = (RelativeLayout)findViewById(R.id.exit_layout);
		blueToothLayout = (RelativeLayout)findViewById(R.id.blue_tooth_settting_layout);
		childAccountLayout=(RelativeLayout)findViewById(R.id.child_account_layout);
		returnLayout=(RelativeLayout)findViewById(R.id.return_layout);
		myorder=(RelativeLayout)findViewById(R.id.myorder);
		myintegral=(RelativeLayout)findViewById(R.id.myintegral);
		backBtn = (Button)findViewById(R.id.back_btn);
		// The back button is hidden but still gets a listener; leaving this screen goes through
		// dispatchKeyEvent instead.
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		blueToothLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		childAccountLayout.setOnClickListener(this);
		returnLayout.setOnClickListener(this);
		myorder.setOnClickListener(this);
		myintegral.setOnClickListener(this);
		String childAccountcode = application.getFunctionCode().get("4000");
		// Both null and "" count as absent, and in either case the child-account row is hidden.
		if(childAccountcode!=null && !childAccountcode.equals("")){
			childAccountLayout.setVisibility(View.VISIBLE);
		}else{
			childAccountLayout.setVisibility(View.GONE);
		}
		authcode=application.getFunctionCode().get("6000");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked in onResume rather than onCreate so the badge follows the flag whenever
		// the user comes back to this screen.
		if(application.isHasNewVersion()){
			newVersionImg.setVisibility(View.VISIBLE);
		}else{
			newVersionImg.setVisibility(View.GONE);
		}
		// Umeng session timing needs onResume and onPause called as a pair on the same activity.
		MobclickAgent.onResume(MoreActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MoreActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.settting_layout:
			// Profile editing opens only when a network is available; otherwise this method does
			// nothing for the tap.
			if(isNetWorkAvailable()){
				goToActivity(this, UpdateUserInfoActivity.class, false, "in");
			}
			
			break;
			
		case R.id.blue_tooth_settting_layout:
			goToActivity(this, BlueTootListActivity.class, false, "in");
			break;
		case R.id.myorder:
			goToActivity(this, MyOrderActivity.class, false, "in");
			break;
		case R.id.myintegral:
			goToActivity(this, MyIntegralActivity.class, false, "in");
			break;
			
		case R.id.child_account_layout:
			goToActivity(this, UserManagerActivity.class, false, "in");
			break;
		
		case R.id.about_app_layout:
			goToActivity(this, AboutActivity.class, false, "in");
			break;
			
		case R.id.exit_layout:
			// The button labelled ok is set as the negative button and runs the logout, while the
			// one labelled cancel is the positive button and only dismisses the dialog.
			DialogUtil.getAlertDialogBuilder(this).setMessage("您确定要退出天能锂电吗？")
				        .setTitle("退出").setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int which) {
							// Logout steps in order: stop push, clear the auto-login flag stored
							// for userCode, stop the service, drop the XMPP connection, then open
							// LoginActivity with relogin set to true in the bundle.
							JPushInterface.stopPush(getApplicationContext());
							UserAccountManager userAccountManager = new UserAccountManager(MoreActivity.this);
							userAccountManager.updateAccountAutoLogin("false", userCode);
							stopService();
				        	//和服务器断开连接
				        	XmppConnectionManager.getInstance().disconnect();
				        	Bundle bundle = new Bundle();
				        	bundle.putBoolean("relogin", true);
				        	goToActivity(MoreActivity.this, LoginActivity.class, true, "in",bundle);
				          }
				        }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int which) {
				            dialog.dismiss();
				          }
				        }).create().show();
			break;
			
		case R.id.return_layout:
			// The return row and the back key build the same Intent, and forward2Maintan is passed
			// as the string "true", not a boolean, so the receiver must read it with
			// getStringExtra.
			Intent myIntent = new Intent(MoreActivity.this, HomeActivity.class);
			myIntent.putExtra("forward2Maintan", "true");
			startActivity(myIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	 public boolean dispatchKeyEvent(KeyEvent event) { 
	  // Only ACTION_DOWN is matched, so one press starts HomeActivity once rather than on both
	  // down and up.
	  if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			Intent myIntent = new Intent(MoreActivity.this, HomeActivity.class);
			myIntent.putExtra("forward2Maintan", "true");
			startActivity(myIntent);
	  }
	  // The event still reaches super, so the default back handling runs after HomeActivity has
	  // been started.
	  return super.dispatchKeyEvent(event); 
	 }
}
