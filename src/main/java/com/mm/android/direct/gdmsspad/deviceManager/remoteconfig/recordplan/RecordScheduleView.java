/*
 * Draws the record plan on DetectView's grid. Each day row is split into three sub-rows, normal,
 * motion and alarm, and each RecordTime paints its three periods into them with drawBar.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Week chart of the record plan: like DetectView, but each day row has three bars, normal (green),
 * motion (yellow) and alarm (red) recording.
 */
public class RecordScheduleView extends DetectView {

	private static final int COLOR_NORMAL = Color.rgb(0x3C, 0xB3, 0x71);
	private static final int COLOR_MOTION = Color.rgb(0xF2, 0xB6, 0x32);
	private static final int COLOR_ALARM = Color.rgb(0xE0, 0x44, 0x3A);

	private Map<String, List<RecordTime>> mRecordTimes = new LinkedHashMap<String, List<RecordTime>>();

	public RecordScheduleView(Context context) {
		super(context);
	}

	public RecordScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An overload, not an override: it takes any Map and fills mRecordTimes, which is what this
	 * onDraw reads; DetectView's setTimes fills a map that this onDraw does not use.
	 */
	public void setTimes(Map<String, List<RecordTime>> times) {
		mRecordTimes = times;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so DetectView's single-colour bars are not drawn; the grid
		// comes from drawGrid instead.
		List<String> days = drawGrid(canvas, new ArrayList<String>(mRecordTimes.keySet()));
		for (int i = 0; i < days.size(); i++) {
			for (RecordTime time : mRecordTimes.get(days.get(i))) {
				drawBar(canvas, i, days.size(), time.normalTime, COLOR_NORMAL, 0, 3);
				drawBar(canvas, i, days.size(), time.motionTime, COLOR_MOTION, 1, 3);
				drawBar(canvas, i, days.size(), time.alarmTime, COLOR_ALARM, 2, 3);
			}
		}
	}
}
