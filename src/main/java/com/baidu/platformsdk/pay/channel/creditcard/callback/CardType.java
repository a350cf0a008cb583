/*
 * Kind of bank card a shared dialog serves: credit or cash.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

public enum CardType {
	creditCard,
	cashCard
}
