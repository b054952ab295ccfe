/*
 * Mutable record for one server, filled in ConfigWidgetActivity.getListServers from one JSON array
 * entry per server and shown through ServersAdapter; each field has a plain get/set pair named
 * without the m prefix.
 */
package com.app.cshost.pojo;

/**
 * Сервер
 */

public class Server {

	/**
	 * Copied from the serverid key; ConfigWidgetActivity saves this value in widget preferences
	 * when its row is tapped.
	 */
	private int mId;
	private String mName;
	private String mIp;
	private int mPort;
	private String mStatus;
	private String mMap;
	private String mGame;
	/**
	 * Boolean, so its getter is isExpired rather than getExpired.
	 */
	private boolean mExpired;
	/**
	 * Text as received; nothing here compares it with the current time or with mExpired.
	 */
	private String mExpireTime;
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

	public String getIp() {
		return mIp;
	}

	public void setIp(String mIp) {
		this.mIp = mIp;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int mPort) {
		this.mPort = mPort;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getMap() {
		return mMap;
	}

	public void setMap(String mMap) {
		this.mMap = mMap;
	}

	public String getGame() {
		return mGame;
	}

	public void setGame(String mGame) {
		this.mGame = mGame;
	}

	public boolean isExpired() {
		return mExpired;
	}

	public void setExpired(boolean mExpired) {
		this.mExpired = mExpired;
	}

	public String getExpireTime() {
		return mExpireTime;
	}

	public void setExpireTime(String mExpireTime) {
		this.mExpireTime = mExpireTime;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}
}
