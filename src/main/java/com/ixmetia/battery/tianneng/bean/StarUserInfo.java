/*
 * User profile data, Serializable so it can move through intents. It covers login credentials,
 * contact and area, identity, payout details, login preferences and the chosen car types.
 * Accessors are uneven: userId, orgId, bankUserName and taobaoUserName have only getters, while
 * deviceNumber, qqopenid and wxopenid have only setters, so the latter can be filled in but not
 * read back through this class.
 */
package com.ixmetia.battery.tianneng.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息：登录、注册、修改资料时发给服务器，查询个人信息时由服务器返回
 */
public class StarUserInfo implements Serializable {
	/**
	 * Getter only, so code outside this class cannot change it after the object is filled.
	 */
	private String userId;
	private String userCode;
	/**
	 * Held as a plain string, and written out with the rest of the object when serialized.
	 */
	private String userPwd;
	private String userName;
	private String userPhone;
	/**
	 * Setter only, like the two openid fields below.
	 */
	private String deviceNumber;
	private String qqopenid;
	private String wxopenid;
	private String orgId;
	private String areaId;
	private String area;
	private String address;
	/**
	 * A string here, so comparing it with an int needs parsing first.
	 */
	private String userType;
	private String userIdentityCard;
	private String email;
	/**
	 * A string, while CardType carries an int. No conversion between the two happens in this
	 * class.
	 */
	private String cardType;
	private String bankCard;
	private String bankName;
	private String bankUserName;
	private String taobaoCard;
	private String taobaoUserName;
	/**
	 * Both preferences are strings rather than booleans, and nothing here interprets their values.
	 */
	private String rememberPwd;
	private String autoLogin;
	/**
	 * Starts as an empty list, and CarInfo is Serializable, so the list serializes along with the
	 * user.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	public String getUserId() {
		return userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public void setQqopenid(String qqopenid) {
		this.qqopenid = qqopenid;
	}

	public void setWxopenid(String wxopenid) {
		this.wxopenid = wxopenid;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserIdentityCard() {
		return userIdentityCard;
	}

	public void setUserIdentityCard(String userIdentityCard) {
		this.userIdentityCard = userIdentityCard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public String getTaobaoCard() {
		return taobaoCard;
	}

	public void setTaobaoCard(String taobaoCard) {
		this.taobaoCard = taobaoCard;
	}

	public String getTaobaoUserName() {
		return taobaoUserName;
	}

	public String getRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(String rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public String getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(String autoLogin) {
		this.autoLogin = autoLogin;
	}

	public List<CarInfo> getCarInfos() {
		return carInfos;
	}

	/**
	 * Replaces the list reference and accepts null, so after setCarInfos(null) getCarInfos returns
	 * null.
	 */
	public void setCarInfos(List<CarInfo> carInfos) {
		this.carInfos = carInfos;
	}
}
