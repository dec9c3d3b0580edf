/*
 * Runs a three-step account registration screen. The user enters account, name, phone, password
 * and a country, province and city, submits them, then enters an activation code, and is finally
 * logged in and sent to the home screen. Every network call runs on a new worker thread and
 * reports back through one Handler, whose message codes move the flow on: registration fills in
 * the code and posts a notification, activation stores the account and queries the person, that
 * result starts a function-code query, and its result opens the home activity. tapCount and the
 * colors of three step labels track the current step.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.AreaBean;
import com.ixmetia.battery.tianneng.bean.AreaListBean;
import com.ixmetia.battery.tianneng.bean.CarInfo;
import com.ixmetia.battery.tianneng.bean.CarList;
import com.ixmetia.battery.tianneng.bean.LoginConfig;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.db.UserAccountManager;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.http.UserInfoManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.util.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SignUpActivity extends BaseActivity {
	private Button okBtn;
	private Button signUpBtn;
	private Button backBtn;

	private EditText userCode;
	private EditText userName;
	private EditText userPhone;
	private EditText userPwd;
	private EditText activeCodeEt;

	private TextView regtitle;
	private TextView firstInfo;
	private TextView secondInfo;
	private TextView agreementInfo;
	private TextView thirdInfo;

	/**
	 * All request URLs are built in onCreate by appending the endpoint names to BASE_URL, and
	 * worker threads read them later, so they are set before any listener can start a request.
	 */
	private String getAreaUrl;
	private String signUpUrl;
	private String validateUrl;
	private String validateUserNameUrl;
	private StarApplication application;
	private String queryUserUrl;
	private String queryFunctionCode;
	/**
	 * Only set when the handler receives what 1 (registration accepted), so the activation request
	 * sends the account text as it was at that moment, not the current field text.
	 */
	private String userCodeStr;
	private Button activeBtn;
	/**
	 * Both ids are set from area-picker results; sign-up sends the city id when it is non-null and
	 * the province id otherwise, and choosing a higher level resets the lower ids to null.
	 */
	private String provinceAreaId;
	private String cityAreaId;
	// 区域选择
	private LinearLayout countryImg;
	private LinearLayout provinceImg;
	private LinearLayout cityImg;
	private TextView countryTv;
	private TextView provinceTv;
	private TextView cityTv;
	// 验证账号
	private Button userNameValidateBtn;
	// 激活码显示信息
	private RelativeLayout firstTapLayout;
	private CheckBox agreementCheckBox;
	/**
	 * Taken from getLoginConfig in onCreate, updated with the new username and password after
	 * registration, and passed to the XMPP connection manager on every onResume.
	 */
	private LoginConfig loginConfig;
	/**
	 * At most one of the two open ids is set in onCreate, with the QQ extra checked first; both
	 * stay null for a plain registration, and they are passed on to activation and to the local
	 * account store.
	 */
	private String qqopenid;
	private String wxopenid;

	/**
	 * Endpoint names that onCreate appends to BASE_URL.
	 */
	private static final String getAreaStr = "getArea.do";
	private static final String signUpStr = "register.do";
	private static final String validateStr = "testing.do";
	private static final String validateUserNameStr = "registering.do";

	// 备用车辆集合
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	// 区域集合
	private List<AreaBean> countryInfos = new ArrayList<AreaBean>();
	/**
	 * Replaced on each province tap with the list the selected country's children map holds under
	 * that country's name; the city tap and identityUserInfo then search it by the displayed
	 * province name.
	 */
	private List<AreaBean> provinceInfos = new ArrayList<AreaBean>();
	/**
	 * Set on each city tap from the selected province's children map; a null or empty result shows
	 * a toast instead of opening the picker.
	 */
	private List<AreaBean> cityInfos = new ArrayList<AreaBean>();

	// 当前注册步骤
	private int tapCount = 1;

	// 声明Handler
	private Handler handler = new Handler() {
		// The Handler is created while the activity is constructed on the main thread, so
		// handleMessage runs there and may touch views, even though every request that posts to it
		// runs on a worker thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Case 1 means registration was accepted, with msg.obj holding the validation
				// code; the account is captured for activation and the flow moves to step 2.
				userCodeStr = userCode.getText().toString();
				tapCount++;
				// The password is saved twice, as the getMd5Value digest under "userpwd" and as
				// typed under "password"; commit() writes synchronously on the main thread.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"tianneng", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("usercode", userCode.getText().toString()
						.trim());
				editor.putString("userpwd",
						getMd5Value(userPwd.getText().toString()));
				editor.putString("password", userPwd.getText().toString());
				editor.commit();

				loginConfig.setPassword(userPwd.getText().toString());
				loginConfig.setUsername(userCode.getText().toString().trim());

				// The current step's label gets login_title_bg_color and the other two get
				// content_level_color; here that highlights step 2.
				firstInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
				secondInfo.setTextColor(getResources().getColor(
						R.color.login_title_bg_color));
				thirdInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
				String validateCode = (String) msg.obj;

				// Prefilling the code lets the user press the activate button without typing it.
				activeCodeEt.setText(validateCode);
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				Notification mNotification = new Notification(
						R.drawable.app_logo_72, "您的注册码为：" + validateCode,
						System.currentTimeMillis());
				// Tapping the notification opens ValidateAccountActivity with the code and account
				// as extras; FLAG_UPDATE_CURRENT makes an existing pending intent with request
				// code 0 take these new extras.
				Intent mIntent = new Intent(SignUpActivity.this,
						ValidateAccountActivity.class);
				mIntent.putExtra("validateCode", validateCode);
				mIntent.putExtra("userCode", userCode.getText().toString());
				// 注意ContentIntent的使用
				PendingIntent pIntent = PendingIntent.getActivity(
						SignUpActivity.this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// 定义Notification的各种属性
				mNotification.setLatestEventInfo(SignUpActivity.this,
						SignUpActivity.this.getResources().getString(
								R.string.hint_validate_code), validateCode,
						pIntent);
				// Plain assignment replaces any other defaults or flags: the notification plays
				// the default sound and is removed once tapped.
				mNotification.defaults = Notification.DEFAULT_SOUND;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;

				// Id 1 means a repeated registration replaces the earlier notification rather than
				// adding a second one.
				mNotificationManager.notify(1, mNotification);

				break;
			// Cases 2 and 3 show the message string carried in msg.obj as a short toast and leave
			// the step unchanged.
			case 2:
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 3:
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// Case 4 means activation was accepted: the keyboard is hidden, the flow moves to step
			// 3, the account is stored locally and the person query starts, the same path the
			// signup_ok_btn click takes.
			case 4:
				toast("验证成功", Toast.LENGTH_SHORT);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activeCodeEt.getWindowToken(), 0);
				tapCount++;

				firstInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
				secondInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
				thirdInfo.setTextColor(getResources().getColor(
						R.color.login_title_bg_color));

				UserAccountManager userAccountManager = new UserAccountManager(
						SignUpActivity.this);
				// Stores the account with the password as typed, two "false" flags and the open
				// ids, either of which may be null.
				userAccountManager.insertAccount(userCode.getText().toString()
						.trim(), userPwd.getText().toString(), "false",
						"false", qqopenid, wxopenid);
				SharedPreferences sharedPreferences2 = getSharedPreferences(
						"tianneng", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = sharedPreferences2.edit();
				editor2.putString("usercode", userCode.getText().toString()
						.trim());
				editor2.commit();
				queryPersonInfo(userCode.getText().toString().trim());
				break;
			case 13:
				// Replaces the whole country list; province and city lists are derived from it
				// only when their rows are tapped.
				countryInfos = (List<AreaBean>) msg.obj;
				break;
			// Cases 71 and 72 answer the account-name check and dismiss the dialog the validate
			// button shows; the focus-loss check also ends here although it shows no dialog.
			case 71:
				DialogUtil.dismissProgressDialog();
				toastShort("当前帐号可用");

				break;
			case 72:
				DialogUtil.dismissProgressDialog();
				toastShort("当前帐号已注册");
				break;
			case 5003:

				// Case 5003 is the last step: the function-code map is stored on the application
				// and the home activity is opened.
				HashMap<String, String> functionCode = (HashMap<String, String>) msg.obj;
				application.setFunctionCode(functionCode);
				toast(getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
				goToActivity(SignUpActivity.this, HomeActivity.class, true,
						"in");
				break;
			case 15:
				// Case 15 is the person query result: the user info is stored on the application,
				// its display name is saved, and the function-code query starts with the returned
				// user code, which leads to case 5003.
				DialogUtil.dismissProgressDialog();
				StarUserInfo userInfo = (StarUserInfo) msg.obj;
				System.out.println("userinfo orgid 2 is "
						+ userInfo.getOrgId());
				application.setUserInfo(userInfo);
				SharedPreferences sharePre = SignUpActivity.this.getSharedPreferences(
						"tianneng", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor1 = sharePre.edit();
				editor1.putString("username", userInfo.getUserName());
				editor1.commit();
				queryFunctionCode(userInfo.getUserCode());
				break;

			}
		}

	};

	private void queryFunctionCode(final String userCode) {
		// With no network nothing is requested and no 5003 message arrives, so the home screen is
		// not opened from here.
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The empty second argument is passed as shown; the result comes back to the
					// handler.
					DeviceInfoManager.queryAppResource(queryFunctionCode, "",
							userCode, handler);
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		// The XMPP manager is initialized again on every resume, so after registration it gets the
		// credentials written into loginConfig.
		super.onResume();
		MobclickAgent.onResume(this);
		XmppConnectionManager.getInstance().init(loginConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loginConfig and the URLs are set here, before any listener is attached, because onResume
		// and the worker threads read them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		loginConfig = getLoginConfig();
		regtitle = (TextView) findViewById(R.id.regtitle);
		// A non-empty QQ id wins; the WeChat id is read only when the QQ one is empty, and either
		// one changes the title to the binding text.
		if (!ConstantUtil.isEmpty(getIntent().getStringExtra("qqopenid"))) {
			qqopenid = getIntent().getStringExtra("qqopenid");
			regtitle.setText("注册登录绑定账号");
		} else {
			if (!ConstantUtil.isEmpty(getIntent().getStringExtra("wxopenid"))) {
				wxopenid = getIntent().getStringExtra("wxopenid");
				regtitle.setText("注册登录绑定账号");
			}

		}
		application = (StarApplication) getApplication();
		queryFunctionCode = BASE_URL + "queryAppResource.do";

		queryUserUrl = BASE_URL + "queryperson.do";

		signUpUrl = BASE_URL + signUpStr;
		getAreaUrl = BASE_URL + getAreaStr;
		validateUrl = BASE_URL + validateStr;
		validateUserNameUrl = BASE_URL + validateUserNameStr;
		// 注册
		okBtn = (Button) findViewById(R.id.signup_ok_btn);
		okBtn.setOnClickListener(this);

		userNameValidateBtn = (Button) findViewById(R.id.user_name_validate_btn);
		userNameValidateBtn.setOnClickListener(this);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The SIM line number may be null or empty; it only prefills the phone field below.
		String phoneId = tm.getLine1Number();

		firstTapLayout = (RelativeLayout) findViewById(R.id.first_tap_layout);
		activeCodeEt = (EditText) findViewById(R.id.signup_active_code);
		activeBtn = (Button) findViewById(R.id.signup_active_btn);
		activeBtn.setOnClickListener(this);

		countryTv = (TextView) findViewById(R.id.country_name);
		provinceTv = (TextView) findViewById(R.id.province_name);
		cityTv = (TextView) findViewById(R.id.city_name);
		firstInfo = (TextView) findViewById(R.id.info_one);
		secondInfo = (TextView) findViewById(R.id.info_two);
		thirdInfo = (TextView) findViewById(R.id.info_three);

		firstInfo.setTextColor(getResources().getColor(
				R.color.login_title_bg_color));

		backBtn = (Button) findViewById(R.id.back_btn);
		agreementInfo = (TextView) findViewById(R.id.agreement_info);
		agreementInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
		countryImg = (LinearLayout) findViewById(R.id.country_layout);
		provinceImg = (LinearLayout) findViewById(R.id.province_layout);
		cityImg = (LinearLayout) findViewById(R.id.city_layout);
		// 点击事件
		countryImg.setOnClickListener(this);
		provinceImg.setOnClickListener(this);
		cityImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		agreementInfo.setOnClickListener(this);
		userCode = (EditText) findViewById(R.id.signup_et_user);
		userName = (EditText) findViewById(R.id.signup_et_name);
		userPhone = (EditText) findViewById(R.id.signup_et_phone);
		userPwd = (EditText) findViewById(R.id.signup_et_pwd);
		// A number such as "+8612345678901" becomes "12345678901"; a null, empty or other number
		// is set unchanged.
		if (phoneId != null && !phoneId.equals("") && phoneId.contains("+86")) {
			phoneId = phoneId.replace("+86", "");
			userPhone.setText(phoneId);
		} else {
			userPhone.setText(phoneId);
		}
		// When the account field loses focus with text in it, an availability check runs in the
		// background without a progress dialog; an empty field only shows a toast.
		userCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (userCode.getText().toString() != null
							&& !userCode.getText().toString().equals("")) {
						if (isNetWorkAvailable()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									LoginOrSignUpManager.registering(
											validateUserNameUrl,
											userCode.getText().toString(),
											handler);

								}
							}).start();
						}
					} else {
						toastShort("当前帐号为空");
					}
				}

			}
		});
		// The same pattern is used for all four hints: a 12sp span over the whole hint text so the
		// hint is shown smaller than typed input.
		SpannableString ss = new SpannableString(
				"账号  请输入6~12位的英文字母或数字");// 定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);// 设置字体大小 true表示单位是sp
		ss.setSpan(ass, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userCode.setHint(new SpannedString(ss));// 一定要进行转换,否则属性会消失

		// 对hint属性值做字体的设置
		SpannableString ss2 = new SpannableString("请输入您的姓名,长度为2~8个汉字");// 定义hint的值
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12, true);// 设置字体大小 true表示单位是sp
		ss2.setSpan(ass2, 0, ss2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userName.setHint(new SpannedString(ss2));// 一定要进行转换,否则属性会消失
		// 对hint属性值做字体的设置
		SpannableString ss3 = new SpannableString("请输入您的手机号码");// 定义hint的值
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12, true);// 设置字体大小 true表示单位是sp
		ss3.setSpan(ass3, 0, ss3.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPhone.setHint(new SpannedString(ss3));// 一定要进行转换,否则属性会消失

		// 对hint属性值做字体的设置
		SpannableString ss4 = new SpannableString(
				"密码  请输入6~12位的英文字母或数字");// 定义hint的值
		AbsoluteSizeSpan ass4 = new AbsoluteSizeSpan(12, true);// 设置字体大小 true表示单位是sp
		ss4.setSpan(ass4, 0, ss4.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPwd.setHint(new SpannedString(ss4));// 一定要进行转换,否则属性会消失

		signUpBtn = (Button) findViewById(R.id.signup_btn_create);
		signUpBtn.setOnClickListener(this);
		// Starts loading the area tree at creation; the reply arrives as what 13 and fills
		// countryInfos.
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginOrSignUpManager.getArea(getAreaUrl, handler);
				}
			}).start();
		}
		if (countryInfos.size() == 0) {
			if (isNetWorkAvailable()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoginOrSignUpManager.getArea(getAreaUrl, handler);
					}
				}).start();
			}
		}
	}

	/* 判断用户信息的正确性 */
	private boolean identityUserInfo() {

		// Fields are checked in a fixed order and only the first failure is reported, through the
		// identityUserInfo overloads taking a resource id or a string; the result is true only
		// when every check passes. The account is checked for length 6 to 12, the name with
		// ChineseNameValidate, the password with isCharOrNum and the phone with isMobileNO.
		boolean isValide = false;

		if (userCode.getText().toString() == null
				|| userCode.getText().toString().equals("")) {
			identityUserInfo(R.string.user_code_null);
		} else if (userCode.getText().toString().length() >= 6
				&& userCode.getText().toString().length() <= 12) {
			if (userName.getText().toString() == null
					|| userName.getText().toString().equals("")) {
				identityUserInfo(R.string.user_name_null);
			} else if (!ConstantUtil.ChineseNameValidate(userName.getText()
					.toString())) {
				identityUserInfo(getResources().getString(
						R.string.hint_user_name)
						+ getResources().getString(
								R.string.user_name_text_validate));
			} else if (userPwd.getText().toString() == null
					|| userPwd.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			} else if (!ConstantUtil.isCharOrNum(userPwd.getText().toString())) {
				identityUserInfo(getResources().getString(
						R.string.hint_user_pwd)
						+ getResources().getString(R.string.text_validate));
			} else if (userPhone.getText().toString() == null
					|| userPhone.getText().toString().equals("")) {
				identityUserInfo(R.string.user_phone_null);
			} else if (!ConstantUtil.isMobileNO(userPhone.getText().toString())) {
				identityUserInfo(getResources().getString(
						R.string.hint_user_phone)
						+ getResources().getString(R.string.pwd_validate));
			} else if (provinceTv.getText().equals("省份")) {
				// The "省份" placeholder means no province has been chosen yet.
				identityUserInfo(R.string.select_province);
			} else if (cityTv.getText().equals("城市")) {
				// A city is required only if the chosen province has cities: a province with 5
				// cities gives the select-city error, and one with none or no list passes without
				// a city.
				int citySize = 0;
				for (int i = 0; i < provinceInfos.size(); i++) {
					AreaBean areaBean = provinceInfos.get(i);
					if (areaBean.getText().equals(provinceTv.getText().toString())) {
						List<AreaBean> cities = areaBean.getChildren().get(areaBean.getText());
						citySize = cities == null ? 0 : cities.size();
						break;
					}
				}
				if (citySize > 0) {
					identityUserInfo(R.string.selected_city);
				} else {
					isValide = true;
				}
			} else {
				isValide = true;
			}
		} else {
			identityUserInfo(getResources().getString(R.string.hint_user_code)
					+ getResources().getString(R.string.text_validate));
		}
		return isValide;

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			// Back steps down one stage: from step 3 it goes to 2, from 2 to 1, which shows the
			// first layout again, and from 1 to 0, which finishes the activity.
			tapCount--;
			if (tapCount <= 0) {
				this.finish();
			} else {
				if (tapCount == 1) {
					firstTapLayout.setVisibility(View.VISIBLE);
					firstInfo.setTextColor(getResources().getColor(
							R.color.login_title_bg_color));
					secondInfo.setTextColor(getResources().getColor(
							R.color.content_level_color));
					thirdInfo.setTextColor(getResources().getColor(
							R.color.content_level_color));
				} else if (tapCount == 2) {
					firstInfo.setTextColor(getResources().getColor(
							R.color.content_level_color));
					secondInfo.setTextColor(getResources().getColor(
							R.color.login_title_bg_color));
					thirdInfo.setTextColor(getResources().getColor(
							R.color.content_level_color));
				}
			}
			break;
		case R.id.signup_ok_btn:

			// Stores the account locally and starts the person query directly, the same steps as
			// handler case 4 but without activation.
			UserAccountManager userAccountManager = new UserAccountManager(this);
			userAccountManager.insertAccount(userCode.getText().toString()
					.trim(), userPwd.getText().toString(), "false", "false",
					qqopenid, wxopenid);
			SharedPreferences sharedPreferences2 = getSharedPreferences(
					"tianneng", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = sharedPreferences2.edit();
			editor2.putString("usercode", userCode.getText().toString().trim());
			editor2.commit();
			queryPersonInfo(userCode.getText().toString().trim());

			break;
		case R.id.user_name_validate_btn:
			if (userCode.getText().toString() != null
					&& !userCode.getText().toString().equals("")) {
				if (isNetWorkAvailable()) {
					// The progress dialog shown here is dismissed when the handler receives 71 or
					// 72.
					DialogUtil.showProgressDialog(SignUpActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.registering(validateUserNameUrl,
									userCode.getText().toString(), handler);

						}
					}).start();
				}
			} else {
				toastShort("当前帐号为空");
			}
			break;
		case R.id.country_layout:
			// With no countries loaded, the tap only starts a reload and the picker does not open;
			// the user taps again once the reply is handled.
			if (countryInfos.size() == 0) {
				if (isNetWorkAvailable()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.getArea(getAreaUrl, handler);
						}
					}).start();
				}
			} else {
				// The picker gets the list wrapped in a serializable AreaListBean under "data",
				// with "area" naming the level; its choice returns through onActivityResult with
				// result code 110.
				Bundle countryBundle = new Bundle();
				countryBundle.putString("area", "country");
				AreaListBean countryListBean = new AreaListBean();
				countryListBean.setAreaBeans(countryInfos);
				countryBundle.putSerializable("data", countryListBean);
				goToActivityForResult(this, AreaListActivity.class, false,
						"in", countryBundle);
			}

			break;
		case R.id.province_layout:
			if (countryInfos.size() == 0) {
				if (isNetWorkAvailable()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.getArea(getAreaUrl, handler);
						}
					}).start();
				}
			} else {
				// The children map is keyed by the country's own name; if no country matches the
				// displayed text, provinceInfos keeps its previous value.
				for (int i = 0; i < countryInfos.size(); i++) {
					AreaBean areaBean = countryInfos.get(i);
					if (areaBean.getText().equals(countryTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> map = areaBean
								.getChildren();
						provinceInfos = map
								.get(countryTv.getText().toString());
						break;
					}
				}
				Bundle provinceBundle = new Bundle();
				provinceBundle.putString("area", "province");
				AreaListBean provinceListBean = new AreaListBean();
				provinceListBean.setAreaBeans(provinceInfos);
				provinceBundle.putSerializable("data", provinceListBean);
				goToActivityForResult(this, AreaListActivity.class, false,
						"in", provinceBundle);
			}
			break;
		case R.id.city_layout:
			// The city list depends on the chosen province, so the placeholder text blocks the
			// picker.
			if (provinceTv.getText().equals("省份")) {
				toast("请先选择省份", Toast.LENGTH_SHORT);
			} else {
				for (int i = 0; i < provinceInfos.size(); i++) {
					AreaBean areaBean = provinceInfos.get(i);
					if (areaBean.getText().equals(provinceTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> map = areaBean
								.getChildren();
						cityInfos = map.get(provinceTv.getText().toString());
						break;
					}
				}
				if (cityInfos == null || cityInfos.size() == 0) {
					toast("暂无市级区域", Toast.LENGTH_SHORT);
				} else {
					Bundle cityBundle = new Bundle();
					cityBundle.putString("area", "city");
					AreaListBean cityListBean = new AreaListBean();
					cityListBean.setAreaBeans(cityInfos);
					cityBundle.putSerializable("data", cityListBean);
					goToActivityForResult(this, AreaListActivity.class, false,
							"in", cityBundle);
				}
			}
			break;
		case R.id.signup_btn_create:
			// Nothing is sent unless every field check passes.
			if (identityUserInfo()) {
				final StarUserInfo userInfo = new StarUserInfo();
				// Uses the inherited deviceId and falls back to the ANDROID_ID secure setting when
				// it is null.
				userInfo.setDeviceNumber(deviceId != null ? deviceId : Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID));
				userInfo.setUserCode(userCode.getText().toString());
				// The city id takes precedence; without a city the province id is sent, which
				// validation requires to have been chosen.
				if (cityAreaId != null) {
					userInfo.setAreaId(cityAreaId);
				} else {
					userInfo.setAreaId(provinceAreaId);
				}
				userInfo.setUserName(userName.getText().toString());
				userInfo.setUserPhone(userPhone.getText().toString());
				// Only the getMd5Value digest of the password is sent to the server; carInfos
				// holds whatever the car result last returned.
				userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
				userInfo.setCarInfos(carInfos);
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoginOrSignUpManager.signUp(signUpUrl, userInfo, handler);
					}
				}).start();
			}
			break;
		case R.id.agreement_info:
			if (isNetWorkAvailable()) {
				goToActivity(this, WebInfoDisplayActivity.class, false, "in");
			}
			break;
		case R.id.signup_active_btn:
			// Unlike the other requests this one and sign-up start with no network check; they
			// send the account captured at registration, the typed code and the open ids.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginOrSignUpManager.activateAccount(validateUrl,
							userCodeStr, activeCodeEt.getText().toString(),
							qqopenid, wxopenid, handler);
				}
			}).start();
			break;
		}
	}

	private void queryPersonInfo(final String userCode) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The result arrives in the handler as what 15.
					UserInfoManager.queryPerson(queryUserUrl, userCode, handler);
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 110 is an area pick and 111 a car list. Picking a country resets province
		// and city to their placeholders and ids to null, picking a province resets only the city,
		// and any other level is taken as a city.
		if (resultCode == 110) {
			String areaName = data.getStringExtra("area_name");
			String areaId = data.getStringExtra("area_id");
			String area = data.getStringExtra("area");
			if (area.equals("country")) {
				countryTv.setText(areaName);
				provinceTv.setText("省份");
				provinceAreaId = null;
				cityTv.setText("城市");
				cityAreaId = null;
			} else if (area.equals("province")) {
				provinceTv.setText(areaName);
				provinceAreaId = areaId;
				cityTv.setText("城市");
				cityAreaId = null;
			} else {
				cityTv.setText(areaName);
				cityAreaId = areaId;
			}
		} else if (resultCode == 111) {
			CarList carList = (CarList) data.getSerializableExtra("data");
			String selectedText = "";
			String selectedValue = "";
			// Replaces carInfos with the returned list, which the next sign-up sends; a null list
			// is left as null and skips the loop.
			carInfos = carList.getCarInfos();
			if (carInfos != null) {
				for (CarInfo carInfo : carInfos) {
					selectedText += carInfo.getText() + ",";
					selectedValue += carInfo.getValue() + ",";
				}
				if (carInfos.size() > 0) {
					selectedText.substring(0, selectedText.length() - 1);
					selectedValue.substring(0, selectedValue.length() - 1);
				}
			}

		}
	}
}
