/*
 * Shows the app name and the installed version name read from the package manager, with a back
 * button that closes the screen using the slide-out transition.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;

/**
 * 关于：应用名称和版本号。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.about_name_tv)).setText(getString(R.string.app_name));
		// Starts empty, so the label shows only its prefix when the package lookup fails.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version_tv)).setText("版本号：" + versionName);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		}
	}
}
