/*
 * An order read from JSON, covering groupon details, redemption codes, delivery and payment data.
 * Money amounts and the bought count are kept as strings exactly as sent, so nothing numeric is
 * parsed or checked here. Missing text keys give "", and missing numbers and flags give 0 and
 * false. The codes list is always created, even when the JSON has no "codes" array.
 */
package com.jalralor.xiaoqu.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfo {

	public long groId;
	public long shopId;
	public long storeId;
	public String orderNo;
	public String shopAddress;
	public String orderCreateTime;
	public int orderStatus;

	public String groName;
	public String groImageUrl;
	/**
	 * Fee, unit price and bought count stay as strings; callers must parse them before doing
	 * arithmetic.
	 */
	public String totalFee;
	public String unitPrice;
	public String boughtCount;
	public String groMerchantEndDate;
	public List<Code> codes;
	public String shopName;
	public String groTip;
	public String groWebsite;
	public String customerServicePhone;

	public String consignee;
	public String deliveryAddress;
	public String specialClaim;
	public String payType;
	public String deliveryFee;
	public int payStatus;

	public String telnum;

	public boolean isJustCash;

	public OrderInfo(JSONObject jsonObject) {
		groId = jsonObject.optLong("groId");
		shopId = jsonObject.optLong("shopId");
		shopName = jsonObject.optString("shopName", "");
		orderNo = jsonObject.optString("orderNo", "");
		shopAddress = jsonObject.optString("shopAddress", "");
		orderCreateTime = jsonObject.optString("orderCreateTime", "");
		orderStatus = jsonObject.optInt("orderStatus");

		groName = jsonObject.optString("groName", "");
		groImageUrl = jsonObject.optString("groImageUrl");
		totalFee = jsonObject.optString("totalFee", "");
		unitPrice = jsonObject.optString("unitPrice", "");
		boughtCount = jsonObject.optString("boughtCount", "");
		groMerchantEndDate = jsonObject.optString("groMerchantEndDate", "");
		groWebsite = jsonObject.optString("groWebsite", "");
		groTip = jsonObject.optString("groTip", "");
		telnum = jsonObject.optString("telnum", "");
		customerServicePhone = jsonObject.optString("customerServicePhone", "");
		// A fresh list on every parse, so codes is never null after construction.
		codes = new ArrayList<OrderInfo.Code>();
		JSONArray jsonArray = jsonObject.optJSONArray("codes");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry is read for its "code" and "card" text; a missing field gives "".
				JSONObject json = jsonArray.optJSONObject(i);
				Code code = new Code();
				code.code = json.optString("code");
				code.card = json.optString("card");
				codes.add(code);
			}
		}

		// The delivery and store fields are read without fallbacks, but the optString and optInt
		// defaults still give "" and 0.
		storeId = jsonObject.optLong("storeId");
		consignee = jsonObject.optString("consignee");
		deliveryAddress = jsonObject.optString("deliveryAddress");
		specialClaim = jsonObject.optString("specialClaim");
		payType = jsonObject.optString("payType");
		deliveryFee = jsonObject.optString("deliveryFee");
		payStatus = jsonObject.optInt("payStatus");
		isJustCash = jsonObject.optBoolean("isJustCash");
	}

	/**
	 * Inner non-static class pairing one redemption code with its card text.
	 */
	public class Code {
		public String code;
		public String card;
	}
}
