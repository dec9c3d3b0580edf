/*
 * Presents four battery voltages and opens a service screen for the chosen one, passing the
 * voltage as the "volt" string in a bundle. The 48 option opens ServiceManagerActivity, and 60, 72
 * and 96 open ServiceAllManagerActivity.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixmetia.battery.tianneng.R;

public class BatteryTypeActivity extends BaseActivity {
	private RelativeLayout fortyeight, sixty, seventytwo, ninetysix;
	/**
	 * Replaced with a new bundle on every option tap, so no voltage carries over between taps.
	 */
	private Bundle bundle;
	private Button backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batterytypes);
		backBtn = (Button) findViewById(R.id.backbatterytype);
		backBtn.setOnClickListener(this);
		fortyeight = (RelativeLayout) findViewById(R.id.fortyeightid);
		fortyeight.setOnClickListener(this);
		sixty = (RelativeLayout) findViewById(R.id.sixtyid);
		sixty.setOnClickListener(this);
		seventytwo = (RelativeLayout) findViewById(R.id.seventytwoid);
		seventytwo.setOnClickListener(this);
		ninetysix = (RelativeLayout) findViewById(R.id.ninetysixid);
		ninetysix.setOnClickListener(this);
	}


	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backbatterytype: // 返回
			this.finish();
			break;
		// This is the only option that goes to ServiceManagerActivity; the other three share
		// ServiceAllManagerActivity.
		case R.id.fortyeightid:
			 bundle=new Bundle();
			 bundle.putString("volt", "48");
			this.goToActivity(this, ServiceManagerActivity.class, false, "in",bundle);
			break;
		case R.id.sixtyid:
			 bundle=new Bundle();
			 bundle.putString("volt", "60");
			this.goToActivity(this, ServiceAllManagerActivity.class, false, "in",bundle);
			break;
		case R.id.seventytwoid:
			 bundle=new Bundle();
			 bundle.putString("volt", "72");
			this.goToActivity(this, ServiceAllManagerActivity.class, false, "in",bundle);
			break;
		case R.id.ninetysixid:
			 bundle=new Bundle();
			 bundle.putString("volt", "96");
			this.goToActivity(this, ServiceAllManagerActivity.class, false, "in",bundle);
			break;
		default:
			break;
		}
	}

}
