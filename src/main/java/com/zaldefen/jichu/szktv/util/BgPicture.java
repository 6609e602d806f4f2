package com.zaldefen.jichu.szktv.util;

/** The background or logo picture as the content server sends it (Gson). */
public class BgPicture {

	private byte[] bgpic;

	public byte[] getBgpic() {
		return bgpic;
	}
}
