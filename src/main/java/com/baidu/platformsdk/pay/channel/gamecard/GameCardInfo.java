/*
 * Plain data holder for one game card type: its name, a rate, the face amounts offered, and the
 * allowed lengths of card number and password, each exposed through a getter and setter.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import java.util.ArrayList;
import java.util.List;

public class GameCardInfo {
	public List<Long> amounts;
	public double rate;
	public List<Integer> cardNumberLengths;// 卡号长度组
	public List<Integer> cardPwdLengths;// 卡密码长度组
	public String name;

	/**
	 * Every list starts empty rather than null, so the getters return a usable list until a setter
	 * stores another reference.
	 */
	public GameCardInfo() {
		cardNumberLengths = new ArrayList<Integer>(1);
		cardPwdLengths = new ArrayList<Integer>(1);
		amounts = new ArrayList<Long>();
	}

	public String getName() {
		return name;
	}

	public double getRate() {
		return rate;
	}

	public List<Integer> getCardNumberLengths() {
		return cardNumberLengths;
	}

	public List<Integer> getCardPwdLengths() {
		return cardPwdLengths;
	}

	public List<Long> getAmounts() {
		return amounts;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCardPwdLengths(List<Integer> cardPwdLengths) {
		this.cardPwdLengths = cardPwdLengths;
	}

	public void setAmounts(List<Long> mAmounts) {
		this.amounts = mAmounts;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public void setCardNumberLengths(List<Integer> cardNumberLengths) {
		this.cardNumberLengths = cardNumberLengths;
	}

}
