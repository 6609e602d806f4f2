package com.zaldefen.jichu.szktv.util;

/** A cached picture: its name (the byte count as text), its bytes and its class (1 background, 2 public, 3 logo). */
public class picItem {

	private String picname;
	private byte[] picbyte;
	private int classId;

	public String getPicname() {
		return picname;
	}

	public void setPicname(String picname) {
		this.picname = picname;
	}

	public byte[] getPicbyte() {
		return picbyte;
	}

	public void setPicbyte(byte[] picbyte) {
		this.picbyte = picbyte;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}
}
