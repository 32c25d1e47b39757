/*
 * A product category stored by ORMLite in the "category" table.
 */
package com.jalralor.xiaoqu.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "category")
public class CategoryInfo {
	/**
	 * cateId is the primary key; unnamed columns take the field names.
	 */
	@DatabaseField(id = true)
	public long cateId;
	@DatabaseField
	public String cateName;
	@DatabaseField
	public String icon;
	@DatabaseField
	public int isCoupon;
	@DatabaseField
	public int isGroupon;
	@DatabaseField
	public int isStore;
	/**
	 * parentId and sortIdx map to the snake_case columns parent_id and sort_idx.
	 */
	@DatabaseField(columnName = "parent_id")
	public long parentId;
	@DatabaseField(columnName = "sort_idx")
	public int sortIdx;
}
