/*
 * Holds one goods item's id, counts, name, image, prices and description.
 */
package com.jalralor.xiaoqu.entity;

public class GoodsInfo {

	public long itemId;
	public int quantity;
	public int buyCount;
	public String itemName;
	public String itemImage;
	public float discountPrice;
	public float originalPrice;
	public String itemDesc;

}
