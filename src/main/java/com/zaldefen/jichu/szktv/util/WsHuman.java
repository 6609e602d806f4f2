package com.zaldefen.jichu.szktv.util;

/** A logged-in user as the content server answers the login (Gson). */
public class WsHuman {

	private Long id;
	private String human_account;

	public Long getId() {
		return id;
	}

	public String getHuman_account() {
		return human_account;
	}
}
