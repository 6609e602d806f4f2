package com.zaldefen.jichu.szktv.util;

/** A contact phone of the site (Gson). */
public class WsPhone {

	private String phone_Name;
	private String phone_Number;

	public String getPhone_Name() {
		return phone_Name;
	}

	public String getPhone_Number() {
		return phone_Number;
	}
}
