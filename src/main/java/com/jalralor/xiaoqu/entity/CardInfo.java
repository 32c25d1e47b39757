/*
 * Holds share texts, a service number and a list of typed cards.
 */
package com.jalralor.xiaoqu.entity;

import java.util.List;

public class CardInfo {

	public String weiboShareContent;

	public String appShareContent;

	public List<Card> cards;

	public String serviceNo;
	
	/**
	 * Inner non-static class, so each instance needs an enclosing CardInfo.
	 */
	public class Card {
		public String type;
	}

}
