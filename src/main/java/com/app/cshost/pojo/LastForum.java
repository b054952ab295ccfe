/*
 * A title and time pair for one newest forum topic, filled by MainActivity from the "last_forum"
 * array.
 */
package com.app.cshost.pojo;

/**
 * Последняя тема форума
 */

public class LastForum {

	private String mTitle;
	private String mTime;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}
}
