/*
 * Holds the parameter string and cash order serial from ParameterCoder, both non-empty when it
 * fills them.
 */
package com.baidu.platformsdk.pay.coder;

public class ParameterResult {

	public String parameter;
	public String cashOrderSerial;

	public String getParameter() {
		return parameter;
	}

	public String getCashOrderSerial() {
		return cashOrderSerial;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setCashOrderSerial(String cashOrderSerial) {
		this.cashOrderSerial = cashOrderSerial;
	}
}
