/*
 * Holds one string key and its string value as a model object, with plain accessors over public
 * fields.
 */
package com.bridetra.platform.model;

/**
 * Key Value
 */
public class KeyValue extends BaseModel {

	public String key;
	public String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
