/*
 * Tree node for push settings: each node holds an id, a title, a type, an optional count and a
 * checked flag, plus a list of child nodes of the same type. Every constructor starts with an
 * empty child list, so children can be added through getPushItems right away. hasChildren and
 * hasGrandson let callers tell how deep a tree goes, and getPushChildByChildId finds a direct
 * child by id.
 */
package com.mm.android.direct.gdmsspad.push;

import java.io.Serializable;
import java.util.ArrayList;

public class PushNode implements Serializable {
	
    private  static final long serialVersionUID = 1L;
    private int id;
	private String type;
	private String title;
	private int num;
	private boolean isChecked;
	private ArrayList<PushNode> pushItems;
	
	public PushNode(){
		pushItems = new ArrayList<PushNode>();
	}
	
	public PushNode(int id, String title, String type) {
		this.id = id;
		this.title = title;
		this.type = type;
		pushItems = new ArrayList<PushNode>();
	}
	
	public PushNode(int id, String title, String type,int num) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.num =  num;
		pushItems = new ArrayList<PushNode>();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	public ArrayList<PushNode> getPushItems() {
		return pushItems;
	}

	public void setPushItems(ArrayList<PushNode> pushItems) {
		this.pushItems = pushItems;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Treats a null list, which setPushItems(null) can leave, the same as an empty one.
	 */
	public boolean hasChildren(){
		if(pushItems == null || pushItems.size() == 0)
			return false;
		else return true;
	}
	
	/**
	 * Only the first child is checked. A node whose later children have children, but whose first
	 * child does not, reports false.
	 */
	public boolean hasGrandson(){

		return (hasChildren() && pushItems.get(0).hasChildren()) ? true : false;
	}
	
	/**
	 * Searches direct children only, not deeper levels. Returns the first match or null.
	 */
	public PushNode getPushChildByChildId(int childId){
		for(PushNode node : pushItems){
			if(node.getId() == childId)
				return node;
		}
		return null;
	}
		
}
