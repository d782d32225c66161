/*
 * Turns a device list response into Device objects: parseListStr cuts out the return block, parses
 * it with android.sax listeners and returns the errorCode value. Text listeners store each child
 * value of a list element in the singleton's fields. The end listener for list builds one Device
 * from those fields, decrypts its credentials, appends it to the caller's list and resets the
 * fields for the next entry.
 */
package com.mm.buss.login;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.mm.db.Device;
import com.mm.logic.utility.Aes128ECB;
import com.mm.logic.utility.HexUtility;
import com.mm.logic.utility.MD5Utiles;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.xml.sax.Attributes;

public class DeviceListParse {
	public static final String QUICKSTR = ".ddns-one.example";
	public static final String DAHUASTR = ".ddns-two.example";
	/**
	 * Lazily created shared parser; the fields below carry text between SAX callbacks within one
	 * parse.
	 */
	private static DeviceListParse mInstance;
	private int mErrorCode = -1;
	private String mDeviceName;
	private String mDomainName;
	private String mStrPort;
	private String mLoginUserName;
	private String mLoginUserPassword;
	private String mDevSequence;
	private Device mDevice;
	private DeviceListParse(){
		
	}
	
	public static DeviceListParse instance(){
		if(mInstance == null){
			mInstance  = new DeviceListParse();
		}
		return mInstance;
	}
	
	/**
	 * The type value decides how each device's address is formed and is stored as its device type;
	 * parsed devices are appended to deviceArray, and the result is -1 when the block is missing
	 * or parsing throws, otherwise the errorCode element's value.
	 */
	public int parseListStr(String dataStr,List<Device> deviceArray,int type){
		
		if(dataStr == null || !dataStr.contains("<return>") || !dataStr.contains("</return>")){
			return -1;
		}
		int startPos = dataStr.indexOf("<return>");
		int endPos = dataStr.indexOf("</return>");
		if(startPos == -1 || endPos == -1){
			return -1;
		}
		
		// Keeps both tags, so "x<return>…</return>y" becomes "<return>…</return>" and text outside
		// the block is ignored.
		String xmlStr = dataStr.substring(startPos, endPos + "</return>".length());
  		
  		RootElement root = new RootElement("return");
  		Element errorCode = root.getChild("errorCode");
  		Element list = root.getChild("list");
  		
  		root.setStartElementListener(new StartElementListener() {
  			
  			@Override
  			public void start(Attributes attributes) {
  				// Reset at the start of every parse so a response without an errorCode element
  				// yields -1 rather than a value left from an earlier call.
  				mErrorCode = -1;
  				
  			}
  		});
  		
  		errorCode.setEndTextElementListener(new EndTextElementListener() {
  			
  			@Override
  			public void end(String body) {
  				// A non-numeric body throws here; the exception leaves Xml.parse and the method
  				// returns -1, while devices appended before that point stay in the list.
  				mErrorCode = Integer.valueOf(body);
  				
  			}
  		});
  		
  		list.setStartElementListener(new StartElementListener() {
  			
  			@Override
  			public void start(Attributes attributes) {
  				
  				mDevice = new Device();
  			}
  		});
  		
  		list.getChild("domainName").setEndTextElementListener(new EndTextElementListener() {
  			
  			@Override
  			public void end(String body) {
  				
  				mDomainName = body;
  				
  			}
  		});
  		
  		list.getChild("devname").setEndTextElementListener(new EndTextElementListener() {
  			
  			@Override
  			public void end(String body) {
  				mDeviceName = body;
  				
  			}
  		});
  		
  		list.getChild("port").setEndTextElementListener(new EndTextElementListener() {
  			
  			@Override
  			public void end(String body) {

  				mStrPort = body;
  				
  			}
  		});
  		
  		list.getChild("loginUserName").setEndTextElementListener(new EndTextElementListener() {
  			
  			@Override
  			public void end(String body) {
  				mLoginUserName = body;
  				
  			}
  		});
  		
  		list.getChild("loginUserPassword").setEndTextElementListener(new EndTextElementListener() {
  			
  			@Override
  			public void end(String body) {
  				mLoginUserPassword = body;
  				
  			}
  		});
  		
  		list.getChild("devSequence").setEndTextElementListener(new EndTextElementListener() {
  			
  			@Override
  			public void end(String body) {
  				mDevSequence = body;
  				
  			}
  		});
  		
  		list.setEndElementListener(new EndElementListener() {
  			
			@Override
  			public void end() {
  				
  				// The domain name is the default address; types 1 and 2 append their DDNS suffix
  				// when it is missing, e.g. "cam1" becomes "cam1.ddns-one.example" for type 1, and
  				// types 0 and 4 use the device sequence as the address and take the encrypted
  				// login fields.
  				mDevice.setIp(mDomainName);
  				mDevice.setDeviceType(type);
				switch (type) {
					case 1:
						if(!mDomainName.endsWith(QUICKSTR)){
							String domainName = mDevice.getIp() + QUICKSTR;
							mDevice.setIp(domainName);
						}
						break;
					case 2:
						if(!mDomainName.endsWith(DAHUASTR)){
							String domainName = mDevice.getIp() + DAHUASTR;
							mDevice.setIp(domainName);
						}
						break;
					case 0:
					case 4:
						mDevice.setIp(mDevSequence);
						mDevice.setUserName(mLoginUserName);
						mDevice.setPassWord(mLoginUserPassword);
						break;
				}

				// An empty name or the literal "anyType{}" falls back to the address chosen above.
				if(mDeviceName.equals("anyType{}") || mDeviceName.trim().length() == 0){
					mDeviceName = mDevice.getIp();
				}
  				mDevice.setDeviceName(mDeviceName);
  				mDevice.setPort(mStrPort);
				try {

					// The AES key comes from the upper-cased sequence plus a fixed string, hashed
					// by MD5 in lower case and passed through Aes128ECB.getFinalKey; the hex user
					// name and password are then decrypted with it. Any exception is printed and
					// leaves the credentials as they were before the failing step.
					String devSeq = mDevSequence.toUpperCase();

                    String key = "YOUR_ENCRYPTION_KEY";

                    String encryKey = devSeq + key;
                    String md5key = MD5Utiles.getMD5Lower(encryKey);
					byte[] finalKey = Aes128ECB.getFinalKey(md5key);
					byte[] userNameHexBytes = HexUtility.hexStringToBytes(mDevice.getUserName());
					byte[] orgUserName = Aes128ECB.decrypt(userNameHexBytes, new String(finalKey));
					String userName = new String(orgUserName);
					mDevice.setUserName(userName);

					byte[] pwdHexbBytes = HexUtility.hexStringToBytes(mDevice.getPassWord());
					byte[] orgPwd = Aes128ECB.decrypt(pwdHexbBytes, new String(finalKey));
					String pwd = new String(orgPwd);
					mDevice.setPassWord(pwd);


				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without a sequence, toUpperCase throws above, so the credentials are blanked
				// here instead.
				if(mDevSequence==null) {
					mDevice.setUserName("");
					mDevice.setPassWord("");
				}
  				deviceArray.add(mDevice);
  				
  				// Clearing keeps the values of this entry from carrying over into the next list
  				// element.
  				clear();
		}});
  		try {
			Xml.parse(new ByteArrayInputStream(xmlStr.getBytes("utf-8")),Xml.Encoding.UTF_8, root.getContentHandler());

		} catch (Exception e) {
			e.printStackTrace();
			return  -1;
		}
  		
  		return mErrorCode;
	}

	private void clear(){
		mDeviceName = null;
		mDomainName = null;
		mStrPort = null;
		mLoginUserName = null;
		mLoginUserPassword = null;
		mDevSequence = null;
		mDevice = null;
	}
}
