/*
 * A named payout option with an int value. Both are fixed by the constructor, and only the name
 * has a getter.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 收款方式（支付宝、银行卡）
 */
public class CardType {
	private String cardTypeName;
	private int value;

	public CardType(String cardTypeName, int value) {
		this.cardTypeName = cardTypeName;
		this.value = value;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}
}
