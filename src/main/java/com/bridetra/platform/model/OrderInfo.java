/*
 * Carries one order's data as a mutable model: identifiers, price and count, payment type and
 * signature, the app, server and role it belongs to, callback addresses, the product items and the
 * buying user. Every field is public and has a plain getter and setter that read or store it with
 * no checks, so nulls and any int value pass through unchanged. The item list and user object are
 * stored by reference, so later changes a caller makes to them show up in this order.
 */
package com.bridetra.platform.model;

import com.bridetra.platform.bean.ProductItem;
import com.bridetra.platform.bean.UserProfile;

import java.util.List;

/**
 * 订单信息
 */
public class OrderInfo extends BaseModel {

	public String orderId;
	public String productName;
	public String cpOrderId;
	/**
	 * Held as a whole int with no unit fixed here; an order that was never priced reads 0.
	 */
	public int price;
	public int count;
	public int payType;
	public String notifyUrl;
	public String sign;
	public String signType;
	public String appId;
	public String serverId;
	public String roleId;
	public String roleName;
	/**
	 * Defaults to 0 until setStatus is called; this class gives no meaning to particular values.
	 */
	public int status;
	public String extra;
	public String callbackUrl;
	/**
	 * Kept as text rather than a number, so no parsing or range check happens when it is set.
	 */
	public String timestamp;
	public String version;
	public String remark;
	/**
	 * Null until setItems is called; getItems hands back this same list object, not a copy.
	 */
	public List<ProductItem> items;
	/**
	 * Null until setUser is called, which happens only through the setter or direct field access.
	 */
	public UserProfile user;

	public UserProfile getUser() {
		return user;
	}

	public List<ProductItem> getItems() {
		return items;
	}

	public int getCount() {
		return count;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public int getPrice() {
		return price;
	}

	public String getProductName() {
		return productName;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getPayType() {
		return payType;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getSign() {
		return sign;
	}

	public String getSignType() {
		return signType;
	}

	public String getAppId() {
		return appId;
	}

	public String getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getStatus() {
		return status;
	}

	public String getExtra() {
		return extra;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getVersion() {
		return version;
	}

	public String getRemark() {
		return remark;
	}

	public void setUser(UserProfile user) {
		this.user = user;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Stores the caller's list itself, so adding or removing items afterwards changes what
	 * getItems returns.
	 */
	public void setItems(List<ProductItem> items) {
		this.items = items;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}
}
