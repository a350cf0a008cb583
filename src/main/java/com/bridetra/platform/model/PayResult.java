package com.bridetra.platform.model;

/**
 * 支付回调中的实体
 */
public class PayResult extends BaseModel {

}
