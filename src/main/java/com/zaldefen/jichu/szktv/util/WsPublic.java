package com.zaldefen.jichu.szktv.util;

/** A public (guide) picture as the content server lists it (Gson). */
public class WsPublic {

	private Long publicid;
	private String publicname;
	private byte[] publicpic;

	public Long getPublicid() {
		return publicid;
	}

	public String getPublicname() {
		return publicname;
	}

	public byte[] getPublicpic() {
		return publicpic;
	}
}
