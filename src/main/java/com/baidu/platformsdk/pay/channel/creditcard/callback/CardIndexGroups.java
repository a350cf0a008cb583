/*
 * Holds three lists of integer ids for cards, banks and types, each starting empty. The setters
 * replace a list with the caller's own object instead of copying it.
 */
package com.baidu.platformsdk.pay.channel.creditcard.callback;

import java.util.ArrayList;
import java.util.List;

public class CardIndexGroups {

	public List<Integer> cardIds = new ArrayList<Integer>(1);
	public List<Integer> bankIds = new ArrayList<Integer>(1);
	public List<Integer> typeIds = new ArrayList<Integer>(1);
	
	
	public List<Integer> getCardIds() {
		return cardIds;
	}
	public List<Integer> getBankIds() {
		return bankIds;
	}
	public List<Integer> getTypeIds() {
		return typeIds;
	}
	public void setCardIds(List<Integer> cardIds) {
		this.cardIds = cardIds;
	}
	public void setBankIds(List<Integer> bankIds) {
		this.bankIds = bankIds;
	}
	public void setTypeIds(List<Integer> typeIds) {
		this.typeIds = typeIds;
	}
}
