/*
 * Changes the password of the user passed in as the "userCode" extra, on a screen with two panels:
 * the form and a completion panel. The change button checks the fields, hashes the new password
 * and runs LoginOrSignUpManager.changePwd on a worker thread while a progress dialog is up. The
 * handler closes the dialog, then swaps to the second panel on message 9 or shows the returned
 * text on message 10. The complete button and back both finish the activity.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码Activity
 */
public class ChangePwdActivity extends BaseActivity {

	/**
	 * firstTapLayout holds the input form and secondTapLayout the completion panel; message 9
	 * hides the first and shows the second.
	 */
	private RelativeLayout firstTapLayout;
	private RelativeLayout secondTapLayout;
	private Button changePwdCompleteBtn;
	private Button changePwdBtn;
	private Button backBtn;// 返回按钮

	private EditText userCode;
	private EditText userPwd;
	private EditText userPwdRepeat;

	/**
	 * A relative path, joined to BASE_URL in onCreate to form changePwdUrl.
	 */
	private String changePwdUrlStr = "modifyPwd.do"; // 修改密码url
	private String changePwdUrl;// 修改密码完整Url
	private String userCodeStr;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Both branches dismiss the dialog shown before the request started, so either reply
			// ends the wait.
			case 9:
				DialogUtil.dismissProgressDialog();
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.VISIBLE);
				break;
			case 10:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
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
		setContentView(R.layout.activity_change_pwd);
		firstTapLayout = (RelativeLayout) findViewById(R.id.change_first_tap_layout);
		secondTapLayout = (RelativeLayout) findViewById(R.id.change_second_tap_layout);
		changePwdCompleteBtn = (Button) findViewById(R.id.change_pwd_complete);
		changePwdCompleteBtn.setOnClickListener(this);
		changePwdUrl = BASE_URL + changePwdUrlStr;
		userCodeStr = getIntent().getStringExtra("userCode");
		userCode = (EditText) findViewById(R.id.change_pwd_et_user);
		// The user code is fixed to the passed-in value and the field is disabled, so userCodeStr
		// is the code sent.
		userCode.setText(userCodeStr);
		userCode.setEnabled(false);
		userPwd = (EditText) findViewById(R.id.change_pwd_et_pwd);
		userPwdRepeat = (EditText) findViewById(R.id.change_pwd_et_pwd_repeat);
		// The hint is drawn at 12 dip across its whole length (true means dip units), and both
		// password fields share it.
		SpannableString s = new SpannableString("请输入6~12位的英文字母或数字");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
		s.setSpan(ass, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPwd.setHint(new SpannedString(s));
		userPwdRepeat.setHint(new SpannedString(s));
		changePwdBtn = (Button) findViewById(R.id.change_pwd_btn);
		changePwdBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.change_pwd_complete: {
			finish();
			setGo("out");
			break;
		}
		// Each check stops at the first problem and shows its message; breaking out of the switch
		// skips the request.
		case R.id.change_pwd_btn: {
			if ((userCode.getText().toString() == null || userCode.getText()
					.toString().equals(""))) {
				identityUserInfo(R.string.user_code_null);
				break;
			}
			if ((userPwd.getText().toString() == null || userPwd.getText()
					.toString().equals(""))) {
				identityUserInfo(R.string.user_pwd_null);
				break;
			}
			if ((userPwdRepeat.getText().toString() == null || userPwdRepeat
					.getText().toString().equals(""))) {
				identityUserInfo(R.string.user_pwd2_null);
				break;
			}
			// The passwords are compared exactly as typed, so "abc123 " and "abc123" count as
			// different here.
			if (!userPwd.getText().toString()
					.equals(userPwdRepeat.getText().toString())) {
				identityUserInfo(R.string.user_pwd_repeat_null);
				break;
			}
			// verity repeats the checks above and adds the letters-or-digits rule. Because ||
			// stops at the first true, the network is checked only after verity passes.
			if (!verity() || !isNetWorkAvailable()) {
				break;
			}
			final StarUserInfo userInfo = new StarUserInfo();
			userInfo.setUserCode(userCodeStr);
			// The trimmed password goes through getMd5Value, so userInfo holds only that value and
			// not the typed text.
			userInfo.setUserPwd(getMd5Value(userPwd.getText().toString().trim()));
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginOrSignUpManager.changePwd(changePwdUrl, userInfo,
							handler);
				}
			}).start();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when every field is filled, both passwords match and
	 * ConstantUtil.isCharOrNum accepts the password. Otherwise it shows the message for the first
	 * failed check and returns false.
	 */
	private boolean verity() {
		boolean flag = false;
		if (userCode.getText().toString() == null
				|| userCode.getText().toString().equals("")) {
			identityUserInfo(R.string.user_code_null);
		} else if (userPwd.getText().toString() == null
				|| userPwd.getText().toString().equals("")) {
			identityUserInfo(R.string.user_pwd_null);
		} else if (userPwdRepeat.getText().toString() == null
				|| userPwdRepeat.getText().toString().equals("")) {
			identityUserInfo(R.string.user_pwd_null);
		} else if (!userPwd.getText().toString()
				.equals(userPwdRepeat.getText().toString())) {
			identityUserInfo(R.string.user_pwd_repeat_null);
		} else if (!ConstantUtil.isCharOrNum(userPwd.getText().toString())) {
			identityUserInfo(getResources().getString(R.string.hint_user_pwd)+
					getResources().getString(R.string.text_validate));
		} else {
			flag = true;
		}
		return flag;
	}
}
