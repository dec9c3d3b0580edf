/*
 * Shows a profile-completion form for the stored user: an address, a country/province/city choice,
 * and an account that is either 支付宝 (spinner position 0) or a bank card (position 1). onCreate
 * wires the views and starts worker threads that fetch the user's profile and the area tree. The
 * replies come back as Messages to the handler on the main thread, which fills the form (15),
 * caches the areas (13) or opens a bank picker (91). Area rows open AreaListActivity, and the
 * picks return through onActivityResult into the labels, provinceAreaId, cityAreaId and areaCode.
 * Submit checks the form, copies the card type, area and address into the shared userInfo and
 * posts it; a success reply (11) starts a requery, and its result (4000) stores the fresh profile
 * in the application and closes the screen.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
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
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.AreaBean;
import com.ixmetia.battery.tianneng.bean.AreaListBean;
import com.ixmetia.battery.tianneng.bean.BankBean;
import com.ixmetia.battery.tianneng.bean.CardType;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.http.UserInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 完善资料
 */

public class UpdateUserDetailInfoActivity extends BaseActivity {

	/**
	 * Endpoint suffixes; onCreate appends each one to BASE_URL, except queryBankStr.
	 */
	private static final String modifyUserInfoStr = "registerComplete.do";

	private static final String queryAccountStr = "queryperson.do";
	/**
	 * 获取区域
	 */
	private static final String getAreaStr = "getArea.do";
	/**
	 * Appended to the R.string.base_url resource rather than to BASE_URL.
	 */
	private static final String queryBankStr = "SystemWeb/getAllSystemDict.do";
	private StarApplication application;

	private Button backBtn;
	private TextView receiveNameTextView;
	private TextView bankNameTextView;
	private TextView bankNameEt;
	private LinearLayout userBankCardLayout, userTaobaoCardLayout;
	private EditText userAddress, userReceiver, userBankCard, userTaobaoCard;

	private String getAreaUrl;

	private String modifyUserInfoUrl, queryBankNameUrl;
	private String queryPersonUrl;
	private Button editBtn;
	private StarUserInfo userInfo;
	private String userCodeStr;
	private String queryUserUrl;
	private List<CardType> cardTypes = new ArrayList<CardType>();
	private Spinner cardTypeSpinner;
	private CardTypeAdapter cardTypeAdapter;
	private List<AreaBean> countryInfos = new ArrayList<AreaBean>();
	private List<AreaBean> provinceInfos = new ArrayList<AreaBean>();
	private List<AreaBean> cityInfos = new ArrayList<AreaBean>();
	/**
	 * Area id loaded with the profile. Any new area pick sets it to null, so submit then falls
	 * back to cityAreaId or provinceAreaId.
	 */
	private String areaCode;
	private TextView countryTv, provinceTv, cityTv;
	private LinearLayout countryImg, provinceImg, cityImg;
	private String provinceAreaId, cityAreaId;
	/**
	 * Spinner position as text, "0" until the spinner reports a selection; submit sends it as the
	 * card type.
	 */
	private String cardTypeValue = "0";
	/**
	 * Stays empty until the bank list arrives; an empty list makes a tap on the bank field fetch
	 * it instead of showing the picker.
	 */
	private List<BankBean> bankBeans = new ArrayList<BankBean>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from AreaListActivity; 110 is the code treated as a pick. Picking a country
		// resets the province and city, picking a province resets the city to its placeholder
		// and clears cityAreaId. Picking a province or a city
		// clears areaCode, so submit sends the newly picked id instead of the loaded one.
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
		}
	}

	/**
	 * Umeng analytics needs onResume and onPause paired for each visible session of this screen.
	 */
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

	/**
	 * Built without a Looper while the activity is constructed on the main thread, so every branch
	 * below runs there even when a worker thread sent the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// The progress dialog from submit stays open here; case 4000 dismisses it.
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				// 修改成功后再查询一次
				queryPersonInfo(userInfo.getUserCode(), 4000);
				break;
			case 12:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 4000:
				DialogUtil.dismissProgressDialog();
				// The screen closes only after the refreshed profile has been stored in the
				// application.
				userInfo = (StarUserInfo) msg.obj;
				application.setUserInfo(userInfo);
				finish();
				
				break;
			case 15: {
			  userInfo = (StarUserInfo) msg.obj;
			  application.setUserInfo(userInfo);
			  // returnUserAttrValue turns null and the literal text "null" into an empty field.
			  userAddress.setText(returnUserAttrValue(userInfo.getAddress()));
			  userBankCard.setText(returnUserAttrValue(userInfo.getBankCard()));
			  userTaobaoCard.setText(returnUserAttrValue(userInfo.getTaobaoCard()));
			  bankNameEt.setText(returnUserAttrValue(userInfo.getBankName()));
			  try {
				
				  // The stored card type is read as a spinner position: "1" selects the bank card
				  // and null selects 0. Non-numeric text such as "null" throws
				  // NumberFormatException, which is caught below and selects 0.
				  cardTypeSpinner.setSelection((userInfo.getCardType() == null ? 0: Integer.valueOf(userInfo.getCardType())));
			  } catch (NumberFormatException e) {
				cardTypeSpinner.setSelection(0);
				e.printStackTrace();
			}
			System.out.println("userInfo.getCardType() is "
					+ userInfo.getCardType());
			// Only a card type other than null, "null" and "0" shows the bank layout and the bank
			// account holder's name.
			if (userInfo.getCardType() != null && !userInfo.getCardType().equals("null") && !userInfo.getCardType().equals("0")) {
				receiveNameTextView.setText("开户姓名");
				bankNameTextView.setText(getResources().getString(R.string.bank_name));
				userBankCardLayout.setVisibility(View.VISIBLE);
				userTaobaoCardLayout.setVisibility(View.GONE);
				userReceiver.setText(returnUserAttrValue(userInfo.getBankUserName()));
			} else {
				userBankCardLayout.setVisibility(View.GONE);
				userTaobaoCardLayout.setVisibility(View.VISIBLE);
				userReceiver.setText(returnUserAttrValue(userInfo.getTaobaoUserName()));
			}

			String areaStr = userInfo.getArea();
			System.out.println("area str is " + areaStr);
			if (areaStr != null) {
				// Two layouts are read. If the first part is "中国", as in "中国-X-Y", country,
				// province and city come from parts 0, 1 and 2. Otherwise country is set to "中国"
				// and "X-Y" fills province X and city Y. Further parts are ignored.
				String[] area = areaStr.split("-");

				// Example: "浙江-杭州" has no leading 中国, so i=0 sets the country to 中国 and the
				// province to 浙江, and i=1 sets the city to 杭州.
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

			// The loaded id is kept so that a submit with no new area pick leaves the profile's
			// area id as it was.
			areaCode = userInfo.getAreaId();
			DialogUtil.dismissProgressDialog();
			}
			break;
			case 13:
				// The cached tree that the country, province and city taps look up; until it
				// arrives, a country tap only refetches it.
				countryInfos = (List<AreaBean>) msg.obj;
				break;
			case 91: 
				DialogUtil.dismissProgressDialog();
				bankBeans = (List<BankBean>) msg.obj;
				// Builds the same picker as onClick's bank branch. Tapping a row puts that bank's
				// name in bankNameEt and closes the dialog.
				final ListView listView = new ListView(UpdateUserDetailInfoActivity.this);
				final AlertDialog dialog = DialogUtil.getAlertDialogBuilder(UpdateUserDetailInfoActivity.this).setView(listView).create();
				final BankAdapter adapter = new BankAdapter(UpdateUserDetailInfoActivity.this, bankBeans);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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
			default:
				break;
			}
		}

	};
	
	private String returnUserAttrValue(String val) {
		// Example: null gives "", "null" gives "", and "abc" gives "abc".
		return (val == null || val.equals("null")) ? "" : val; 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_detail_info);
		application = (StarApplication) getApplication();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"tianneng", Context.MODE_PRIVATE);
		// Empty string when no user code was saved under "tianneng".
		userCodeStr = sharedPreferences.getString("usercode", "");
		getAreaUrl = BASE_URL + getAreaStr;
		queryPersonUrl = BASE_URL + queryAccountStr;
		modifyUserInfoUrl = BASE_URL + modifyUserInfoStr;
		queryBankNameUrl = getString(R.string.base_url) + queryBankStr;
		// Same endpoint as queryPersonUrl; queryPersonInfo uses it for the requery after a save.
		queryUserUrl = BASE_URL + queryAccountStr;
		receiveNameTextView = (TextView) findViewById(R.id.pay_name_hint);
		bankNameTextView = (TextView) findViewById(R.id.payment_type_title);
		bankNameEt = (TextView) findViewById(R.id.payment_type_content);
		bankNameEt.setOnClickListener(this);
		userAddress = (EditText) findViewById(R.id.update_user_info_et_address);
		userBankCard = (EditText) findViewById(R.id.update_user_info_et_bankcard);
		userReceiver = (EditText) findViewById(R.id.update_user_info_et_receiver);
		userTaobaoCard = (EditText) findViewById(R.id.update_user_info_et_taobaocard);
		userBankCardLayout = (LinearLayout) findViewById(R.id.update_user_info_et_bankcard_layout);
		userTaobaoCardLayout = (LinearLayout) findViewById(R.id.update_user_info_et_taobaocard_layout);
		// Hidden at first; the spinner listener and the profile load decide which account layout
		// shows.
		userTaobaoCardLayout.setVisibility(View.GONE);
		editBtn = (Button) findViewById(R.id.update_user_info_btn_update);
		backBtn = (Button) findViewById(R.id.back_btn);
		countryTv = (TextView) findViewById(R.id.country_name);
		provinceTv = (TextView) findViewById(R.id.province_name);
		cityTv = (TextView) findViewById(R.id.city_name);
		countryImg = (LinearLayout) findViewById(R.id.country_layout);
		provinceImg = (LinearLayout) findViewById(R.id.province_layout);
		cityImg = (LinearLayout) findViewById(R.id.city_layout);
		countryImg.setOnClickListener(this);
		provinceImg.setOnClickListener(this);
		cityImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		SpannableString ss1 = new SpannableString("请输入6~12位的英文字母或数字");
		// true makes the 12 a size in dip, so these hints render smaller than typed text.
		AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(12, true);
		ss1.setSpan(ass1, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss2 = new SpannableString("请输入您的真实姓名,长度为2~8个汉字");
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12, true);
		ss2.setSpan(ass2, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss3 = new SpannableString("请输入您的手机号码");
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12, true);
		ss3.setSpan(ass3, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss4 = new SpannableString("请输入您的身份证号码");
		AbsoluteSizeSpan ass4 = new AbsoluteSizeSpan(12, true);
		ss4.setSpan(ass4, 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss5 = new SpannableString("请输入您的银行卡号");
		AbsoluteSizeSpan ass5 = new AbsoluteSizeSpan(12, true);
		ss5.setSpan(ass5, 0, ss5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss6 = new SpannableString("请输入您的支付宝账号");
		AbsoluteSizeSpan ass6 = new AbsoluteSizeSpan(12, true);
		ss6.setSpan(ass6, 0, ss6.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss7 = new SpannableString("请输入您的邮箱");
		AbsoluteSizeSpan ass7 = new AbsoluteSizeSpan(12, true);
		ss7.setSpan(ass7, 0, ss7.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss8 = new SpannableString("请输入您的真实收货地址");
		AbsoluteSizeSpan ass8 = new AbsoluteSizeSpan(12, true);
		ss8.setSpan(ass8, 0, ss8.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userReceiver.setHint(new SpannedString(ss2));
		userTaobaoCard.setHint(new SpannedString(ss6));
		userBankCard.setHint(new SpannedString(ss5));
		userAddress.setHint(new SpannedString(ss8));
		// The list index is the card type value sent to the server (0 = 支付宝, 1 = 银行卡). The int
		// passed to CardType is 0 for both, so cardTypeValue takes the index, not that int.
		cardTypes.add(new CardType("支付宝", 0));
		cardTypes.add(new CardType("银行卡", 0));
		cardTypeSpinner = (Spinner) findViewById(R.id.card_type_spinner);
		cardTypeAdapter = new CardTypeAdapter(this, cardTypes);
		cardTypeSpinner.setAdapter(cardTypeAdapter);
		cardTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Example: picking 银行卡 stores "1".
						cardTypeValue = position + "";
						if (position == 1) {
							receiveNameTextView.setText("开户姓名");
							bankNameTextView.setText(getResources().getString(R.string.bank_name));
							userBankCardLayout.setVisibility(View.VISIBLE);
							userTaobaoCardLayout.setVisibility(View.GONE);
							// userInfo is null until case 15 runs, so a selection made before then
							// leaves the name field as it is.
							if (userInfo != null) {
								userReceiver.setText(returnUserAttrValue(userInfo.getBankUserName()));
							}
						} else {
							receiveNameTextView.setText("账户姓名");
							bankNameTextView.setText(getResources().getString(R.string.taobao_user_name));
							userBankCardLayout.setVisibility(View.GONE);
							userTaobaoCardLayout.setVisibility(View.VISIBLE);
							if (userInfo != null) {
								userReceiver.setText(returnUserAttrValue(userInfo.getTaobaoUserName()));
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Dismissed in handler case 15 once the profile has arrived, or 12 when the query fails.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryPersonUrl, userCodeStr,
							handler);
				}
			}).start();
		}
		
		if (isNetWorkAvailable()) {
			// Runs at the same time as the profile query; either reply may reach the handler
			// first.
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
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.country_layout:
			// When the area tree has not loaded yet, this tap only requests it; the picker opens
			// on a later tap.
			if (countryInfos.size() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoginOrSignUpManager.getArea(getAreaUrl, handler);
					}
				}).start();
			} else {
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
			// "国家" is the placeholder label, meaning no country has been chosen yet.
			if (countryTv.getText().equals("国家")) {
				toast("请先选择国家", Toast.LENGTH_SHORT);
			} else {

				// Finds the chosen country by its displayed name; its children map is keyed by
				// that same name and gives the province list. If no name matches, provinceInfos
				// keeps its previous value.
				for (int i = 0; i < countryInfos.size(); i++) {
					AreaBean areaBean = countryInfos.get(i);
					if (areaBean.getText().equals(
							countryTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> map = areaBean
								.getChildren();
						provinceInfos = map.get(countryTv.getText().toString());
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
			if (provinceTv.getText().equals("省份")) {
				toast("请先选择省份", Toast.LENGTH_SHORT);
			} else {
				for (int i = 0; i < countryInfos.size(); i++) {
					AreaBean areaBean = countryInfos.get(i);
					if (areaBean.getText().equals(
							countryTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> map = areaBean
								.getChildren();
						provinceInfos = map.get(countryTv.getText().toString());
						break;
					}
				}

				// Same lookup one level down: the chosen province's children, keyed by the
				// province name, give the city list.
				for (int i = 0; i < provinceInfos.size(); i++) {
					AreaBean areaBean = provinceInfos.get(i);
					if (areaBean.getText().equals(
							provinceTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> map = areaBean
								.getChildren();
						cityInfos = map.get(provinceTv.getText().toString());
						break;
					}
				}
				// With no cities, no picker opens; identityUserInfo then accepts the "城市"
				// placeholder.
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
		case  R.id.payment_type_content:
			// The first tap fetches the list, and reply 91 opens the picker; later taps reuse the
			// cached bankBeans.
			if (bankBeans.size() == 0) {
				if (isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(this);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.queryBankList(queryBankNameUrl, handler);
						}
					}).start();
				}
			} else {
				final ListView listView = new ListView(UpdateUserDetailInfoActivity.this);
				final AlertDialog dialog = DialogUtil.getAlertDialogBuilder(UpdateUserDetailInfoActivity.this).setView(listView).create();
				final BankAdapter adapter = new BankAdapter(UpdateUserDetailInfoActivity.this, bankBeans);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						String bankName = adapter.getBankBeans().get(position).getBankName();
						bankNameEt.setText(bankName);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			
			break;
		case R.id.update_user_info_btn_update:
			if (identityUserInfo()) {
				
				// No profile has loaded yet, so there is nothing to update and the tap does
				// nothing.
				if (userInfo == null) {
					return;
				}
				userInfo.setCardType(cardTypeValue);

				// Example: after picking province p and then city c, areaCode is null and the area
				// id becomes c; with only the province picked, it becomes p. With no pick,
				// areaCode is still the loaded id and the area id is left unchanged.
				if (areaCode == null) {
					if (cityAreaId != null) {
						userInfo.setAreaId(cityAreaId);
					} else {
						userInfo.setAreaId(provinceAreaId);
					}
				}

				// Stored as "country-province-city", the layout that case 15 splits. If the city
				// was allowed to stay unset, the text ends in the "城市" placeholder.
				userInfo.setArea(countryTv.getText() + "-"
						+ provinceTv.getText() + "-" + cityTv.getText());
				userInfo.setAddress(userAddress.getText().toString().trim());
				
				DialogUtil.showProgressDialog(this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							UserInfoManager.modifyAccountInfo(
									modifyUserInfoUrl, userInfo, handler);
						}
					}).start();

			}
			break;
		case R.id.update_user_info_text_forgotpwd:
			Bundle bundle = new Bundle();
			bundle.putString("userCode", userCodeStr);

			goToActivity(this, ChangePwdActivity.class, false, "in", bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 校验信息
	 */
	private boolean identityUserInfo() {

		// Checks run in order and only the first failure is reported, through the int overload,
		// before false is returned. true means every field is set, or only the city is unset while
		// the chosen province has no cities.
		if (userAddress.getText().toString() == null
				|| userAddress.getText().toString().equals("")) {
			identityUserInfo(R.string.user_address_null);
		} else if (countryTv.getText().equals("国家")) {
			identityUserInfo(R.string.select_country);
		} else if (provinceTv.getText().equals("省份")) {
			identityUserInfo(R.string.select_province);
		} else if (cityTv.getText().equals("城市")) {
			// Stays 0 when the province is not found in provinceInfos or has no city list, and the
			// form is then accepted without a city.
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
				return true;
			}

		} else {
			return true;
		}
		return false;

	}
	
	/**
	 * Does nothing when offline. type is passed through to queryPerson; after a save, 4000 routes
	 * the reply to the handler branch that closes the screen.
	 */
	private void queryPersonInfo(final String userCode, final int type) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryUserUrl, userCode, handler, type);
				}
			}).start();
		}
	}

}
