/*
 * Meant as a generic reply holder, but Deserialize only converts the bytes to a string, logs it
 * under tag "f6" when non-null, fills no field and always returns true.
 */
package com.mm.android.direct.gdmsspad.config;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.utility.UIUtility;

public class F6CommonResponse {
	public boolean bOK = false;
	public byte nRetCode = 0;
	public boolean bRetResult = false;
	public Object value;
	
	public boolean Deserialize(byte[] outData)
	{
		String strContent = UIUtility.byteArray2String(outData);
		if (strContent != null)
		{
			LogHelper.d("f6", strContent, null);
		}
		
		return true;
	}
}
