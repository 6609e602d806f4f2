package com.zaldefen.jichu.szktv.util;

/** A saved bookmark: its name and its link. */
public class bookMarkItem {

	private String markName;
	private String markLink;

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getMarkLink() {
		return markLink;
	}

	public void setMarkLink(String markLink) {
		this.markLink = markLink;
	}
}
