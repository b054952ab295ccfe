/*
 * Mutable holder for one message record with no logic of its own: each private m field has a
 * get/set pair named without the prefix, such as mLikes through getLikes and setLikes, and nothing
 * checks the values.
 */
package com.app.cshost.pojo;

public class MessageForum {

	private int mId;
	private int mThread;
	private String mText;
	/**
	 * Stored as text, so no date parsing or format check happens here.
	 */
	private String mTime;
	private int mUserId;
	private String mIp;
	/**
	 * Plain int counter; setLikes accepts any value, negative included.
	 */
	private int mLikes;
	private String mUserName;
	private String mAvatar;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getThread() {
		return mThread;
	}

	public void setThread(int mThread) {
		this.mThread = mThread;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public String getIp() {
		return mIp;
	}

	public void setIp(String mIp) {
		this.mIp = mIp;
	}

	public int getLikes() {
		return mLikes;
	}

	public void setLikes(int mLikes) {
		this.mLikes = mLikes;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}
}
