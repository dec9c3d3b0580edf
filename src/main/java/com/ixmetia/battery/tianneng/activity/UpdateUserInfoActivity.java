/*
 * Loads the signed-in user's profile from the server, lets the user edit it, validates the fields
 * and posts the changes back. Every network call runs on a plain Thread and reports to the single
 * Handler, which fills the views, caches the area tree and bank list, and finishes the screen
 * after a save. The area, car and bank pickers return through onActivityResult with result codes
 * 110 and 111, or through a dialog. userInfo is set only by the handler's account message, so
 * saving does nothing until that message has arrived.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.BankAdapter;
import com.ixmetia.battery.tianneng.adapter.CardTypeAdapter;
import com.ixmetia.battery.tianneng.adapter.UserTypeAdapter;
import com.ixmetia.battery.tianneng.bean.AreaBean;
import com.ixmetia.battery.tianneng.bean.AreaListBean;
import com.ixmetia.battery.tianneng.bean.BankBean;
import com.ixmetia.battery.tianneng.bean.CarInfo;
import com.ixmetia.battery.tianneng.bean.CarList;
import com.ixmetia.battery.tianneng.bean.CardType;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.bean.UserType;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.http.UserInfoManager;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every clickable view registers this activity as its listener, and onClick passes each click to
 * BaseActivity before handling it here.
 */
public class UpdateUserInfoActivity extends BaseActivity { 

	private Spinner userTypeSpinner;
	
	private Button backBtn, editBtn;
	private EditText userName, userCode, userPhone,
	userIdCard, userBankCard, userTaobaoCard,
	userEmail, userAddress;
	private LinearLayout userBankCardLayout, userTaobaoCardLayout;
	private TextView countryTv, provinceTv, cityTv;
	private LinearLayout countryImg, provinceImg, cityImg;
	/**
	 * Current car selection, replaced by the account message and by the car picker result, and
	 * copied into userInfo on save.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();
	/**
	 * Endpoint paths: the first three are appended to BASE_URL, and the bank one to the base_url
	 * string resource.
	 */
	private static final String getAreaStr = "getArea.do";
	private static final String queryAccountStr = "queryperson.do";
	private static final String modifyUserInfoStr = "registerComplete.do";
	private static final String queryBankStr = "SystemWeb/getAllSystemDict.do";
	private String getAreaUrl, queryPersonUrl, modifyUserInfoUrl, queryBankNameUrl;
	/**
	 * Stays null until handler message 15 arrives; the save branch returns early while it is null.
	 */
	private StarUserInfo userInfo;
	private TextView accountInfoTextView;
	private List<UserType> userTypes = new ArrayList<UserType>();
	private List<CardType> cardTypes = new ArrayList<CardType>();
	private UserTypeAdapter userTypeAdapter;
	private CardTypeAdapter cardTypeAdapter;
	private List<AreaBean> countryInfos = new ArrayList<AreaBean>();
	private List<AreaBean> provinceInfos = new ArrayList<AreaBean>();
	private List<AreaBean> cityInfos = new ArrayList<AreaBean>();
	private TextView forgotPwd,bankNameTextView;
	/**
	 * Spinner position as a string, which matches the type code because userTypes is filled with
	 * codes 0 to 4 in list order.
	 */
	private String userTypeValue = "0";
	/**
	 * On save, a value of "1" sends the bank card field, and any other value sends the other
	 * account field.
	 */
	private String cardTypeValue = "0";
	private String userCodeStr;
	/**
	 * Ids from the area picker; a country pick clears both of these, and a province pick clears
	 * the city id.
	 */
	private String provinceAreaId;
	private String cityAreaId;
	/**
	 * Area id loaded from the server. Any area pick sets it to null, which tells the save to use
	 * cityAreaId or provinceAreaId instead.
	 */
	private String areaCode;
	private TextView bankNameEt;
	/**
	 * Empty until handler message 91 fills it; a tap on the bank field while it is empty starts
	 * the fetch.
	 */
	private List<BankBean> bankBeans = new ArrayList<BankBean>();
	
	/**
	 * Turns both null and the literal text "null" into "", so a field the server sends as "null"
	 * shows as blank.
	 */
	private String returnUserAttrValue(String str) {
		return str == null || str.equals("null") ? "" : str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 110 comes from AreaListActivity with extras area_name, area_id and area. Picking
		// a higher level resets the lower labels to their placeholders and clears their ids, so a
		// city never stays under a newly chosen country.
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
				areaCode = null;
			} else if (area.equals("province")) {
				provinceTv.setText(areaName);
				provinceAreaId = areaId;
				cityTv.setText("城市");
				cityAreaId = null;
				areaCode = null;
			} else {
				cityTv.setText(areaName);
				cityAreaId = areaId;
				areaCode = null;
			}
		} else if (resultCode == 111) {
			CarList carList = (CarList) data.getSerializableExtra("data");
			String textVal = "";
			String dataVal = "";
			carInfos = carList.getCarInfos();
			if (carInfos != null) {
				for (CarInfo carInfo : carInfos) {
					textVal += carInfo.getText() + ",";
					dataVal += carInfo.getValue() + ",";
				}
				if (carInfos.size() > 0) {
					textVal.substring(0, textVal.length() - 1);
					dataVal.substring(0, dataVal.length() - 1);
				}
			}
			userInfo.setCarInfos(carInfos);
		}
	}
	
	/**
	 * MobclickAgent session tracking needs onResume and onPause called in pairs.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Set from the launching intent's "fromHome" extra; when true, leaving the screen reports
	 * result 400 to the caller.
	 */
	boolean fromHome = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_info);
		
		// The stored user code, "" if absent, is the key sent with the profile query.
		SharedPreferences preferences = getSharedPreferences("tianneng", Context.MODE_PRIVATE);
		userCodeStr = preferences.getString("usercode", "");
		fromHome = getIntent().getBooleanExtra("fromHome", false);
		
		getAreaUrl = BASE_URL + getAreaStr; 
		queryPersonUrl = BASE_URL + queryAccountStr;
		modifyUserInfoUrl = BASE_URL + modifyUserInfoStr;
		queryBankNameUrl = getString(R.string.base_url)+queryBankStr;
		accountInfoTextView = (TextView) findViewById(R.id.accout_txt);
		bankNameTextView    = (TextView)findViewById(R.id.payment_type_title);
		bankNameEt          = (TextView)findViewById(R.id.payment_type_content);
		bankNameEt.setOnClickListener(this);
		forgotPwd 			= (TextView) findViewById(R.id.update_user_info_text_forgotpwd);
		forgotPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotPwd.setOnClickListener(this);
		userName 			= (EditText) findViewById(R.id.update_user_info_et_name);
		userCode 			= (EditText) findViewById(R.id.update_user_info_et_user);
		userAddress 		= (EditText) findViewById(R.id.update_user_info_et_address);
		userBankCard 		= (EditText) findViewById(R.id.update_user_info_et_bankcard);
		userIdCard 			= (EditText) findViewById(R.id.update_user_info_et_idcard);
		userPhone 			= (EditText) findViewById(R.id.update_user_info_et_phone);
		userTaobaoCard 		= (EditText) findViewById(R.id.update_user_info_et_taobaocard);
		userEmail 			= (EditText) findViewById(R.id.update_user_info_et_email);
		userBankCardLayout 	= (LinearLayout) findViewById(R.id.update_user_info_et_bankcard_layout);
		userTaobaoCardLayout= (LinearLayout) findViewById(R.id.update_user_info_et_taobaocard_layout);
		// Both card input rows start hidden.
		userTaobaoCardLayout.setVisibility(View.GONE);
		userBankCardLayout.setVisibility(View.GONE);
		editBtn = (Button) findViewById(R.id.update_user_info_btn_update);
		backBtn = (Button) findViewById(R.id.back_btn);
		
		countryTv     = (TextView) findViewById(R.id.country_name);
		provinceTv    = (TextView) findViewById(R.id.province_name);
		cityTv        = (TextView) findViewById(R.id.city_name);
		countryImg    = (LinearLayout) findViewById(R.id.country_layout);
		provinceImg   = (LinearLayout) findViewById(R.id.province_layout);
		cityImg       = (LinearLayout) findViewById(R.id.city_layout);
		countryImg.setOnClickListener(this);
		provinceImg.setOnClickListener(this);
		cityImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		
		// Each hint is wrapped in a 12dp AbsoluteSizeSpan (true means dip units) that spans the
		// whole text, so the hints stay small whatever text size the field uses.
		AbsoluteSizeSpan ass1;
		SpannableString ss1 = new SpannableString("请输入6~12位的英文字母或数字");
		ass1 = new AbsoluteSizeSpan(12, true);
		ss1.setSpan(ass1, 0, ss1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass2;
		SpannableString ss2 = new SpannableString("请输入您的真实姓名,长度为2~8个汉字");
		ass2 = new AbsoluteSizeSpan(12, true);
		ss2.setSpan(ass2, 0, ss2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass3;
		SpannableString ss3 = new SpannableString("请输入您的手机号码");
		ass3 = new AbsoluteSizeSpan(12, true);
		ss3.setSpan(ass3, 0, ss3.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass4;
		SpannableString ss4 = new SpannableString("请输入您的身份证号码");
		ass4 = new AbsoluteSizeSpan(12, true);
		ss4.setSpan(ass4, 0, ss4.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass5;
		SpannableString ss5 = new SpannableString("请输入您的银行卡号");
		ass5 = new AbsoluteSizeSpan(12, true);
		ss5.setSpan(ass5, 0, ss5.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass6;
		SpannableString ss6 = new SpannableString("请输入您的支付宝账号");
		ass6 = new AbsoluteSizeSpan(12, true);
		ss6.setSpan(ass6, 0, ss6.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass7;
		SpannableString ss7 = new SpannableString("请输入您的邮箱");
		ass7 = new AbsoluteSizeSpan(12, true);
		ss7.setSpan(ass7, 0, ss7.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass8;
		SpannableString ss8 = new SpannableString("请输入您的真实收货地址");
		ass8 = new AbsoluteSizeSpan(12, true);
		ss8.setSpan(ass8, 0, ss8.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass9;
		SpannableString ss9 = new SpannableString("请点击选择您代理的品牌");
		ass9 = new AbsoluteSizeSpan(12, true);
		ss9.setSpan(ass9, 0, ss9.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AbsoluteSizeSpan ass10;
		SpannableString ss10 = new SpannableString("请点击选择开户银行名称");
		ass10 = new AbsoluteSizeSpan(12, true);
		ss10.setSpan(ass10, 0, ss10.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString spannedString10 = new SpannedString(ss10);
		
		bankNameEt.setHint(spannedString10);
		SpannedString spannedString1 = new SpannedString(ss1);
		SpannedString spannedString3 = new SpannedString(ss3);
		SpannedString spannedString4 = new SpannedString(ss4);
		SpannedString spannedString5 = new SpannedString(ss5);
		SpannedString spannedString6 = new SpannedString(ss6);
		SpannedString spannedString7 = new SpannedString(ss7);
		SpannedString spannedString8 = new SpannedString(ss8);
		
		userCode.setHint(spannedString1);
		userPhone.setHint(spannedString3);
		userIdCard.setHint(spannedString4);
		userTaobaoCard.setHint(spannedString6);
		userBankCard.setHint(spannedString5);
		userEmail.setHint(spannedString7);
		userAddress.setHint(spannedString8);
		
		// Codes 0 to 4 follow list order, so the spinner position equals the code, and the handler
		// relies on this when it turns the stored type back into a position.
		userTypes.add(new UserType("普通注册用户", 0));
		userTypes.add(new UserType("管理员", 1));
		userTypes.add(new UserType("经销商", 2));
		userTypes.add(new UserType("厂家", 3));
		userTypes.add(new UserType("维修店", 4));
		
		cardTypes.add(new CardType("支付宝", 0));
		cardTypes.add(new CardType("银行卡", 0));
		
		userTypeSpinner = (Spinner) findViewById(R.id.user_type_spinner);
		userTypeAdapter = new UserTypeAdapter(this, userTypes);
		userTypeSpinner.setAdapter(userTypeAdapter);
		userTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				userTypeValue = position+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		cardTypeAdapter = new CardTypeAdapter(this, cardTypes);
		
		// The profile query and the area fetch run on separate threads, so messages 15 and 13 can
		// arrive in either order. The progress dialog shown here is dismissed in the handler's 15
		// or 12 branch.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryPersonUrl, userCodeStr, handler);
				}
			}).start();
		}
		
		// Shows no dialog. If this fetch is skipped or returns nothing, tapping the country row
		// starts it again.
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					LoginOrSignUpManager.getArea(getAreaUrl, handler);
				}
			}).start();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.back_btn:
			if (fromHome) {
				setResult(400);
			}
			finish();
			setGo("out");
			break;
		case R.id.country_layout:
			Bundle args = null;
			AreaListBean areaListBean = null;
			// With no cached countries, the tap only starts the fetch, and the user must tap again
			// after message 13 has stored the list.
			if (countryInfos.size() == 0) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						LoginOrSignUpManager.getArea(getAreaUrl, handler);
					}
				}).start();
				
				return;
			}
			args = new Bundle();
			args.putString("area", "country");
			areaListBean = new AreaListBean();
			areaListBean.setAreaBeans(countryInfos);
			args.putSerializable("data", areaListBean);
			// The picker receives area="country" and the list, and sends the same area key back
			// with result 110.
			goToActivityForResult(this, AreaListActivity.class, false, "in", args);
			break;
		case R.id.province_layout:
			Bundle args1 = null;
			AreaListBean areaListBean1 = null;
			// A label still showing its placeholder means no country has been chosen.
			if (countryTv.getText().equals("国家")) {
				toast("请先选择国家", Toast.LENGTH_SHORT);
				return;
			}
			
			// Provinces sit in the matching country's children map under the country's own name.
			// If no country matches, provinceInfos keeps its previous value.
			for (int i = 0 ; i < countryInfos.size() ; i ++) {
				AreaBean areaBean = countryInfos.get(i);
				if (areaBean.getText().equals(countryTv.getText().toString())) {
					LinkedHashMap<String, List<AreaBean>> map = areaBean.getChildren();
					provinceInfos = map.get(countryTv.getText().toString());
					break;
				}
			}
			
			args1 = new Bundle();
			args1.putString("area", "province");
			areaListBean1 = new AreaListBean();
			areaListBean1.setAreaBeans(provinceInfos);
			args1.putSerializable("data", areaListBean1);
			goToActivityForResult(this, AreaListActivity.class, false, "in", args1);
			break;
			
		case R.id.city_layout:
			Bundle args2 = null;
			AreaListBean areaListBean2 = null;
			if (provinceTv.getText().equals("省份")) {
				toast("请先选择省份", Toast.LENGTH_SHORT);
				return;
			}
			
			// Provinces are looked up again because the labels may have come from the server
			// profile without any province pick. The cities are then read from the chosen
			// province's children, keyed by the province name.
			for (int i = 0 ; i < countryInfos.size() ; i ++) {
				AreaBean areaBean = countryInfos.get(i);
				if (areaBean.getText().equals(countryTv.getText().toString())) {
					LinkedHashMap<String, List<AreaBean>> map = areaBean.getChildren();
					provinceInfos = map.get(countryTv.getText().toString());
					break;
				}
			}
			
			for (int i = 0 ; i < provinceInfos.size() ; i ++) {
				AreaBean areaBean = provinceInfos.get(i);
				if (areaBean.getText().equals(provinceTv.getText().toString())) {
					LinkedHashMap<String, List<AreaBean>> map = areaBean.getChildren();
					cityInfos = map.get(provinceTv.getText().toString());
					break;
				}
			}
			
			// If the province has no cities, no picker opens.
			if (cityInfos == null || cityInfos.size() == 0) {
				toast("暂无市级区域", Toast.LENGTH_SHORT);
				return;
			}
			
			args2 = new Bundle();
			args2.putString("area", "city");
			areaListBean2 = new AreaListBean();
			areaListBean2.setAreaBeans(cityInfos);
			args2.putSerializable("data", areaListBean2);
			goToActivityForResult(this, AreaListActivity.class, false, "in", args2);
			break;
		case R.id.payment_type_content:
			
			// The bank list is fetched on first use; handler message 91 opens the dialog itself,
			// so the first tap shows the list once it has loaded. Later taps build the dialog from
			// the cache.
			if (bankBeans.size()==0) {
				if (isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.queryBankList(queryBankNameUrl, handler);
						}
					}).start();
				}
				
				return;
			}
			// Picking a row copies its bank name into the field and closes the dialog.
			final ListView listView = new ListView(this);
			final AlertDialog dialog = DialogUtil.getAlertDialogBuilder(this).setView(listView).create();
			final BankAdapter adapter = new BankAdapter(this, bankBeans);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					String bankName = adapter.getBankBeans().get(position).getBankName();
					bankNameEt.setText(bankName);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.update_user_info_text_forgotpwd:
			// ChangePwdActivity receives the stored user code under "userCode".
			Bundle bundle=new Bundle();
			bundle.putString("userCode", userCodeStr);
			goToActivity(this, ChangePwdActivity.class, false, "in",bundle );
			break;
		case R.id.update_user_info_btn_update:
			// Fields are copied into userInfo only after every validation step has passed.
			if (identityUserInfo()) {
			
				if (userInfo == null) {
					return;
				}
				
				userInfo.setUserType(userTypeValue);
				userInfo.setCardType(cardTypeValue);
				userInfo.setUserPhone(userPhone.getText().toString().trim());
				userInfo.setUserIdentityCard(userIdCard.getText().toString().trim());
				userInfo.setUserName(userName.getText().toString().trim());
				// A non-null areaCode means no area was picked since loading, so the server's id
				// already in userInfo is kept. Otherwise the city id wins, and the province id is
				// used when no city was picked: picking province "33" then city "3301" sends
				// "3301", and picking only the province sends "33".
				if (areaCode == null) {
					if (cityAreaId != null) {
						userInfo.setAreaId(cityAreaId);
					} else {
						userInfo.setAreaId(provinceAreaId);
					}
					
				}
				// Joined with "-", the same format that handler message 15 splits when it fills
				// the labels.
				userInfo.setArea(countryTv.getText()+"-"+provinceTv.getText()+"-" + cityTv.getText());
				userInfo.setAddress(userAddress.getText().toString().trim());
				userInfo.setEmail(userEmail.getText().toString().trim());
				userInfo.setBankName(bankNameEt.getText().toString().trim());
				if (cardTypeValue.equals("1")) {
					
					userInfo.setBankCard(userBankCard.getText().toString());
				} else {
					userInfo.setTaobaoCard(userTaobaoCard.getText().toString());
				}
				userInfo.setCarInfos(carInfos);
				
				// On success, handler message 11 shows a toast and finishes the screen.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						UserInfoManager.modifyAccountInfo(modifyUserInfoUrl, userInfo, handler);
					}
				}).start();
			}
			
			break;
		}
	}
	
	/**
	 * Checks the fields in order: user code, name, phone (required, and must pass isMobileNO),
	 * email (optional, but checked with isEmail when present), address, country, province and then
	 * city. The first failure shows its message through the base class overload and returns false.
	 */
	private boolean identityUserInfo(){
		boolean realinfo=false;
		if (!(userCode.getText().toString() == null || userCode.getText().toString().equals(""))) { 
			if (userName.getText().toString()==null||userName.getText().toString().equals("")) {
				identityUserInfo(R.string.user_name_null);
				return realinfo;
			}
			if (userPhone.getText().toString() == null || userPhone.getText().toString().equals("")) {
				identityUserInfo(R.string.user_phone_null);
				return realinfo;
			} else {
				if (!ConstantUtil.isMobileNO(userPhone.getText().toString())) {
					identityUserInfo(getResources().getString(R.string.hint_user_phone) + getResources().getString(R.string.pwd_validate));
					return realinfo;
				}
			}
			if (userEmail.getText().toString() == null || userEmail.getText().toString().equals("")) {
				
			} else {
				if (!ConstantUtil.isEmail(userEmail.getText().toString())) {
					identityUserInfo("邮箱" + getResources().getString(R.string.pwd_validate));
					return realinfo;
				}
			}
			if (userAddress.getText().toString() == null || userAddress.getText().toString().equals("")) {
				identityUserInfo(R.string.user_address_null);
				return realinfo;
			}
			if (countryTv.getText().equals("国家")) {
				identityUserInfo(R.string.select_country);
				return realinfo;
			}
			if (provinceTv.getText().equals("省份")) {
				identityUserInfo(R.string.select_province);
				return realinfo;
			}
			
			// A city is required only when the chosen province, found in provinceInfos, has at
			// least one city. If no entry matches, citySize stays 0 and the check passes.
			if (cityTv.getText().equals("城市")) {
				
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
					return realinfo;
				}
				
			}
			realinfo = true;
		} else {
			identityUserInfo(R.string.user_code_null);
			return realinfo;
		}
		return realinfo;
	}
	
	/**
	 * Created while the activity is built on the main thread, so every message, and every view
	 * change it makes, runs on the UI thread.
	 */
	private Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Closes the progress dialog and shows msg.obj as a toast.
			case 12:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 13:
				// Caches the country tree that the area pickers read from.
				countryInfos = (List<AreaBean>) msg.obj;
				break;
			case 11:
				
				toast("保存成功", Toast.LENGTH_SHORT);
				finish();
				break;
			// Marks as checked each offered car whose value matches one of the user's current
			// cars, then opens CarListActivity; the choice comes back as result 111.
			case 123:
				List<CarInfo> carList = (List<CarInfo>) msg.obj;
				
				for (CarInfo carInfo : carList) {
					for (CarInfo carInfo2 : userInfo.getCarInfos()) {
						if (carInfo.getValue().equals(carInfo2.getValue())) {
							carInfo.setChecked(true);
						}
					}
				}
				
				CarList cars = new CarList();
				cars.setCarInfos(carList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", cars);
				
				goToActivityForResult(UpdateUserInfoActivity.this, CarListActivity.class, false, "in", bundle);
				DialogUtil.dismissProgressDialog();
				break;
			case 15://账户信息
				// Fills every field from the profile, using returnUserAttrValue so that null
				// values show as blank.
				userInfo = (StarUserInfo) msg.obj;
				accountInfoTextView.setText(userInfo.getUserName() + "(" + userInfo.getUserCode() + ")");
				userAddress.setText(returnUserAttrValue(userInfo.getAddress()));
				userBankCard.setText(returnUserAttrValue(userInfo.getBankCard()));
				userCode.setText(returnUserAttrValue(userInfo.getUserCode()));
				userEmail.setText(returnUserAttrValue(userInfo.getEmail()));
				userIdCard.setText(returnUserAttrValue(userInfo.getUserIdentityCard()));
				userName.setText(returnUserAttrValue(userInfo.getUserName()));
				userPhone.setText(returnUserAttrValue(userInfo.getUserPhone()));
				userTaobaoCard.setText(returnUserAttrValue(userInfo.getTaobaoCard()));
				bankNameEt.setText(returnUserAttrValue(userInfo.getBankName()));
				
				String currCarText = "";
				String currCarValue = "";
				List<CarInfo> tempCars = userInfo.getCarInfos();
				carInfos = tempCars;
				if (tempCars != null) {
					for (CarInfo carInfo : tempCars) {
						currCarText += carInfo.getText() + ",";
						currCarValue += carInfo.getValue() + ",";
					}
				}
				
				if (tempCars != null && tempCars.size() > 0) {
					currCarText.substring(0, currCarText.length() - 1);
					currCarValue.substring(0, currCarValue.length() - 1);
				}
				
				try {
					// A null or "null" type selects position 0, as does a non-numeric one, which
					// throws NumberFormatException. For example, "2" selects position 2.
					userTypeSpinner.setSelection(userInfo.getUserType() == null || "null".equals(userInfo.getUserType()) ? 0 : Integer.valueOf(userInfo.getUserType()));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
					userTypeSpinner.setSelection(0);
				}
				
				//area
				String areaStr = userInfo.getArea();
				System.out.println("area str is " + areaStr);
				if (areaStr != null) {
					// When the first segment is the country name, the segments fill country,
					// province and city in turn. Otherwise the string is taken to start at the
					// province and the country label is set to that name: "中国-A-B" gives 中国/A/B,
					// and "A-B" gives 中国/A/B too.
					String[] area = areaStr.split("-");
					for (int i = 0; i < area.length; i++) {
						if (area[0].equals("中国")) {
							if (i == 0) {
								countryTv.setText(area[0]);
							} else if (i == 1) {
								provinceTv.setText(area[1]);
							} else if (i == 2) {
								cityTv.setText(area[2]);
							}
						} else {
							if (i == 0) {
								countryTv.setText("中国");
								provinceTv.setText(area[0]);
							} else if (i == 1) {
								cityTv.setText(area[1]);
							}
						}
					}
				}
				// Stores the server's area id so that a save with no area pick keeps it.
				areaCode = userInfo.getAreaId();
				DialogUtil.dismissProgressDialog();
				break;
			// Caches the bank list and opens the picker at once, finishing the tap that started
			// the fetch.
			case 91:
				DialogUtil.dismissProgressDialog();
				bankBeans = (List<BankBean>) msg.obj;
				final ListView listView = new ListView(UpdateUserInfoActivity.this);
				final AlertDialog dialog = DialogUtil.getAlertDialogBuilder(UpdateUserInfoActivity.this).setView(listView).create();
				final BankAdapter adapter = new BankAdapter(UpdateUserInfoActivity.this,bankBeans);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						String bankName = adapter.getBankBeans().get(position).getBankName();
						bankNameEt.setText(bankName);
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}		
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like the back button, but super.onKeyDown still runs after finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (fromHome) {
				setResult(400);
			}
			finish();
			setGo("out");
		}

		return super.onKeyDown(keyCode, event);
	}

}
