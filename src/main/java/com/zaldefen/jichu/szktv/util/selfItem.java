package com.zaldefen.jichu.szktv.util;

/** A module, news class or product class of the category strip (Gson). */
public class selfItem {

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
