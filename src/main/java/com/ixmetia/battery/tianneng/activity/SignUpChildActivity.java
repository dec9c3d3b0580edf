/*
 * Lets a signed-in parent account create a child account. The form collects a user code, a Chinese
 * name, a password, a phone number and a country/province/city area, validates them, then posts
 * them on a worker thread. The area tree is fetched in onCreate, and fetched again from the
 * country or province row while it is still empty. Tapping an area row opens AreaListActivity for
 * result, and onActivityResult stores the chosen name and id and clears the lower levels. Replies
 * reach the handler on the main thread, which closes the progress dialog and, on success, returns
 * result 101 to the caller.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.AreaBean;
import com.ixmetia.battery.tianneng.bean.AreaListBean;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SignUpChildActivity extends BaseActivity{
	
	/**
	 * Endpoint names that onCreate appends to BASE_URL.
	 */
	private static final String signUpChildStr = "addChildAccount.do";
	private static final String getAreaStr = "getArea.do";
	private static final String queryChildStr = "queryChildAccounts.do";
	
	private Button backBtn;
	/**创建按钮*/
	private Button signUpBtn;
	private EditText userCode;
	private EditText userName;
	private EditText userPwd;
	private EditText phoneEt;
	private EditText addressEt;
	/**国家布局*/
	private LinearLayout countryImg;
	/**省份布局*/
	private LinearLayout provinceImg;
	private LinearLayout cityImg;
	/**国家文本*/
	private TextView countryTv;
	/**省份文本*/
	private TextView provinceTv;
	private TextView cityTv;
	private String getAreaUrl;	
	private String signUpChildUrl;
	private String queryChildUrl;
	
	/**
	 * countryInfos is filled by the handler, while provinceInfos and cityInfos are taken from the
	 * children map of the selected parent when its row is tapped.
	 */
	private List<AreaBean> countryInfos=new ArrayList<AreaBean>();
	private List<AreaBean> provinceInfos=new ArrayList<AreaBean>();
	private List<AreaBean> cityInfos=new ArrayList<AreaBean>();
	/**
	 * The area id sent with the sign-up. onClick sets it just before the worker thread starts,
	 * using the city id if there is one and otherwise the province id.
	 */
	String areaId="";
	/**
	 * Read from shared preferences in onCreate, and an empty string when no user code is stored.
	 */
	private String parentUserCode;
	/**
	 * Ids of the picked province and city. They are null until chosen and are reset to null when a
	 * higher level changes.
	 */
	private String provinceAreaId;
	private String cityAreaId;
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by the
	 * worker threads run there and can touch views.
	 */
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// What 13 replaces the country list with the list carried in msg.obj. Nothing is
			// redrawn, because the list is only read when a row is tapped.
			case 13:
				countryInfos=(List<AreaBean>) msg.obj;
				break;
			// What 101 means the child account was created. Result 101 tells UserManagerActivity
			// to reload its list before this screen closes.
			case 101:
				toast((String)msg.obj, Toast.LENGTH_SHORT);
				DialogUtil.dismissProgressDialog();
				//加入成功，通知Activity刷新信息
				setResult(101);
				finish();
				setGo("out");
				break;
			// What 102 only closes the progress dialog and shows the returned text, and the form
			// stays filled for another try.
			case 102:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, Toast.LENGTH_SHORT);
				break;
				
			default:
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
		setContentView(R.layout.activity_signup_child);
		System.out.println("create.............666");
		// The URLs are built from BASE_URL once, before any worker thread can read them.
		getAreaUrl=BASE_URL+getAreaStr;
		signUpChildUrl=BASE_URL+signUpChildStr;	
		//获取父用户的userCode
		SharedPreferences sharedPreferences=getSharedPreferences("tianneng", MODE_PRIVATE);
		parentUserCode=sharedPreferences.getString("usercode", "");
		
		backBtn=(Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		userCode=(EditText) findViewById(R.id.child_signup_et_user);
		userName=(EditText) findViewById(R.id.child_signup_et_name);
		userPwd=(EditText) findViewById(R.id.child_signup_et_pwd);
		phoneEt=(EditText) findViewById(R.id.phone_et_user);
		
		countryTv=(TextView) findViewById(R.id.country_name);
		provinceTv=(TextView) findViewById(R.id.province_name);
		cityTv=(TextView) findViewById(R.id.city_name);
		
		countryImg=(LinearLayout) findViewById(R.id.country_layout);
		provinceImg=(LinearLayout) findViewById(R.id.province_layout);
		cityImg=(LinearLayout) findViewById(R.id.city_layout);
		
		countryImg.setOnClickListener(this);
		provinceImg.setOnClickListener(this);
		cityImg.setOnClickListener(this);
		
		//设置提示显示
		SpannableString msp1 = new SpannableString("请输入6~12位的英文字母或数字");		
		// The span covers the whole string with dip set to true, so the entire hint is drawn at
		// 12dp while typed text keeps the field's own size.
		AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(12,true);
		msp1.setSpan(ass1, 0, msp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString msp_1=new SpannedString(msp1); 
		userCode.setHint(msp_1);
		// The password field shows the same hint text as the user code field.
		userPwd.setHint(msp1);
		
		SpannableString msp2 = new SpannableString("请输入2~8个汉字");		
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12,true);
		msp2.setSpan(ass2, 0, msp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString msp_2=new SpannedString(msp2); 
		userName.setHint(msp_2);
		SpannableString msp3 = new SpannableString("请输入子帐号用户的手机号码");		
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12,true);
		msp3.setSpan(ass3, 0, msp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString msp_3=new SpannedString(msp3); 
		phoneEt.setHint(msp_3);
		signUpBtn=(Button) findViewById(R.id.child_signup_btn_create);
		signUpBtn.setOnClickListener(this);
		// Without a network the country list stays empty, and tapping the country or province row
		// then retries the fetch.
		if(isNetWorkAvailable()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginOrSignUpManager.getArea(getAreaUrl, handler);
				}
			}).start();
		}
		
	}
	/**
	 * 断定用户所填信息是否合格
	 */
	private boolean identityUserInfo(){
		// The checks run in a fixed order and stop at the first failure, so only one message is
		// shown. For example, the code "abc12" has 5 characters and fails the 6–12 length test
		// before the name is looked at. Each failing branch passes a message to the
		// identityUserInfo overload and leaves isValid false.
		boolean isValid = false;
		if (userCode.getText().toString() == null || userCode.getText().toString().equals("")) 
		{
			identityUserInfo(R.string.user_code_null);
		}
		else if(userCode.getText().toString().length() < 6 || userCode.getText().toString().length() > 12)
		{
			identityUserInfo(getResources().getString(R.string.hint_user_code) + getResources().getString(R.string.text_validate));
		}
		else if (userName.getText().toString() == null || userName.getText().toString().equals("")) 
		{
			identityUserInfo(R.string.user_name_null);
		}
		else if(!ConstantUtil.ChineseNameValidate(userName.getText().toString()))
		{
			identityUserInfo(getResources().getString(R.string.hint_user_name) + getResources().getString(R.string.user_name_text_validate));
		}
		else if (userPwd.getText().toString() == null || userPwd.getText().toString().equals("")) 
		{
			identityUserInfo(R.string.user_pwd_null);
		}
		else if(!ConstantUtil.isCharOrNum(userPwd.getText().toString()))
		{
			identityUserInfo(getResources().getString(R.string.hint_user_pwd) + getResources().getString(R.string.text_validate));
		}
		else if(phoneEt.getText().toString() == null || phoneEt.getText().toString().equals(""))
		{
			identityUserInfo(R.string.user_phone_null);
		}
		else if(!ConstantUtil.isMobileNO(phoneEt.getText().toString()))
		{
			identityUserInfo(getResources().getString(R.string.hint_user_phone) + getResources().getString(R.string.pwd_validate));
		}
		else if(provinceTv.getText().equals("省份"))
		{
			identityUserInfo(R.string.select_province);
		}
		else{
			if(cityTv.getText().equals("城市"))
			{
				// A city is required only if the chosen province has cities in its children map.
				// If it has none, or the province is not found, the form passes without a city.
				int citySize = 0;
				for (int i = 0; i < provinceInfos.size(); i++) {
					AreaBean areaBean = provinceInfos.get(i);
					if(areaBean.getText().equals(provinceTv.getText().toString()))
					{
						List<AreaBean> cities = areaBean.getChildren().get(areaBean.getText());
						citySize = cities == null ? 0 : cities.size();
						break;
					}
				}
				if(citySize > 0)
				{
					identityUserInfo(R.string.selected_city);
				}
				else
				{
					isValid = true;
				}
			}
			else
			{
				isValid = true;
			}
		}
		
		return isValid;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.country_layout:
			// While the country list is empty, a tap only starts another fetch, and the user must
			// tap again after message 13 has arrived.
			if(countryInfos.size()==0){
				if(isNetWorkAvailable()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.getArea(getAreaUrl, handler);
						}
					}).start();
				}
			}else{
				Bundle countryBundle=new Bundle();
				countryBundle.putString("area", "country");
				AreaListBean countryListBean=new AreaListBean();
				countryListBean.setAreaBeans(countryInfos);
				countryBundle.putSerializable("data", countryListBean);
				goToActivityForResult(this, AreaListActivity.class, false, "in", countryBundle);
			}
			break;
		case R.id.province_layout:
			if(countryInfos.size()==0){
				if(isNetWorkAvailable()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.getArea(getAreaUrl, handler);
						}
					}).start();
				}
			}else{
				// Provinces are the children of the country whose text matches the displayed name,
				// keyed by that same name. If no country matches, provinceInfos keeps its previous
				// value.
				for (int i = 0; i < countryInfos.size(); i++) {
					AreaBean areaBean=countryInfos.get(i);
					if(areaBean.getText().equals(countryTv.getText().toString())){
						LinkedHashMap<String, List<AreaBean>> map=areaBean.getChildren();
						provinceInfos=map.get(countryTv.getText().toString());
						break;
					}
				}	
				Bundle provinceBundle=new Bundle();
				provinceBundle.putString("area", "province");
				AreaListBean provinceListBean=new AreaListBean();
				provinceListBean.setAreaBeans(provinceInfos);
				provinceBundle.putSerializable("data", provinceListBean);
				goToActivityForResult(this, AreaListActivity.class, false, "in", provinceBundle);
			}
			break;
		case R.id.city_layout:
			// A city list needs a chosen province, which is detected by the placeholder text.
			if(provinceTv.getText().equals("省份")){
				toast("请先选择省份", Toast.LENGTH_SHORT);
			}else{
				for (int i = 0; i < provinceInfos.size(); i++) {
					AreaBean areaBean=provinceInfos.get(i);
					if(areaBean.getText().equals(provinceTv.getText().toString())){
						LinkedHashMap<String, List<AreaBean>> map=areaBean.getChildren();
						cityInfos=map.get(provinceTv.getText().toString());
						break;
					}
				}	
				// map.get gives null for a province with no children entry. Both null and empty
				// lead to the toast instead of an empty picker.
				if(cityInfos!=null&&cityInfos.size()!=0){
					Bundle cityBundle=new Bundle();
					cityBundle.putString("area", "city");
					AreaListBean cityListBean=new AreaListBean();
					cityListBean.setAreaBeans(cityInfos);
					cityBundle.putSerializable("data", cityListBean);
					goToActivityForResult(this, AreaListActivity.class, false, "in", cityBundle);
				}else{
					toast("暂无市级区域", Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.child_signup_btn_create:
			// Hides the soft keyboard before validating. The name and password fields are checked
			// first, and otherwise the user code field's window token is used.
			InputMethodManager imm=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);	
			if(imm.isActive(userName)){
				imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
				userName.clearFocus();
			}else if(imm.isActive(userPwd)){
				imm.hideSoftInputFromWindow(userPwd.getWindowToken(), 0);
				userPwd.clearFocus();
			}else{
				imm.hideSoftInputFromWindow(userCode.getWindowToken(), 0);
				userCode.clearFocus();
			}
			// The progress dialog is shown only after validation passes, so a rejected form leaves
			// no dialog. Handler message 101 or 102 closes it.
			if (identityUserInfo()) {
				DialogUtil.showProgressDialog(this);
			} else {
				return;
			}
			// For example, a province with id P and no city gives areaId P, and once a city C is
			// picked, C is sent instead. cityAreaId is reset whenever the province changes, so a
			// city from an earlier province is never sent.
			if(cityAreaId!=null){
				areaId=cityAreaId;
			}else{
				areaId=provinceAreaId;
			}
			
			//提交子账号注册
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginOrSignUpManager.signUpChild(signUpChildUrl,parentUserCode,userCode.getText().toString(),
							userPwd.getText().toString(),userName.getText().toString(),phoneEt.getText().toString(),areaId, handler);
				}
			}).start();			
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Result 110 carries the picked area's name, its id and its level in the extras.
		if(result==110){
			String areaName=data.getStringExtra("area_name");	
			// This local areaId hides the field of the same name. The field is only set when the
			// form is submitted.
			String areaId=data.getStringExtra("area_id");	
			String area=data.getStringExtra("area");
			// Any level other than country or province is treated as a city.
			if(area.equals("country")){
				countryTv.setText(areaName);
				// A new country invalidates the old province and city.
				provinceTv.setText("省份");
				provinceAreaId=null;
				cityTv.setText("城市");
				cityAreaId=null;
			}else if(area.equals("province")){
				provinceTv.setText(areaName);
				provinceAreaId=areaId;
				cityTv.setText("城市");
				cityAreaId=null;
			}else{
				cityTv.setText(areaName);
				cityAreaId=areaId;
			}
		}
	}

}
