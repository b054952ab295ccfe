/*
 * An unchangeable map title and icon URL; MapsAdapter loads the URL into the row image.
 */
package com.app.cshost.pojo;

/**
 * Карта сервера
 */

public class MapCs {

	private String mTitle;
	private String mIcon;

	public MapCs(String mTitle, String mIcon) {
		this.mTitle = mTitle;
		this.mIcon = mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getIcon() {
		return mIcon;
	}
}
