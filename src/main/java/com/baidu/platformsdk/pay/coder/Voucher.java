/*
 * Plain voucher record that AccountBalanceCoder fills field by field from a VouchersList entry,
 * with an enum for the voucher kinds.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

public class Voucher extends Object {

	/**
	 * 优惠券类型
	 */
	public enum VoucherType {
		/**
		 * 原始红包
		 */
		Original_Voucher,
		/**
		 * 余额红包
		 */
		Balance_Voucher,
		/**
		 * 游戏币红包
		 */
		Baidu_coin_Voucher,
		/**
		 * 返利券
		 */
		Rebate_Voucher,
		/**
		 * 折扣券
		 */
		Discount_Voucher;
	}

	/**
	 * Descriptive strings copied from the reply without any checks, so any of them may be null.
	 */
	public String conditionDesc;
	public String aboutToExpire;
	public String useType;
	public String voucherName;
	public String ableUser;
	public String diffConditionMoneyDecimal;

	/**
	 * Face value taken from VouchersMoney as a double, without conversion.
	 */
	public double faceValue;
	public String expireTime;
	/**
	 * Null when the reply's VoucherType code is missing or is not one of the codes
	 * AccountBalanceCoder maps.
	 */
	public VoucherType voucherType;
	/**
	 * Action built from the entry's ActionInfo string through PayActionInfo.withSecondAction.
	 */
	public PayActionInfo actionInfo;

	public String title;
	/**
	 * Integer taken from the entry's RebateType field.
	 */
	public int rebateType;

	public int getRebateType() {
		return rebateType;
	}

	public String getTitle() {
		return title;
	}

	public VoucherType getVoucherType() {
		return voucherType;
	}

	public double getFaceValue() {
		return faceValue;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public PayActionInfo getActionInfo() {
		return actionInfo;
	}

	public String getConditionDesc() {
		return conditionDesc;
	}

	public String getAboutToExpire() {
		return aboutToExpire;
	}

	public String getUseType() {
		return useType;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public String getAbleUser() {
		return ableUser;
	}

	public String getDiffConditionMoneyDecimal() {
		return diffConditionMoneyDecimal;
	}

	public void setRebateType(int rebateType) {
		this.rebateType = rebateType;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public void setConditionDesc(String conditionDesc) {
		this.conditionDesc = conditionDesc;
	}

	public void setAboutToExpire(String aboutToExpire) {
		this.aboutToExpire = aboutToExpire;
	}

	public void setUseType(String useType) {
		this.useType = useType;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}

	public void setAbleUser(String ableUser) {
		this.ableUser = ableUser;
	}

	public void setDiffConditionMoneyDecimal(String diffConditionMoneyDecimal) {
		this.diffConditionMoneyDecimal = diffConditionMoneyDecimal;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVoucherType(VoucherType voucherType) {
		this.voucherType = voucherType;
	}

	public void setFaceValue(double faceValue) {
		this.faceValue = faceValue;
	}

	public void setActionInfo(PayActionInfo actionInfo) {
		this.actionInfo = actionInfo;
	}
}
