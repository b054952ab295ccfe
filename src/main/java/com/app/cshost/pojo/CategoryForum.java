/*
 * Holds a category's id and name and the forums in it, in the order they are added. getItemList
 * returns the live list, not a copy, so changes made by callers show up in the category.
 */
package com.app.cshost.pojo;

import java.util.ArrayList;

/**
 * Категория форума со списком её форумов
 */

public class CategoryForum {

	private int mId;
	private String mName;
	private ArrayList<ItemForum> mItemList = new ArrayList<ItemForum>();

	public CategoryForum(int mId, String mName) {
		this.mId = mId;
		this.mName = mName;
	}

	public String getTitle() {
		return mName;
	}

	public void addItem(ItemForum itemForum) {
		mItemList.add(itemForum);
	}

	public ArrayList<ItemForum> getItemList() {
		return mItemList;
	}
}
