package com.mm.db;

/**
 * One row of the "emap" table: a map image with its name and description.
 */
public class Emap {

	private int emapId; //表唯一id
	private String emapName;
	private String emapPath; //图片路径
	private String emapDesc;

	public Emap() {

	}

	public int getEmapId() {
		return emapId;
	}

	public void setEmapId(int emapId) {
		this.emapId = emapId;
	}

	public String getEmapName() {
		return emapName;
	}

	public void setEmapName(String emapName) {
		this.emapName = emapName;
	}

	public String getEmapPath() {
		return emapPath;
	}

	public void setEmapPath(String emapPath) {
		this.emapPath = emapPath;
	}

	public String getEmapDesc() {
		return emapDesc;
	}

	public void setEmapDesc(String emapDesc) {
		this.emapDesc = emapDesc;
	}
}
