/*
 * Holds the jump URL and cash order serial from JumpUrlCoder, both non-empty when it sets them.
 */
package com.baidu.platformsdk.pay.coder;

public class JumpUrlResult {

	public String jumpUrl;
	public String cashOrderSerial;

	public String getJumpUrl() {
		return jumpUrl;
	}

	public String getCashOrderSerial() {
		return cashOrderSerial;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public void setCashOrderSerial(String cashOrderSerial) {
		this.cashOrderSerial = cashOrderSerial;
	}
}
