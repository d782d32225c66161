/*
 * Builds AppInfo objects from the update descriptor using only element attributes; text content is
 * ignored. An Application element starts a new entry, System and Version fill in its fields,
 * Package appends a Package to it, and Market adds a market name to the current package. An entry
 * joins the list only when its Application end tag arrives. The current-entry and current-package
 * pointers are reset at their end tags, so System, Version, Package or Market elements outside
 * their parent are dropped. getList returns the finished list only after parsing completes.
 */
package com.mm.buss.versioncontrol;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionHandler extends DefaultHandler {
	
	/** Application节点 */
	private static final String APPLICATION= "Application";
	/** System节点 */
	private static final String SYSTEM = "System";
	/** Version节点 */
	private static final String VERSION = "Version";
	/** PACKGER 节点 */
	private static final String PACKGER = "Package";
	/** Market节点 */
	private static final String MARKET = "Market";
	
	/** Application 节点name */
	private static final String NAME = "name";
	/** System 节点os */
	private static final String OS = "os";
	/** 硬件名字 类型 */
	private static final String HARDWARE = "hardware";
	/** Version cur_ver */
	private static final String CUR_VER = "cur_ver";
	/** Version interal_ver */
	private static final String INTERAL_VER = "interal_ver";
	/** Package type */
	private static final String TYPE = "type";
	/** Package url */
	private static final String URL = "url";
	
	/**
	 * Attribute copy for the element being opened, keyed by qualified name; it is rebuilt on every
	 * start tag and cleared on every end tag.
	 */
	private HashMap<String, String> mTempMap = null;
	private AppInfo mCurAppInfoNode = null;
	private Package mCurPackage = null;
	private List<AppInfo> mAppInfos = null;
	
	public List<AppInfo> getList() {
		return mAppInfos;
	}
	
	/** External entities are never loaded */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		return new InputSource(new StringReader(""));
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A new list is made for each document, so a handler used for a second parse does not keep
		// the earlier entries.
		mAppInfos = new ArrayList<AppInfo>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mTempMap = new HashMap<String, String>();
		if (attributes != null && mTempMap != null) {
			for(int i=0; i < attributes.getLength();i++) {
				mTempMap.put(attributes.getQName(i), attributes.getValue(i));
			}
		}
		
		if (qName.equals(APPLICATION)) {
			mCurAppInfoNode = new AppInfo();
			mCurAppInfoNode.setName(mTempMap.get(NAME));
		} else if (qName.equals(SYSTEM)) {
			if (mCurAppInfoNode != null) {
				mCurAppInfoNode.setSystem(mTempMap.get(OS));
				mCurAppInfoNode.setHardWare(mTempMap.get(HARDWARE));
			}
		} else if (qName.equals(VERSION)) {
			if (mCurAppInfoNode != null) {
				mCurAppInfoNode.setCurVer(mTempMap.get(CUR_VER));
				// Integer.valueOf throws NumberFormatException if interal_ver is missing or not a
				// decimal integer.
				mCurAppInfoNode.setInteralVer(Integer.valueOf(mTempMap.get(INTERAL_VER)));
			}
		} else if (qName.equals(PACKGER)) {
			if (mCurAppInfoNode != null) {
				mCurPackage = new Package();
				mCurPackage.setmType(mTempMap.get(TYPE));
				mCurPackage.setmURL(mTempMap.get(URL));
				// The package is added to the entry at its start tag, so the Market elements
				// inside it change an object that is already in the entry's list.
				mCurAppInfoNode.getPackages().add(mCurPackage);
			}
		} else if (qName.equals(MARKET)) {
			if (mCurPackage != null) {
				// Market reads the same name attribute key that Application uses.
				mCurPackage.getmMarkets().add(mTempMap.get(NAME));
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		mTempMap = null;
		if (qName.equals(APPLICATION)) {
			// An entry is added only when its end tag closes it, with every nested System, Version
			// and Package already applied.
			mAppInfos.add(mCurAppInfoNode);
			mCurAppInfoNode = null;
		}else if (qName.equals(PACKGER)) {
			mCurPackage = null;
		}
		super.endElement(uri, localName, qName);
	}
}
