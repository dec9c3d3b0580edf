/*
 * Offers two ways to recover a password. One opens ForgotPwdActivity; the other places a call to
 * the service number taken from a string resource and shown in a TextView. The call path reads the
 * number back from that TextView.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;

/**
 * 取回密码的类型
 */
public class FindPwdTypeActivity extends BaseActivity{
	private LinearLayout byinfoLayout;
	private LinearLayout bypersonLayout;
	private TextView phoneTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_type_layout);
		byinfoLayout = (LinearLayout)findViewById(R.id.find_by_info);
		bypersonLayout = (LinearLayout)findViewById(R.id.find_by_person);
		phoneTextView = (TextView)findViewById(R.id.phone_number);
		phoneTextView.setText(getString(R.string.service_phone));
		byinfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(FindPwdTypeActivity.this, ForgotPwdActivity.class, false,"in");
				
			}
		});
		bypersonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打客服电话
				if(phoneTextView.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "暂无客服电话", Toast.LENGTH_SHORT).show();
				}else{
					// ACTION_CALL places the call directly, not through the dialer screen, and
					// requires the CALL_PHONE permission.
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneTextView.getText().toString().trim()));
					startActivity(intent);
				}
			}
		});
	}
}
