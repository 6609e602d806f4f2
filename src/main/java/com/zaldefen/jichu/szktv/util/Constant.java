package com.zaldefen.jichu.szktv.util;

/** Values the splash screen measures or reads once, for the later screens. */
public class Constant {

	public static int displayWidth;
	public static int displayHeight;
	/** The site id, which also names the picture cache's database. */
	public static String id;
}
