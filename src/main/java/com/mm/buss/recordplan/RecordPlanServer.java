/*
 * Maps record-plan reads and writes onto CommonConfigServer's generic device-configuration calls,
 * using the "Record" command for one channel. Both methods turn the boolean outcome into an int: 0
 * on success, otherwise the nErrorCode left in the output parameters.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class RecordPlanServer {
	private static RecordPlanServer mInstance;

	public static RecordPlanServer instance() {
		if (mInstance == null) {
			mInstance = new RecordPlanServer();
		}
		return mInstance;
	}

	public int getRecordPlanConfig(long loginHandle, int channelNum, CFG_RECORD_INFO recordInfo) {
		IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
		OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();

		inParams.nChannelID = channelNum;
		inParams.nStrCommand = "Record";
		// The caller's object is handed to CommonConfigServer as the output target, so a read
		// lands in the recordInfo the task holds.
		outParams.outData = recordInfo;

		boolean ret = CommonConfigServer.instance().getNewDevConfig(loginHandle, inParams, outParams);

		return ret ? 0 : outParams.nErrorCode;
	}

	public int setRecordPlanConfig(long loginHandle, int channelNum, CFG_RECORD_INFO recordInfo) {
		IN_SetNewDevConfig inParams = new IN_SetNewDevConfig();
		OUT_SetNewDevConfig outParams = new OUT_SetNewDevConfig();

		inParams.nChannelID = channelNum;
		inParams.nCommand = "Record";
		// The caller's plan is sent as given; the set side names its command field nCommand, while
		// the get side uses nStrCommand.
		inParams.nCommandObject = recordInfo;

		boolean ret = CommonConfigServer.instance().setNewDevConfig(loginHandle, inParams, outParams);

		return ret ? 0 : outParams.nErrorCode;
	}
}
