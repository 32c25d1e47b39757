/*
 * A cart row stored by ORMLite in the "cart" table, with the goods kept as a JSON string beside a
 * quantity.
 */
package com.jalralor.xiaoqu.entity;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cart")
public class CartItemInfo {
	
	/**
	 * itemId is the primary key, so there is one row per item id.
	 */
	@DatabaseField(id=true)
	public long itemId;
	@DatabaseField
	public int quantity;

	@DatabaseField
	public String goodsInfoJson;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public CartItemInfo() {
	}

	public CartItemInfo(GoodsInfo info, int quantity) {
		this.goodsInfoJson = new Gson().toJson(info);
		this.quantity = quantity;
		this.itemId = info.itemId;
	}

	/**
	 * Parses a new GoodsInfo on every call; changes to the returned object are not saved to
	 * goodsInfoJson.
	 */
	public GoodsInfo getGoodsInfo() {
		return new Gson().fromJson(goodsInfoJson, GoodsInfo.class);
	}
}
