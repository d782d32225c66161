/*
 * Queries a channel's recorded files over a time range through INetSDK, clipping each file to the
 * range, filtering by record type and appending the results to a caller-supplied list. The single
 * instance is created on the first call.
 */
package com.mm.buss.queryrecord;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.logic.utility.TimeUtils;

import java.util.List;

public class QueryRecodServer {
	private final static int MAX_RECORDS_SIZE = 100;
	
	private static QueryRecodServer mInstance;

	public static QueryRecodServer instance() {
		if (mInstance == null) {
			mInstance = new QueryRecodServer();
		}

		return mInstance;
	}
	
	/**
	 * Each query reads at most MAX_RECORDS_SIZE files, and if all 100 slots come back full it
	 * recurses from the last file's end time. A false SDK result is retried up to three times.
	 * After three failures, or a failed follow-up query, the list is cleared and false is
	 * returned, so a failure never leaves partial results. A queryFileType of -1 keeps every type.
	 */
	@SuppressLint("UseValueOf")
	public boolean queryRecordFiles(List<NET_RECORDFILE_INFO> recordfiles, long loginHandle, int channelNum, NET_TIME startTime, NET_TIME endTime, int queryFileType) {
		for (int nTryTimes = 0; nTryTimes < 3; nTryTimes++) {
			NET_RECORDFILE_INFO[] fileInfos = new NET_RECORDFILE_INFO[MAX_RECORDS_SIZE];
			for (int i = 0; i < fileInfos.length; i++) {
				fileInfos[i] = new NET_RECORDFILE_INFO();
			}
			Integer fileCount = new Integer(0);
			boolean ret = INetSDK.QueryRecordFile(loginHandle, channelNum, 0, startTime, endTime, "", fileInfos, fileCount,  5000, false);
			
			if (ret) {
				for (int i = 0; i < fileCount.intValue(); i++) {
					// clip each record to the queried time range
					int compare = TimeUtils.compareNetTime(startTime, fileInfos[i].starttime);
					if (compare > 0) {
						fileInfos[i].starttime = startTime;
					}
					
					compare = TimeUtils.compareNetTime(endTime, fileInfos[i].endtime);
					if (compare < 0) {
						fileInfos[i].endtime = endTime;
					}

					if (queryFileType == -1) {
						recordfiles.add(fileInfos[i]);
					} else if (fileInfos[i].nRecordFileType == queryFileType) {
						recordfiles.add(fileInfos[i]);
					}
				}
				
				// buffer full: continue querying from the end of the last record
				if (fileCount.intValue() == fileInfos.length) {
					NET_RECORDFILE_INFO lastRecord = fileInfos[fileInfos.length - 1];
					boolean queryNextResult = queryRecordFiles(recordfiles, loginHandle, channelNum, lastRecord.endtime, endTime, queryFileType);
					return queryNextResult;
				} else {
					return true;
				}
			}
		}
		recordfiles.clear();
		return false;
	}
}
