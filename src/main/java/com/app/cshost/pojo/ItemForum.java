/*
 * A mutable record filled through its setters. Id, name and info can be read back, while access
 * and icon are only set.
 */
package com.app.cshost.pojo;

/**
 * Форум внутри категории
 */

public class ItemForum {

	private int mId;
	private String mName;
	private String mInfo;
	private int mAccess;
	private String mIcon;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String mInfo) {
		this.mInfo = mInfo;
	}

	public void setAccess(int mAccess) {
		this.mAccess = mAccess;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}
}
