/*
 * A residential community, stored by ORMLite in tbl_community_sqlite and also buildable from JSON.
 */
package com.jalralor.xiaoqu.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "tbl_community_sqlite")
public class CommunityInfo {

	/**
	 * The primary key lives in the community_id column.
	 */
	@DatabaseField(columnName = "community_id", id = true)
	public long comId;

	@DatabaseField(columnName = "city_id")
	public long cityId;

	@DatabaseField(columnName = "name")
	public String name;

	@DatabaseField(columnName = "longitude")
	public float longitude;

	@DatabaseField(columnName = "latitude")
	public float latitude;

	@DatabaseField(columnName = "address")
	public String address;

	@DatabaseField(columnName = "add_time")
	public long addTime;

	/**
	 * ORMLite uses this no-argument constructor when it reads rows.
	 */
	public CommunityInfo(){
		
	}
	/**
	 * The JSON key "comId" fills comId, and missing keys fall back to 0 or "". cityId and addTime
	 * are not read here and stay 0.
	 */
	public CommunityInfo(JSONObject jsonObject) {
		comId = jsonObject.optLong("comId", 0);
		name = jsonObject.optString("name", "");
		// Narrowing to float keeps about seven significant digits of each coordinate.
		longitude = (float)jsonObject.optDouble("longitude", 0.0);
		latitude = (float)jsonObject.optDouble("latitude", 0.0);
		address = jsonObject.optString("address", "");
	}
}
