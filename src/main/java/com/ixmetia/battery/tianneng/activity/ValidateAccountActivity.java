/*
 * Lets a user activate an account: the user code comes from the launching intent and is shown
 * read-only, the user types a validation code, and the button sends both to the activation
 * endpoint on a background thread. LoginOrSignUpManager.activateAccount is given the shared
 * handler, which reacts to message codes 3 and 4 with a failure toast, or a success toast followed
 * by a jump to the login screen. Umeng analytics tracks the session in onResume and onPause.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 账号激活验证页面
 * 
 */
public class ValidateAccountActivity extends BaseActivity {

	/**
	 * Path appended to BASE_URL in onCreate to form the activation endpoint.
	 */
	private static final String validateStr = "testing.do";
	private EditText userCode;
	private EditText validateCode;
	private Button validateBtn;
	private String validateUrl;
	private String validateCodeStr;
	private String userCodeStr;

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and can update
	 * the UI for results from the worker thread; any code other than 3 or 4 is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				toast("验证失败", Toast.LENGTH_SHORT);
				break;
			case 4:
				toast("验证成功", Toast.LENGTH_SHORT);
				goToActivity(ValidateAccountActivity.this, LoginActivity.class, true, "in");
				break;
			}
		}
	};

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
		setContentView(R.layout.activity_validate);
		validateUrl = BASE_URL + validateStr;
		validateCodeStr = getIntent().getStringExtra("validateCode");
		userCodeStr = getIntent().getStringExtra("userCode");
		System.out.println("user Code is " + userCodeStr);
		userCode = (EditText) findViewById(R.id.validate_et_user);
		validateCode = (EditText) findViewById(R.id.validate_et_code);
		userCode.setText(userCodeStr);
		// Disabled because the click handler sends userCodeStr from the intent, not this field's
		// text.
		userCode.setEnabled(false);
		validateBtn = (Button) findViewById(R.id.validate_btn);
		validateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.validate_btn:
			// With no network the click does nothing.
			if (isNetWorkAvailable()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The typed code is read on the worker thread when it runs, not at click
						// time.
						LoginOrSignUpManager.activateAccount(validateUrl, userCodeStr, validateCode.getText().toString(), null,
								null, handler);
					}

				}).start();
			}
			break;
		}
	}

}
