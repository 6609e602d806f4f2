package com.zaldefen.jichu.szktv.util;

import android.util.Xml;

import com.zaldefen.jichu.ytkc.R;

import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the update descriptor, server_url + "update.xml":
 * &lt;update&gt;&lt;version&gt;2&lt;/version&gt;&lt;url&gt;...&lt;/url&gt;&lt;/update&gt;.
 */
public class XmlParser {

	/** The address of the new version's file. */
	public String getUrl() throws Exception {
		return read("url");
	}

	/** The new version's number, compared with the app's versionCode. */
	public int getVersion() throws Exception {
		return Integer.parseInt(read("version").trim());
	}

	private String read(String tag) throws Exception {
		InputStream in = new URL(MyApplication.getInstance().getString(R.string.server_url)
				+ "update.xml").openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
					return parser.nextText();
				}
			}
			return null;
		} finally {
			in.close();
		}
	}
}
