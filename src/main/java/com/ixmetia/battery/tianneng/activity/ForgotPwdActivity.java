/*
 * Walks a user through a three-step password reset. Step one checks the account code, name and
 * phone locally, then sends them to the validation endpoint on a background thread. Step two
 * checks the new password and sends it for the account confirmed in step one. Step three leads to
 * the login screen. The current step lives in tapCount, which the back button and the handler's
 * success branches move between steps while swapping the visible step layout and the highlighted
 * step label. Each network call reports back through the handler by message code, which closes the
 * progress dialog and either advances the step or shows the returned error text.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class ForgotPwdActivity extends BaseActivity {

	private EditText userCode, userPhone, userName;
	/**
	 * Relative endpoint names; onCreate joins each with BASE_URL to build the full request URLs.
	 */
	private String forgotUrlStr = "pwdValidate.do";
	private String changePwdUrlStr = "modifyPwd.do";
	private String forgotUrl = "";
	private String changePwdUrl;
	private Button forgotPwdBtn, secondTapBtn, okBtn, backBtn;
	private EditText newPwd, newPwdRepeat;
	private RelativeLayout firstTapLayout, secondTapLayout, thirdTapLayout;
	private TextView firstTap, secondTap, thirdTap;
	/**
	 * Current step, 1 to 3. The back button lowers it, and reaching 0 closes the activity.
	 */
	private int tapCount = 1;
	/**
	 * Account code captured when validation succeeds. Step two sends this value rather than
	 * re-reading the field.
	 */
	private String userCodeStr;

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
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
		setContentView(R.layout.activity_forgotpwd);
		// Both URLs are built here so they exist before any button can start a request.
		forgotUrl = BASE_URL + forgotUrlStr;
		changePwdUrl = BASE_URL + changePwdUrlStr;

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		firstTapLayout = (RelativeLayout) findViewById(R.id.first_tap_layout);
		secondTapLayout = (RelativeLayout) findViewById(R.id.second_tap_layout);
		thirdTapLayout = (RelativeLayout) findViewById(R.id.third_tap_layout);

		firstTap = (TextView) findViewById(R.id.info_one);
		secondTap = (TextView) findViewById(R.id.info_two);
		thirdTap = (TextView) findViewById(R.id.info_three);
		// Step one's label starts highlighted; which step layout shows first comes from the layout
		// file.
		firstTap.setTextColor(getResources().getColor(
				R.color.login_title_bg_color));

		newPwd = (EditText) findViewById(R.id.forgotpwd_et_new_pwd);
		newPwdRepeat = (EditText) findViewById(R.id.forgotpwd_et_new_pwd_repeat);
		secondTapBtn = (Button) findViewById(R.id.forgotpwd_btn_second_next);
		okBtn = (Button) findViewById(R.id.forgotpwd_btn_third_next);
		secondTapBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		userCode = (EditText) findViewById(R.id.forgotpwd_et_user);
		userPhone = (EditText) findViewById(R.id.forgotpwd_et_phone);
		userName = (EditText) findViewById(R.id.forgotpwd_et_name);

		forgotPwdBtn = (Button) findViewById(R.id.forgotpwd_btn_next);
		forgotPwdBtn.setOnClickListener(this);
		// Records only ACTION_DOWN and returns false, so the EditText still handles the touch and
		// takes focus. The focus listener then sees the flag.
		userName.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userNameFocus = true;
				}
				return false;
			}
		});
		userPhone.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userPhoneFocus = true;
				}
				return false;
			}
		});
		userPhone.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Scrolls only when focus came from a touch. Clearing the flag stops later focus
				// changes from scrolling. After 200 ms the view scrolls to the bottom and focus is
				// requested again, so the field still holds it after the scroll.
				if (hasFocus && userPhoneFocus) {
					userPhoneFocus = false;
					scrollView.postDelayed(new Runnable() {

						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							userPhone.setFocusable(true);
							userPhone.setFocusableInTouchMode(true);
							userPhone.requestFocus();
						}
					}, 200);
				}
			}
		});
		userName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && userNameFocus) {
					userNameFocus = false;
					scrollView.postDelayed(new Runnable() {

						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							userName.setFocusable(true);
							userName.setFocusableInTouchMode(true);
							userName.requestFocus();
						}
					}, 200);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			// Example: on step three tapCount is 3, so back makes it 2 and shows step two. Back
			// again makes it 1 and shows step one. A further back makes it 0 and finishes the
			// activity.
			tapCount--;
			if (tapCount <= 0) {
				finish();
			} else {
				if (tapCount == 1) {
					firstTapLayout.setVisibility(RelativeLayout.VISIBLE);
					secondTapLayout.setVisibility(RelativeLayout.GONE);
					thirdTapLayout.setVisibility(RelativeLayout.GONE);
					firstTap.setTextColor(getResources().getColor(
							R.color.login_title_bg_color));
					secondTap.setTextColor(getResources().getColor(
							R.color.content_level_color));
					thirdTap.setTextColor(getResources().getColor(
							R.color.content_level_color));
				} else if (tapCount == 2) {
					firstTapLayout.setVisibility(RelativeLayout.GONE);
					secondTapLayout.setVisibility(RelativeLayout.VISIBLE);
					thirdTapLayout.setVisibility(RelativeLayout.GONE);
					firstTap.setTextColor(getResources().getColor(
							R.color.content_level_color));
					secondTap.setTextColor(getResources().getColor(
							R.color.login_title_bg_color));
					thirdTap.setTextColor(getResources().getColor(
							R.color.content_level_color));
				}
			}
			break;
		case R.id.forgotpwd_btn_second_next:
			// Checks run in order, and the first failing one shows its message and stops. A
			// request is sent only when both fields are filled, they match, and isCharOrNum
			// accepts the password.
			if (newPwd.getText().toString() == null
					|| newPwd.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			} else if (newPwdRepeat.getText().toString() == null
					|| newPwdRepeat.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			} else if (!newPwd.getText().toString()
					.equals(newPwdRepeat.getText().toString())) {
				identityUserInfo(R.string.user_pwd_repeat_null);
			} else if (!ConstantUtil.isCharOrNum(newPwd.getText().toString())) {
				identityUserInfo(getResources().getString(R.string.hint_user_pwd)
						+ getResources().getString(R.string.text_validate));
			} else {
				if (isNetWorkAvailable()) {
					// The password is stored as the value returned by getMd5Value, not as the
					// typed text.
					final StarUserInfo frogotUser = new StarUserInfo();
					frogotUser.setUserCode(userCodeStr);
					frogotUser.setUserPwd(getMd5Value(newPwd.getText()
							.toString()));
					// The dialog opens before the thread starts; handler cases 9 and 10 close it.
					DialogUtil.showProgressDialog(ForgotPwdActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoginOrSignUpManager.changePwd(changePwdUrl,
									frogotUser, handler);
						}
					}).start();
				}
			}
			break;
		case R.id.forgotpwd_btn_third_next:
			// The step-three button moves on to the login screen.
			goToActivity(this,LoginActivity.class,true,"in");
			break;
		case R.id.forgotpwd_btn_next:
			// Order: code filled, code passes isCharOrNum, name filled, name passes
			// ChineseNameValidate, phone filled, phone passes isMobileNO. Only the first failure
			// is reported.
			if (userCode.getText().toString() == null
					|| userCode.getText().toString().equals("")) {
				identityUserInfo(R.string.user_code_null);
			} else if (!ConstantUtil
					.isCharOrNum(userCode.getText().toString())) {
				identityUserInfo(getResources().getString(R.string.hint_user_code)
						+ getResources().getString(R.string.text_validate));
			} else if (userName.getText().toString() == null
					|| userName.getText().toString().equals("")) {
				identityUserInfo(R.string.user_name_null);
			} else if (!ConstantUtil.ChineseNameValidate(userName.getText()
					.toString())) {
				identityUserInfo(getResources().getString(R.string.hint_user_name)
						+ getResources().getString(R.string.user_name_text_validate));
			} else if (userPhone.getText().toString() == null
					|| userPhone.getText().toString().equals("")) {
				identityUserInfo(R.string.user_phone_null);
			} else if (!ConstantUtil.isMobileNO(userPhone.getText().toString())) {
				identityUserInfo(getResources().getString(R.string.hint_user_phone)
						+ getResources().getString(R.string.pwd_validate));
			} else {
				if (isNetWorkAvailable()) {
					final StarUserInfo userInfo = new StarUserInfo();
					// Trimmed values are sent, so spaces around the input do not reach the server.
					userInfo.setUserCode(userCode.getText().toString().trim());
					userInfo.setUserPhone(userPhone.getText().toString().trim());
					userInfo.setUserName(userName.getText().toString().trim());
					DialogUtil.showProgressDialog(ForgotPwdActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoginOrSignUpManager.validatePwd(forgotUrl,
									userInfo, handler);
						}
					}).start();
				}
			}
			break;
		}
	}

	/**
	 * Set by the touch listeners on ACTION_DOWN and cleared by the focus listeners once they act.
	 */
	private boolean userNameFocus, userPhoneFocus;
	private ScrollView scrollView;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update views. The worker threads started in onClick post their results to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// identity validation succeeded
			case 7:
				DialogUtil.dismissProgressDialog();
				// Saves the code as typed, untrimmed, at the moment of success.
				userCodeStr = userCode.getText().toString();
				toast("身份验证成功", Toast.LENGTH_SHORT);
				firstTap.setTextColor(getResources().getColor(
						R.color.content_level_color));
				secondTap.setTextColor(getResources().getColor(
						R.color.login_title_bg_color));
				thirdTap.setTextColor(getResources().getColor(
						R.color.content_level_color));
				firstTapLayout.setVisibility(RelativeLayout.GONE);
				secondTapLayout.setVisibility(RelativeLayout.VISIBLE);
				thirdTapLayout.setVisibility(RelativeLayout.GONE);
				// Empties both password fields, so step two always opens blank.
				newPwd.setText("");
				newPwdRepeat.setText("");
				// Moves tapCount from 1 to 2, matching the step two that is now shown.
				tapCount++;
				break;
			// identity validation failed
			case 8:
				DialogUtil.dismissProgressDialog();
				// msg.obj is cast to String for the toast, so a non-String object here would throw
				// ClassCastException.
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// password changed
			case 9:
				DialogUtil.dismissProgressDialog();
				/**
				 * 隐藏虚拟键盘
				 */
				try {
					// Hides the keyboard opened for the password fields. Any exception is printed
					// and skipped, so the move to step three still happens.
					InputMethodManager imm = (InputMethodManager) ForgotPwdActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							newPwdRepeat.getApplicationWindowToken(), 0);
				}catch(Exception e) {
					e.printStackTrace();
				}
				// Moves tapCount from 2 to 3, so back from the result screen returns to step two.
				tapCount++;
				firstTap.setTextColor(getResources().getColor(
						R.color.content_level_color));
				secondTap.setTextColor(getResources().getColor(
						R.color.content_level_color));
				thirdTap.setTextColor(getResources().getColor(
						R.color.login_title_bg_color));
				firstTapLayout.setVisibility(RelativeLayout.GONE);
				secondTapLayout.setVisibility(RelativeLayout.GONE);
				thirdTapLayout.setVisibility(RelativeLayout.VISIBLE);
				break;
			// password change failed
			case 10:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};
}
