/*
 * Holds one row of a tree shown as a flat list. Each row carries its id and number, name, parent
 * id and name, depth level, has-parent and has-child flags, expanded state, online and favourite
 * integers, group id, and selection state. The class has no logic beyond getters and setters, so
 * every hierarchy and selection rule is kept by the code that builds and updates these rows.
 */
package com.mm.android.direct.gdmsspad;

public class ListElement {
	/**
	 * Three-valued selection kept apart from the isSelect and isAllSelect booleans; setting one of
	 * them never changes the others.
	 */
	public static enum SELECT_STATE {
		ALL_SELECTED, HALF_SELECTED, NO_SELECTED
	}
	/**
	 * Public as well as wrapped by accessors, so it can be written directly; it stays -1 until a
	 * value is set.
	 */
	public int previewNum = -1;
	private int id;
	private int num;
	private String name;
	private boolean mhasParent;
	private boolean mhasChild;
	private int parent;
	private String parentName;
	private int level;
	private boolean isSelect;
	private boolean isAllSelect;
	private int isOnline;
	private int isFavorite;//1，在收藏夹
	private int groupId;
	private boolean expanded;
	private int position;
	private String filePath;
	/**
	 * Every new row starts as NO_SELECTED, whatever the constructor receives.
	 */
	private SELECT_STATE select_state = SELECT_STATE.NO_SELECTED;

	/**
	 * Sets the hierarchy and status fields only; filePath stays null, position 0, previewNum -1,
	 * and isSelect and isAllSelect false until their setters run.
	 */
	public ListElement(int id, int num, String name, boolean mhasParent,
			boolean mhasChild, int parent, String pName, int level,
			boolean expanded, int isOnline, int isFavorite,int groupId) {
		super();
		this.id = id;
		this.num = num;
		this.name = name;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.parentName = pName;
		this.level = level;
		this.expanded = expanded;
		this.isOnline = isOnline;
		this.isFavorite = isFavorite;
		this.groupId = groupId;
	}
	
	

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public int getParent() {
		return parent;
	}

	public String getParentName() {
		return parentName;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public int getGroupId() {
		return groupId;
	}

	public boolean isSelect() {
		return isSelect;
	}
	
	public boolean isAllSelect() {
		return isAllSelect;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public int getPreviewNum() {
		return previewNum;
	}

	public void setPreviewNum(int previewNum) {
		this.previewNum = previewNum;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMhasParent(boolean mhasParent) {
		this.mhasParent = mhasParent;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	public void setAllSelect(boolean isAllSelect) {
		this.isAllSelect = isAllSelect;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public SELECT_STATE getSelectState() {
		return select_state;
	}
	
	public void setSelectState(SELECT_STATE select_state){
		this.select_state = select_state;
	}

	/**
	 * Prints isSelect under the label isShow, and leaves out position, isAllSelect and the select
	 * state, so log lines do not show those.
	 */
	@Override
	public String toString() {
		return "ListElement [id=" + id + ", num=" + num + ", name=" + name
				+ ", mhasParent=" + mhasParent + ", mhasChild=" + mhasChild
				+ ", parent=" + parent + ", parentName=" + parentName
				+ ", level=" + level + ", isShow=" + isSelect + ", isOnline="
				+ isOnline + ", isFavorite=" + isFavorite + ", groupId="
				+ groupId + ", expanded=" + expanded + ", previewNum="
				+ previewNum + ", filePath=" + filePath + "]";
	}

}
