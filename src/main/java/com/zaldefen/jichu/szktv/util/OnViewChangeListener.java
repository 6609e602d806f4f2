package com.zaldefen.jichu.szktv.util;

/** Told by MyScrollLayout when its current page changes. */
public interface OnViewChangeListener {

	public void OnViewChange(int view);
}
