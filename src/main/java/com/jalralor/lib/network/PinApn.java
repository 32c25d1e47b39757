package com.jalralor.lib.network;

/**
 * One row of the system APN table, as read by ApnUtils.
 */
public class PinApn {

	private String _id;
	private String name;
	private String apn;
	private String mcc;
	private String mnc;
	private String proxy;
	private String port;
	private String numeric;
	private String user;

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setNumeric(String numeric) {
		this.numeric = numeric;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
