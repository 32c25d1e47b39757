/*
 * A shop menu read from JSON, with a name and its list of dishes.
 */
package com.jalralor.xiaoqu.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuInfo {

	public long menuId;
	public String name;
	/**
	 * Created non-null, so the list is empty rather than null when the JSON has no dishes.
	 */
	public List<Dish> dishes = new ArrayList<MenuInfo.Dish>();

	public MenuInfo() {

	}

	public MenuInfo(JSONObject jsonObject) {
		menuId = jsonObject.optLong("menuId");
		name = jsonObject.optString("name");
		dishes.clear();
		// The array key is spelled "dishs"; a missing array skips the loop and leaves the list
		// empty.
		JSONArray jsonArray = jsonObject.optJSONArray("dishs");
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);

			Dish dish = new Dish();
			dish.dishId = json.optLong("dishId");
			dish.dishName = json.optString("dishName");
			// The price is kept as text, so no numeric parsing happens here.
			dish.price = json.optString("price");
			dishes.add(dish);
		}
	}

	/**
	 * A static nested class, so a Dish can be built without a MenuInfo.
	 */
	public static class Dish {
		public long dishId;
		public String dishName;
		public String price;
	}

}
