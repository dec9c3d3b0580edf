/*
 * Logs a user in with account and password while also sending any QQ or WeChat openid passed in
 * the launching intent, so the account is bound to that login. A login click checks both fields,
 * builds a StarUserInfo with the MD5 of the password and a device number, and calls
 * LoginOrSignUpManager.login on a worker thread. Results return to the shared handler as message
 * codes. Code 5 (success) saves the account and preferences, sets the push alias and starts the
 * person query. That query's result (15) starts the permission query, whose result (5003) ends in
 * HomeActivity. Code 6 shows a server message.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.LoginConfig;
import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.db.UserAccountManager;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.http.UserInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.util.ExampleUtil;
import com.ixmetia.battery.tianneng.util.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DirectBindAccountLoginActivity extends BaseActivity{

	/**
	 * Relative endpoint; onCreate prefixes it with BASE_URL to form loginUrl.
	 */
	private String loginUrlStr = "login.do";
	private String loginUrl;
	private String queryFunctionCode;//查询权限
	private String queryUserUrl;//查询用户信息
	private Button backBtn;
	private ImageView userImg;
	private ImageView pwdImg;
	private EditText userName;
	private Button loginBtn;
	private EditText userPwd;
	private RelativeLayout userNameLayout;
	private LoginConfig loginConfig;
	private ScrollView scrollView;
	private StarApplication application;
	private StarUserInfo userInfo;
	private CheckBox rememberPassword;//是记住密码的状态值
	private LinearLayout pwdLinearLayout;
	private LinearLayout userNameLinearLayout;
	private CheckBox autoLoginCheckBox;
	private boolean autoLogin;//是否是自动登录的状态值
	private boolean rememberPwd;
	private UserAccountManager userAccountManager;
	/*qq第三方登录返回的　openid*/
	private String qqopenid;
	/**
	 * The wxopenid extra, like qqopenid, may be null; both are sent with the login request and
	 * stored with the account on success.
	 */
	private String wxopenid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_login);
		// Read here because onResume passes this same object to the XMPP manager, and a successful
		// login later writes the username and password into it.
		loginConfig = getLoginConfig();
		qqopenid = getIntent().getStringExtra("qqopenid");
		wxopenid = getIntent().getStringExtra("wxopenid");
		application = (StarApplication) getApplication();
		scrollView = (ScrollView)findViewById(R.id.scroll_viewdirect);
		queryUserUrl = BASE_URL+"queryperson.do";
		queryFunctionCode = BASE_URL+"queryAppResource.do";
		loginUrl = BASE_URL+loginUrlStr;
		backBtn = (Button)findViewById(R.id.back_btndirect);
		backBtn.setOnClickListener(this);
		userImg = (ImageView)findViewById(R.id.login_user_imgdirect);
		pwdImg = (ImageView)findViewById(R.id.login_pwd_imgdirect);
		userNameLinearLayout = (LinearLayout)findViewById(R.id.name_layoutdirect);
		pwdLinearLayout = (LinearLayout)findViewById(R.id.pwd_layoutdirect);
		userName = (EditText)findViewById(R.id.login_et_userdirect);
		userPwd = (EditText)findViewById(R.id.login_et_pwddirect);
		userName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the username also clears the password, so an old password is not left
				// paired with a new account name.
				if(s==null||s.toString().equals("")){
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

		loginBtn = (Button)findViewById(R.id.login_btn_logindirect);
		userNameLayout = (RelativeLayout)findViewById(R.id.user_name_layoutdirect);
		loginBtn.setOnClickListener(this);
		userAccountManager = new UserAccountManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so the XMPP manager always holds the current loginConfig instance.
		XmppConnectionManager.getInstance().init(loginConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Code 0 does nothing. Code 6002 re-posts MSG_SET_ALIAS with the same alias after 60 000 ms,
	 * but only while a network is connected. Any other code only builds a log string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;

			case 6002:
				// 超时后60秒再试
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
	 * Uses the trimmed username as the push alias. If it is empty or fails the validity check, a
	 * toast is shown and no message is posted.
	 */
	private void setAlias() {
		String alias = userName.getText().toString().trim();

		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(this, R.string.error_tag_gs_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 调用 Handler 来异步设置别名
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * All worker threads report here. The `what` value selects the step of the login chain.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			// Login failure path: msg.obj carries the text to show, and the progress dialog opened
			// on the login click is closed.
			case 6:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, Toast.LENGTH_SHORT);
				break;
			// Push is initialised and resumed before setAlias, so the alias call reaches an active
			// push service.
			case 5:
				JPushInterface.init(getApplicationContext());
				JPushInterface.resumePush(getApplicationContext());
				setAlias();
				// Stores the plain password with two "true" flags and both openids. The trimmed
				// username is the account key.
				userAccountManager.insertAccount(userName.getText().toString().trim(), userPwd.getText().toString(), "true", "true",qqopenid,wxopenid);
				/*
				 * 此处开始登录成功后的操作
				 * */
				/*此处开启一个子线程　查询消息通知*/
				new Thread(new Runnable() {
					public void run() {
						// Its result comes back as message 500 and is saved locally. It runs
						// independently of the person and permission queries.
						DeviceInfoManager.queryNoReadList(BASE_URL+"queryNoReadList.do", userName.getText().toString().trim(), handler);
					}
				}).start();
				
				SharedPreferences sharedPreferences = getSharedPreferences(
						"tianneng", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				editor.putString("usercode", userName.getText().toString().trim());
				// Both the MD5 hash and the plain password are kept under separate keys in the
				// "tianneng" preferences.
				editor.putString("userpwd", getMd5Value(userPwd.getText().toString()));
				editor.putString("password", userPwd.getText().toString());
				editor.commit();
				
				loginConfig.setPassword(userPwd.getText().toString());
				loginConfig.setUsername(userName.getText().toString().trim());
				// Continues the chain: the person query answers with message 15.
				queryPersonInfo(userName.getText().toString().trim());
				break;
			case 15:
				DialogUtil.dismissProgressDialog();
				// The progress dialog stays open through cases 5 and 15 and closes only here. The
				// user object is put on the application for other screens.
				userInfo = (StarUserInfo)msg.obj;
				System.out.println("userinfo orgid 2 is "+userInfo.getOrgId());
				application.setUserInfo(userInfo);
				SharedPreferences sharePre = getSharedPreferences("tianneng",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharePre.edit();
				edit.putString("username", userInfo.getUserName());
				edit.commit();
				//查询权限
				queryFunctionCode(userName.getText().toString().trim());
				break;
			case 5003:
				/**
				 * 此处登录成功了　发送广播查询未读消息并通知显示的数量
				 */
				Intent intent=new Intent();
				intent.setAction("com.phylion.battery.star.received_unread_msg");
				DirectBindAccountLoginActivity.this.sendBroadcast(intent);
				// msg.obj is expected to be a HashMap of permission codes. It is stored before the
				// switch to HomeActivity, so the next screen can read it.
				HashMap<String,String> functionCode = (HashMap<String,String>)msg.obj;
				application.setFunctionCode(functionCode);
				//登录成功跳转界面
				toast(getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
				goToActivity(DirectBindAccountLoginActivity.this, HomeActivity.class, false,"in");
				break;
			case 500:
				//成功返回信息通知
				SharedPreferences s=getSharedPreferences("tianneng",Activity.MODE_PRIVATE);
				String usercode=s.getString("usercode", "");
				List<MessageBean> li = (List<MessageBean>)msg.obj;
				userAccountManager=new UserAccountManager(DirectBindAccountLoginActivity.this);
				userAccountManager.insertMessageByLogin(li,usercode);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With no network it returns without posting anything, so case 15 and the rest of the chain
	 * never run.
	 */
	private void queryPersonInfo(final String userCode) {
		if(isNetWorkAvailable()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryUserUrl, userCode, handler);
				}
			}).start();
		}
		
		

	}
	
	/**
	 * Sends both the permission URL and the by-usercode URL; the result arrives as message 5003.
	 */
	private void queryFunctionCode(final String userCode) {
		if(isNetWorkAvailable()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					DeviceInfoManager.queryAppResource(queryFunctionCode, BASE_URL+"queryAppResourcesByUsercode.do",userCode, handler);
				}
			}).start();
		}
		

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btndirect:
			this.finish();
			break;
		
		case R.id.login_et_userdirect:
			
			System.out.println("444444");
			break;
			
		case R.id.login_et_pwddirect:
			
			System.out.println("222222");
			break;
		case R.id.login_btn_logindirect:
			// Hides the keyboard before validation so the toasts and progress dialog are not
			// covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userPwd.getWindowToken(),
					0);
			
			// An empty username shows user_code_null, and an empty password shows user_pwd_null.
			// With no network nothing is sent.
			if(userName.getText().toString()!=null&&!userName.getText().toString().equals("")){
				if(userPwd.getText().toString()!=null&&!userPwd.getText().toString().equals("")){
					if(isNetWorkAvailable()){
						final StarUserInfo userInfo = new StarUserInfo();
						userInfo.setUserCode(userName.getText().toString().trim());
						userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
						// Uses deviceId when it is set, otherwise falls back to the system
						// ANDROID_ID.
						userInfo.setDeviceNumber(deviceId == null
								? Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID)
								: deviceId);
						userInfo.setQqopenid(qqopenid);
						userInfo.setWxopenid(wxopenid);
						// Non-cancelable, so the user cannot act again until case 6 or case 15
						// dismisses it.
						DialogUtil.showProgressNoCanceledDialog(this);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								LoginOrSignUpManager.login(loginUrl, userInfo, handler);								
							}
						}).start();
					}
					}else{
						identityUserInfo(R.string.user_pwd_null);
					}
				}else{
					identityUserInfo(R.string.user_code_null);
				}
			break;
		default:
			break;
		}
	}
	

}
