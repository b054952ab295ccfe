/*
 * Mutable record for one player row: name, numeric and string ids, frag count, time as text, ping
 * and loss as ints, and address, flag and country strings, each behind an unchecked get/set pair
 * named without the m prefix.
 */
package com.app.cshost.pojo;

public class Player {

	private String mName;
	private int mUserId;
	private String mUniqueId;
	private int mFrag;
	/**
	 * Kept as a String, so whatever format the source uses passes through unparsed.
	 */
	private String mTime;
	/**
	 * Ping and loss stay 0 until set, which cannot be told apart from a real 0.
	 */
	private int mPing;
	private int mLoss;
	private String mAdr;
	private String mFlag;
	private String mCountry;

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public String getUniqueId() {
		return mUniqueId;
	}

	public void setUniqueId(String mUniqueId) {
		this.mUniqueId = mUniqueId;
	}

	public int getFrag() {
		return mFrag;
	}

	public void setFrag(int mFrag) {
		this.mFrag = mFrag;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public int getPing() {
		return mPing;
	}

	public void setPing(int mPing) {
		this.mPing = mPing;
	}

	public int getLoss() {
		return mLoss;
	}

	public void setLoss(int mLoss) {
		this.mLoss = mLoss;
	}

	public String getAdr() {
		return mAdr;
	}

	public void setAdr(String mAdr) {
		this.mAdr = mAdr;
	}

	public String getFlag() {
		return mFlag;
	}

	public void setFlag(String mFlag) {
		this.mFlag = mFlag;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}

}
