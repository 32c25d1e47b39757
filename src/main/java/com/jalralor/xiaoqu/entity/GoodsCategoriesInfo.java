/*
 * Holds a goods category's id, item count, description and name.
 */
package com.jalralor.xiaoqu.entity;

public class GoodsCategoriesInfo {

	public long cateId;
	public int itemCount;
	public String cateDesc;
	public String cateName;

}
