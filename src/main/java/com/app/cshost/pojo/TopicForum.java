/*
 * Mutable record for one forum topic: id, mFor, title, status, views, mFpost, closed flag,
 * description and icon, plus a second group of thread, text, time, user id and ip fields with the
 * same names and types as in MessageForum. Every field has an unchecked get/set pair named without
 * the m prefix and holds 0 or null until set.
 */
package com.app.cshost.pojo;

/**
 * Темы форума
 */

public class TopicForum {

	private int mId;
	private int mFor;
	private String mTitle;
	private int mStatusMessage;
	private int mView;
	private int mFpost;
	/**
	 * An int rather than a boolean, so any value can be stored; no code here turns it into a yes
	 * or no.
	 */
	private int mClosed;
	private String mDescription;
	private String mIcon;

	/**
	 * Kept in the same object as the topic fields, so one instance can hold both groups at once.
	 */
	private int mThread;
	private String mText;
	private String mTime;
	private int mUserId;
	private String mIp;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getFor() {
		return mFor;
	}

	public void setFor(int mFor) {
		this.mFor = mFor;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getStatusMessage() {
		return mStatusMessage;
	}

	public void setStatusMessage(int mStatusMessage) {
		this.mStatusMessage = mStatusMessage;
	}

	public int getView() {
		return mView;
	}

	public void setView(int mView) {
		this.mView = mView;
	}

	public int getFpost() {
		return mFpost;
	}

	public void setFpost(int mFpost) {
		this.mFpost = mFpost;
	}

	public int getClosed() {
		return mClosed;
	}

	public void setClosed(int mClosed) {
		this.mClosed = mClosed;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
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
}
