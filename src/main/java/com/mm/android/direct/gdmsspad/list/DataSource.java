package com.mm.android.direct.gdmsspad.list;

import java.util.ArrayList;

import com.mm.android.direct.gdmsspad.ListElement;

/**
 * The lists of one tree (devices, groups or views) shared between ListFragmentManager and the
 * list/grid fragments. mChildList.get(i) holds the children of mParentList.get(i).
 */
public class DataSource {
	public ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	public ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	public ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
	public ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();

	/**
	 * Empties the lists in place, so fragments holding them see the change.
	 */
	public void clear() {
		mParentList.clear();
		mAllList.clear();
		mShowList.clear();
		mChildList.clear();
	}
}
