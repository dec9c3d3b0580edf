/*
 * Signs the user in to the app, either with a user code and password or through QQ or WeChat,
 * where the third-party openid is exchanged for an app account. Every network call runs on a
 * short-lived background thread and reports back through the one Handler by message code, so the
 * sign-in steps form a chain: a login result saves the account and preferences, sets the JPush
 * alias and starts an unread-message query, then queryPersonInfo, then queryFunctionCode, and
 * finally HomeActivity opens. The steps share the "tianneng" SharedPreferences file, the
 * UserAccountManager store and the text of the two input fields. A WeChat authorization code
 * arrives as the launch intent's "code" extra and is exchanged in onResume.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.AccountListViewAdapter;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.LoginConfig;
import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.db.UserAccountManager;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.http.UserInfoManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.util.ExampleUtil;
import com.ixmetia.battery.tianneng.util.XmppConnectionManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * BASE_URL, deviceId, toast, goToActivity, getMd5Value, isNetWorkAvailable, identityUserInfo and
 * getLoginConfig are not declared here and are inherited from BaseActivity or its ancestors, as is
 * the onClick this class overrides.
 */
public class LoginActivity extends BaseActivity {

	private CheckBox rememberPassword;
	private LinearLayout userNameLinearLayout;
	private LinearLayout pwdLinearLayout;
	private CheckBox autoLoginCheckBox;

	private EditText userName;
	private EditText userPwd;
	private RelativeLayout userNameLayout;
	private PopupWindow pop;
	private View view;
	private ListView accountListView;
	private AccountListViewAdapter mAccountListViewAdapter;

	private ImageView qqloginBtn;
	private ImageView wxloginBtn;
	private Button loginBtn;
	private TextView forgotPwd;
	private TextView registerBtn;
	/**
	 * rememberPwd and autoLogin are re-read from the two check boxes when a password login result
	 * arrives. relogin comes from the launch intent, and when it is true it blocks the automatic
	 * login in onCreate.
	 */
	private boolean rememberPwd;
	private boolean autoLogin;
	private boolean relogin;
	private UserAccountManager userAccountManager;
	/**
	 * The account dropdown adapter is built over the list that onCreate assigns here, and the
	 * password-login result refills that same list with clear and addAll. Reassigning the field
	 * after the adapter exists would leave the dropdown showing stale rows.
	 */
	private List<StarUserInfo> userInfos = new ArrayList<StarUserInfo>();
	private InputMethodManager imm;
	/**
	 * These relative paths are joined to BASE_URL in onCreate to give loginUrl and thirdloginUrl.
	 */
	private String loginUrlStr="login.do";
	private String thirdloginUrlStr="ThirdPartyLogin.do";
	private String loginUrl;
	private String thirdloginUrl;
	/**
	 * Set when a WeChat openid arrives. The first-login dialog treats a non-empty value as the
	 * WeChat path and otherwise falls back to the QQ openid held by mTencent.
	 */
	private String wxopenid = null;
	private LoginConfig loginConfig;

	private String queryUserUrl;
	private String queryFunctionCode;
	private static final String WXAPPID = "YOUR_WX_APP_ID";
	/**
	 * code holds the WeChat authorization code from the launch intent. onResume moves it into
	 * weixinCode and nulls it, so each code is exchanged only once.
	 */
	private String code;
	private String weixinCode;
	public static IWXAPI WXapi;
	private static final String WXAPPSECRET = "YOUR_WX_APP_SECRET";

	// qq
	private Tencent mTencent;
	/**
	 * loginListener receives the QQ login result, whether it comes from mTencent.login or is
	 * routed through onActivityResult.
	 */
	private IUiListener loginListener;
	private UserInfo qquserInfo;
	private IUiListener userInfoListener;
	private String scope;
	/**
	 * These flags are set on a touch-down in the matching field and consumed by its focus
	 * listener, so the delayed scroll runs only when focus came from a touch.
	 */
	private boolean userNameFocus;
	private boolean userPwdFocus;
	private ScrollView scrollView;
	private StarApplication application;
	private StarUserInfo userInfo;
	private static final String QQAPPID = "YOUR_QQ_APP_ID";

	/**
	 * The handler is created during construction on the main thread, so every case below runs on
	 * the UI thread even though the http managers post to it from worker threads. That is why the
	 * cases can touch views and start the next step of the chain.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Dismisses the progress dialog and shows the String carried in msg.obj as a short
			// toast.
			case 6:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// Receives the openid produced by the WeChat token exchange. If it is empty, the chain
			// stops here.
			case 1568:
				wxopenid = (String) msg.obj;
				if (!ConstantUtil.isEmpty(wxopenid)) {
					final StarUserInfo userInfo = new StarUserInfo();
					userInfo.setWxopenid(wxopenid);
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.thirdlogin(thirdloginUrl,
									userInfo, handler);
						}
					}).start();
				}
				break;
			case 88:// 第三方登录成功
				// Restarts push, then fills both fields from the returned user. The password is
				// taken from the locally stored account row for that user code, not from the
				// response.
				JPushInterface.init(getApplicationContext());
				JPushInterface.resumePush(getApplicationContext());
				userInfo = (StarUserInfo) msg.obj;
				userAccountManager = new UserAccountManager(LoginActivity.this);
				userName.setText(userInfo.getUserCode());
				userPwd.setText(ConstantUtil.toString(userAccountManager
						.getAccount(userInfo.getUserCode()).get("user_pwd")));
				setAlias();
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryNoReadList(BASE_URL
								+ "queryNoReadList.do", userInfo.getUserCode(),
								handler);

					}
				}).start();

				// Writes usercode, the server's trimmed userpwd and the visible password text.
				// onCreate reads usercode and password back from these keys to prefill the fields.
				SharedPreferences thirdLoginpreferences = getSharedPreferences(
						"tianneng", Context.MODE_PRIVATE);
				SharedPreferences.Editor thirdLoginpreferencesedit = thirdLoginpreferences
						.edit();
				thirdLoginpreferencesedit.putString("usercode",
						userInfo.getUserCode().trim());
				thirdLoginpreferencesedit.putString("userpwd",
						userInfo.getUserPwd().trim());
				thirdLoginpreferencesedit.putString("password", userPwd
						.getText().toString());
				thirdLoginpreferencesedit.commit();
				// loginConfig is the object that onResume passes to XmppConnectionManager.init.
				loginConfig.setPassword(userPwd.getText().toString());
				loginConfig.setUsername(userName.getText().toString().trim());
				queryPersonInfo(userInfo.getUserCode().trim());
				break;
			case 5:
				// Handles a result with what equal to 5: it restarts push, saves the entered
				// account and preferences, and then continues the chain with the entered user
				// code.
				JPushInterface.init(getApplicationContext());
				JPushInterface.resumePush(getApplicationContext());
				setAlias();
				rememberPwd = rememberPassword.isChecked();
				autoLogin = autoLoginCheckBox.isChecked();
				System.out.println("remember pwd is " + rememberPwd);
				// The password is stored only when remember-password is checked, and an empty
				// string is stored otherwise. Both flags are stored as the strings "true" or
				// "false", which the dropdown click and onCreate compare with equals("true").
				userAccountManager.insertAccount(userName.getText().toString()
						.trim(), rememberPwd ? userPwd.getText().toString() : "", rememberPwd + "",
						autoLogin + "", "", "");
				userAccountManager = new UserAccountManager(LoginActivity.this);
				userInfos.clear();
				userInfos.addAll(userAccountManager.queryAccount());
				mAccountListViewAdapter.notifyDataSetChanged();

				new Thread(new Runnable() {

					@Override
					public void run() {
						DeviceInfoManager.queryNoReadList(BASE_URL
								+ "queryNoReadList.do", userName.getText()
								.toString().trim(), handler);

					}
				}).start();
				// userpwd receives the MD5 of the typed password, and password receives the raw
				// text used for prefilling.
				SharedPreferences preferences = getSharedPreferences("tianneng",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor preferenceedit = preferences.edit();
				preferenceedit.putString("usercode", userName.getText()
						.toString().trim());
				preferenceedit.putString("userpwd", getMd5Value(userPwd
						.getText().toString()));
				preferenceedit.putString("password", userPwd.getText()
						.toString());
				loginConfig.setPassword(userPwd.getText().toString());
				loginConfig.setUsername(userName.getText().toString().trim());
				preferenceedit.commit();
				queryPersonInfo(userName.getText().toString().trim());
				break;
			case 44:// 首次登录
				// showDialog calls onCreateDialog only the first time for DIALOG and reuses that
				// dialog afterwards, so the binding choices are built once per activity.
				DialogUtil.dismissProgressDialog();
				showDialog(DIALOG);
				break;
			case 5003:
				// This is the last step of the chain. It announces unread messages by broadcast,
				// stores the function-code map on the application, and opens HomeActivity.
				sendBroadcast(new Intent(
						"com.phylion.battery.star.received_unread_msg"));
				HashMap<String, String> functionCode = (HashMap<String, String>) msg.obj;
				application.setFunctionCode(functionCode);
				toast(getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
				goToActivity(LoginActivity.this, HomeActivity.class, false,
						"in");
				break;
			case 15:
				// Stores the returned user on the application and its display name under
				// "username", then asks for function codes. The user code is read from the field,
				// which after a third-party login already holds userInfo's code.
				DialogUtil.dismissProgressDialog();
				userInfo = (StarUserInfo) msg.obj;
				System.out.println("userinfo orgid 2 is "
						+ userInfo.getOrgId());
				application.setUserInfo(userInfo);
				SharedPreferences userNamePreferences = getSharedPreferences(
						"tianneng", Context.MODE_PRIVATE);
				SharedPreferences.Editor userNamePreferencesEdit = userNamePreferences
						.edit();
				userNamePreferencesEdit.putString("username",
						userInfo.getUserName());
				userNamePreferencesEdit.commit();
				queryFunctionCode(userName.getText().toString().trim());
				break;
			case 500:
				// Stores the unread messages under the usercode from preferences. This case runs
				// on the main thread only after the case that started the query has returned, so
				// the usercode that case committed is already saved.
				SharedPreferences usercodePre = getSharedPreferences("tianneng",
						Context.MODE_PRIVATE);
				String usercode = usercodePre.getString("usercode", "");
				List<MessageBean> messagebeans = (List<MessageBean>) msg.obj;
				userAccountManager = new UserAccountManager(LoginActivity.this);
				userAccountManager.insertMessageByLogin(messagebeans, usercode);
				break;
			case MSG_SET_ALIAS:
				// Alias requests go through the handler so that the first attempt and the delayed
				// retry in mAliasCallback reach JPush by the same path.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}

	};
	/**
	 * MSG_SET_ALIAS is the handler code for alias requests, and DIALOG is the id that showDialog
	 * passes to onCreateDialog.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int DIALOG = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("首次登录请选择绑定方式");
			builder.setIcon(R.drawable.lockopen);
			builder.setItems(R.array.hobby,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								if(!ConstantUtil.isEmpty(wxopenid)){
									Intent intent = new Intent(LoginActivity.this,
											DirectBindAccountLoginActivity.class);
									intent.putExtra("wxopenid", wxopenid);
									startActivity(intent);									
								}
								else{
									Intent intent = new Intent(LoginActivity.this,
											DirectBindAccountLoginActivity.class);
									intent.putExtra("qqopenid", mTencent.getOpenId());
									startActivity(intent);
								}
							}
							else if (which == 1) {
								if(!ConstantUtil.isEmpty(wxopenid)){
									Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
									intent.putExtra("wxopenid", wxopenid);
									startActivity(intent);							
								}
								else{
									Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
									intent.putExtra("qqopenid", mTencent.getOpenId());
									startActivity(intent);
								}
						}
							
						}
					});
			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * Handles the result of setAliasAndTags. Code 0 ends the attempt, and any code other than 0
	 * and 6002 only builds a log string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;
			case 6002:
				// retry after a minute while the network is available
				if (ExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}

		}

	};

	/**
	 * The alias is the trimmed user-name field. An empty alias, or one that
	 * ExampleUtil.isValidTagAndAlias rejects, shows a toast and sends nothing, so no alias is set
	 * for that login.
	 */
	private void setAlias() {
		String alias = userName.getText().toString().trim();
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(LoginActivity.this, R.string.error_alias_empty,
					Toast.LENGTH_SHORT).show();
		} else if (!ExampleUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(LoginActivity.this, R.string.error_tag_gs_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}

	/**
	 * When no network is reported, nothing is sent and no handler message follows.
	 */
	private void queryPersonInfo(final String userCode) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					UserInfoManager.queryPerson(queryUserUrl, userCode, handler);
				}
			}).start();

		}
	}

	/**
	 * queryAppResource receives both the queryAppResource.do URL and the
	 * queryAppResourcesByUsercode.do URL built from BASE_URL.
	 */
	private void queryFunctionCode(final String userCode) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					DeviceInfoManager.queryAppResource(queryFunctionCode, BASE_URL
							+ "queryAppResourcesByUsercode.do", userCode, handler);
				}
			}).start();

		}
	}

	/**
	 * XmppConnectionManager is initialised with loginConfig on every resume, so it picks up the
	 * credentials that the login cases set.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		XmppConnectionManager.getInstance().init(loginConfig);
		if (!ConstantUtil.isEmpty(code)) {
			DialogUtil.showProgressNoCanceledDialog(this);
			// code is cleared before the exchange starts, so a later resume does not send the same
			// code again.
			weixinCode = code;
			code = null;
			DownLoadRun(weixinCode);
		}
	}
	/**
	 * The token exchange is a network call, so it runs off the main thread; its result comes back
	 * through handler.
	 */
	private void DownLoadRun(final String code) {
		new Thread(new Runnable() {
			public void run() {
				WXGetAccessToken(code);
			}
		}).start();
	}
	private void WXGetAccessToken(final String code) {
		// Sends the app id, app secret, authorization code and the grant type "authorization_code"
		// to the URL held in the string resource.
		String url = getString(R.string.wx_token_url);
		LoginOrSignUpManager.getWxopenid(url, WXAPPID, WXAPPSECRET, code,"authorization_code", handler);
	}

	/**
	 * Pairs with MobclickAgent.onResume so the analytics session is closed when the screen leaves
	 * the foreground.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginConfig = getLoginConfig();
		thirdloginUrl = BASE_URL+thirdloginUrlStr;
		code = getIntent().getStringExtra("code");
		initData();
		application = (StarApplication) getApplication();
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		queryUserUrl = BASE_URL + "queryperson.do";
		queryFunctionCode = BASE_URL + "queryAppResource.do";
		relogin = getIntent().getBooleanExtra("relogin", false);
		if (relogin) {
			if (mTencent != null) {
				mTencent.logout(this);
			}
		}
		SharedPreferences sharedPreferences = getSharedPreferences("tianneng",
				Context.MODE_PRIVATE);
		String savedUserCode = sharedPreferences.getString("usercode", "");
		loginUrl = BASE_URL + loginUrlStr;
		SharedPreferences preferences = this.getSharedPreferences(
				"remember_pwd", Context.MODE_PRIVATE);
		// remember_pwd is forced to true on each start, and the listener below keeps it in step
		// with the box. Unchecking clears the file, so a later getBoolean falls back to its
		// default of false.
		preferences.edit().putBoolean("remember_pwd", true).commit();
		rememberPassword = (CheckBox) findViewById(R.id.login_checkbox_pwd);
		rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences preferences = LoginActivity.this
						.getSharedPreferences("remember_pwd",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor preferencesedit = preferences.edit();
				if (isChecked) {
					preferencesedit.putBoolean("remember_pwd", isChecked);
				} else {
					preferencesedit.clear();
				}
				preferencesedit.commit();
			}
		});
		userNameLinearLayout = (LinearLayout) this
				.findViewById(R.id.name_layout);
		pwdLinearLayout = (LinearLayout) findViewById(R.id.pwd_layout);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.auto_login_checkbox);
		// Checking auto-login also checks remember-password and writes "auto" into the autoLogin
		// file. Unchecking clears that file.
		autoLoginCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences preferences = LoginActivity.this
								.getSharedPreferences("autoLogin",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor preferencesedit = preferences
								.edit();
						if (isChecked) {
							preferencesedit.putBoolean("auto", isChecked);
							rememberPassword.setChecked(isChecked);
						} else {
							preferencesedit.clear();
						}
						preferencesedit.commit();
					}
				});
		userName = (EditText) findViewById(R.id.login_et_user);
		// Prefills the fields from the keys that the login cases write.
		userName.setText(sharedPreferences.getString("usercode", ""));
		userPwd = (EditText) findViewById(R.id.login_et_pwd);
		userPwd.setText(sharedPreferences.getString("password", ""));
		// Returning false lets the touch go on to the EditText's normal handling; the listener
		// only records that focus came from a touch.
		userName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userNameFocus = true;
				}
				return false;
			}
		});
		userPwd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userPwdFocus = true;
				}
				return false;
			}

		});
		// Emptying the user name also empties the password, so a stored password never stays
		// paired with a different or missing user code.
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null || s.toString().equals("")) {
					userPwd.setText("");
					userPwd.invalidate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The flag is reset before posting, so each touch schedules one scroll to the bottom after
		// 300 ms, followed by a renewed focus request on the field.
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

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

					}, 300);
				}
			}
		});
		userPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && userPwdFocus) {
					userPwdFocus = false;
					scrollView.postDelayed(new Runnable() {

						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							userPwd.setFocusable(true);
							userPwd.setFocusableInTouchMode(true);
							userPwd.requestFocus();
						}

					}, 300);
				}
			}
		});
		qqloginBtn = (ImageView) findViewById(R.id.login_btnqq_login);
		wxloginBtn = (ImageView) findViewById(R.id.login_btnwx_login);
		loginBtn = (Button) findViewById(R.id.login_btn_login);
		forgotPwd = (TextView) findViewById(R.id.login_text_forgotpwd);
		registerBtn = (TextView) findViewById(R.id.login_btn_register);
		userNameLayout = (RelativeLayout) findViewById(R.id.user_name_layout);
		// The activity is the click listener for these views, so their taps are dispatched by id
		// in onClick.
		qqloginBtn.setOnClickListener(this);
		wxloginBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgotPwd.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		// The dropdown content is inflated once, and each PopupWindow that onClick creates reuses
		// this same view and list.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popwin_more_account, null);
		accountListView = (ListView) view.findViewById(R.id.more_account_list);
		// Because the preference was just forced to true and no listener has fired yet, this reads
		// true.
		rememberPwd = this.getSharedPreferences("remember_pwd",
				Context.MODE_PRIVATE).getBoolean("remember_pwd", false);

		userAccountManager = new UserAccountManager(this);
		userInfos = userAccountManager.queryAccount();
		if (userInfos.size() != 0) {
			if (savedUserCode != null && !savedUserCode.equals("")) {
				Iterator<StarUserInfo> iterator = userInfos.iterator();
				while (iterator.hasNext()) {
					StarUserInfo userInfo = iterator.next();
					if (userInfo.getUserName().equals(savedUserCode)) {
						break;
					}
				}
			}
		}
		mAccountListViewAdapter = new AccountListViewAdapter(this, userInfos);
		accountListView.setAdapter(mAccountListViewAdapter);
		// Fills both fields from the chosen stored row. If auto_login is "true", both boxes are
		// checked. Otherwise remember_pwd decides, and a row that is not remembered also empties
		// the password field. pop was set in onClick before the list became visible.
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				userName.setText(userInfos.get(position).getUserName());
				userPwd.setText(userInfos.get(position).getUserPwd());
				String rememberFlag = userInfos.get(position).getRememberPwd();
				System.out.println("remember is " + rememberFlag);
				if (userInfos.get(position).getAutoLogin() != null
						&& userInfos.get(position).getAutoLogin()
								.equals("true")) {
					autoLoginCheckBox.setChecked(true);
					rememberPassword.setChecked(true);
				} else {
					autoLoginCheckBox.setChecked(false);
					if (userInfos.get(position).getRememberPwd() != null
							&& userInfos.get(position).getRememberPwd()
									.equals("true")) {
						rememberPassword.setChecked(true);
					} else {
						userPwd.setText("");
						rememberPassword.setChecked(false);
					}
				}
				pop.dismiss();
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		rememberPassword.setChecked(true);// 默认选中记住密码
		// equals is called on the literal, so a missing auto_login value counts as false.
		autoLogin = "true".equals(userAccountManager.getAccount(savedUserCode).get("auto_login"));
		// Automatic login uses the prefilled fields with the MD5 of the password. The device
		// number falls back to ANDROID_ID when deviceId is null. Checking the box here also fires
		// its listener, which checks remember-password.
		if (!relogin && autoLogin) {
			if (isNetWorkAvailable()) {
				DialogUtil.showProgressNoCanceledDialog(this);
				autoLoginCheckBox.setChecked(true);
				final StarUserInfo userInfo = new StarUserInfo();
				userInfo.setUserCode(userName.getText().toString().trim());
				userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
				userInfo.setDeviceNumber(deviceId == null ? Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID) : deviceId);
				new Thread(new Runnable() {

					@Override
					public void run() {
						LoginOrSignUpManager
								.login(loginUrl, userInfo, handler);
					}
				}).start();
			}
		} else {
			// Unchecking fires the listener, which clears the autoLogin preferences file.
			autoLoginCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_iv_more_account:
			// A new PopupWindow, as wide as userNameLayout, is made on each tap. If the keyboard
			// is active for either field, the tap only hides it and clears focus; the list drops
			// down on a tap made while no keyboard is active. For example, a first tap while
			// typing closes the keyboard and a second tap opens the list.
			pop = new PopupWindow(view, userNameLayout.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			pop.setBackgroundDrawable(new ColorDrawable());
			pop.setAnimationStyle(R.style.AnimationForPopus);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			if (imm.isActive(userName)) {
				imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
				userName.clearFocus();
			} else if (imm.isActive(userPwd)) {
				imm.hideSoftInputFromWindow(userPwd.getWindowToken(), 0);
				userPwd.clearFocus();
			} else {
				pop.showAsDropDown(userNameLayout);
			}
			break;
		case R.id.login_et_user:
			System.out.println("444444");
			break;
		case R.id.login_et_pwd:
			System.out.println("222222");
			break;
		case R.id.login_btn_login:
			// Empty fields are reported through identityUserInfo with the matching message. With
			// both filled and a network available, the login posts the MD5 password on a worker
			// thread; without a network, nothing happens.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userPwd.getWindowToken(), 0);
			if (userName.getText().toString() == null
					|| userName.getText().toString().equals("")) {
				identityUserInfo(R.string.user_code_null);
			} else if (userPwd.getText().toString() == null
					|| userPwd.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			} else {
				if (isNetWorkAvailable()) {
					final StarUserInfo userInfo =new StarUserInfo();
					userInfo.setUserCode(userName.getText().toString().trim());
					userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
					userInfo.setDeviceNumber(deviceId == null ? Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID) : deviceId);
					DialogUtil.showProgressNoCanceledDialog(this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.login(loginUrl, userInfo, handler);
						}
					}).start();
				}
			}
			break;
		case R.id.login_btn_register:// 注册的接口
			goToActivity(this, SignUpActivity.class, false, "in");
			break;
		case R.id.login_text_forgotpwd:
			goToActivity(this, FindPwdTypeActivity.class, false, "in");
			break;
		case R.id.login_btnwx_login:
			WXLogin();
			break;
		case R.id.login_btnqq_login:
			// Logging out first makes the isSessionValid check in qqLogin false, so the QQ login
			// screen is shown on every tap.
			if (isNetWorkAvailable()) {
				if (mTencent != null) {
					mTencent.logout(LoginActivity.this);
				}
				qqLogin();
			}
			break;
		default:
			break;
		}
	}

	private void initData() {
		// Creates the QQ client and both listeners. The login listener reads openid, access_token
		// and expires_in into mTencent, then sends a StarUserInfo carrying only the QQ openid to
		// the third-party login. An error only dismisses the progress dialog.
		mTencent = Tencent.createInstance(QQAPPID, this);
		scope = "all";

		loginListener = new IUiListener() {

			@Override
			public void onError(UiError uiError) {
				DialogUtil.dismissProgressDialog();
			}

			@Override
			public void onComplete(Object value) {
				System.out.println("有数据返回..");
				if (value != null) {
					try {
						JSONObject jo = (JSONObject) value;
						String openID = jo.getString("openid");
						String accessToken = jo.getString("access_token");
						String expires = jo.getString("expires_in");

						mTencent.setOpenId(openID);
						mTencent.setAccessToken(accessToken, expires);
						if (!ConstantUtil.isEmpty(openID)) {
							final StarUserInfo userInfo = new StarUserInfo();
							userInfo.setQqopenid(openID);
							new Thread(new Runnable() {
								@Override
								public void run() {
									LoginOrSignUpManager.thirdlogin(thirdloginUrl,
											userInfo, handler);
								}
							}).start();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancel() {

			}

		};
		userInfoListener = new IUiListener() {

			@Override
			public void onError(UiError uiError) {

			}

			@Override
			public void onComplete(Object response) {
				if (response != null) {
					JSONObject jo;
					try {
						jo = (JSONObject) response;
						int ret = jo.getInt("ret");
						System.out.println("json=" + String.valueOf(jo));
						// A ret of 100030 runs mTencent.reAuth on the UI thread with an empty
						// listener; any other ret shows the nickname in a toast.
						if (ret == 100030) {
							Runnable reAuthRunnable = new Runnable() {

								@Override
								public void run() {
									mTencent.reAuth(LoginActivity.this, "all",
											new IUiListener() {

												@Override
												public void onError(UiError uiError) {

												}

												@Override
												public void onComplete(
														Object response) {

												}

												@Override
												public void onCancel() {
												}

											});
								}
							};
							runOnUiThread(reAuthRunnable);
						} else {
							String nickName = jo.getString("nickname");
							jo.getString("gender");
							Toast.makeText(LoginActivity.this, "你好，" + nickName,
									Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancel() {
			}
		};
	}

	private void qqLogin() {
		// Only starts a QQ login when no valid session exists; the click handler logs out first to
		// make sure of this.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, scope, loginListener);
		}
	}

	private void WXLogin() {
		// A new API object is created and registered on each tap before the authorization request
		// is sent. The code that this activity exchanges later is read from its launch intent's
		// "code" extra.
		LoginActivity.WXapi = WXAPIFactory.createWXAPI(this, WXAPPID, true);
		WXapi.registerApp(WXAPPID);
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		WXapi.sendReq(req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result shows no progress dialog. Every result is forwarded to the Tencent
		// SDK with loginListener, whose onComplete continues the QQ path.
		if (!(resultCode == RESULT_CANCELED)) {
			DialogUtil.showProgressNoCanceledDialog(this);				
		}
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Ends any QQ session when the activity is destroyed.
		if (mTencent != null) {
			mTencent.logout(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);

			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
