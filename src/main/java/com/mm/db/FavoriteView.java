/*
 * Holds one row of a saved view as a plain bean: the constants name the "view" table and its
 * columns, and the fields mirror those columns without touching the database themselves.
 */
package com.mm.db;

public class FavoriteView {
	public static final String TAB_NAME = "view";
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_WINDOW_COUNT = "windowcount";
	public static final String COL_TYPE = "viewtype";
	/**
	 * Left at 0 by every constructor; only setId assigns it.
	 */
	private int id;
	private String name;
	private int viewType;
	private int winowdCount;
	
	public FavoriteView(){
		
	}
	
	/**
	 * The window count stays 0 with this constructor.
	 */
	public FavoriteView(String name, int viewType){
		this.name = name;
		this.viewType = viewType;
	}
	public FavoriteView(String name, int viewType, int windowCount) {
		this.name = name;
		this.viewType = viewType;
		this.winowdCount = windowCount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getWinowdCount() {
		return winowdCount;
	}
	public void setWinowdCount(int winowdCount) {
		this.winowdCount = winowdCount;
	}
	public int getViewType() {
		return viewType;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	
}
