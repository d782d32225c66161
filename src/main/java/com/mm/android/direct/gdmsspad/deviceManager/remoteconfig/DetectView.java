/*
 * Draws a week timetable: drawGrid lays out hour marks every 4 h and one row per map key, in the
 * map's iteration order, and drawBar paints each period as a bar whose x span is its start and end
 * as a share of 86400 seconds. Both methods derive the same geometry from the view size, the label
 * column and the axis band, so a subclass such as RecordScheduleView can reuse them with its own
 * data and split each row into sub-rows.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.SetTime;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.Time;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Week chart of the detect periods: one row per day (the map key is its label, in map order),
 * 0 to 24 h from left to right, a bar for each period.
 */
public class DetectView extends View {

	/**
	 * Left column for the day labels and top band for the hour numbers, in dp; both are multiplied
	 * by mDensity to get pixels.
	 */
	protected static final int LABEL_WIDTH_DP = 48;
	protected static final int AXIS_HEIGHT_DP = 20;

	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float mDensity;
	private Map<String, List<SetTime>> mTimes = new LinkedHashMap<String, List<SetTime>>();

	public DetectView(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public DetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setTimes(LinkedHashMap<String, List<SetTime>> times) {
		// The map is kept by reference, so later changes to it show on the next redraw; invalidate
		// schedules onDraw to repaint.
		mTimes = times;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<String> days = drawGrid(canvas, new ArrayList<String>(mTimes.keySet()));
		for (int i = 0; i < days.size(); i++) {
			for (SetTime time : mTimes.get(days.get(i))) {
				drawBar(canvas, i, days.size(), time, Color.rgb(0x2F, 0x8F, 0xE6), 0, 1);
			}
		}
	}

	/**
	 * Draws the day labels, row lines and hour marks; returns the days in row order.
	 */
	protected List<String> drawGrid(Canvas canvas, List<String> days) {
		float left = LABEL_WIDTH_DP * mDensity;
		float top = AXIS_HEIGHT_DP * mDensity;
		float width = getWidth() - left;
		// An empty map still counts as one row, so the float division never gives an infinite row
		// height.
		int rows = Math.max(days.size(), 1);
		float rowHeight = (getHeight() - top) / rows;
		mPaint.setTextSize(12 * mDensity);
		mPaint.setColor(Color.rgb(0xA0, 0xA6, 0xAE));
		for (int h = 0; h <= 24; h += 4) {
			float x = left + width * h / 24;
			// The last label (24) would start at the right edge, so x is capped 16 dp short of it
			// to keep the text on screen.
			canvas.drawText(String.valueOf(h), Math.min(x, getWidth() - 16 * mDensity), top - 6 * mDensity, mPaint);
			canvas.drawLine(x, top, x, getHeight(), mPaint);
		}
		for (int i = 0; i < days.size(); i++) {
			float y = top + rowHeight * i;
			canvas.drawText(days.get(i), 4 * mDensity, y + rowHeight / 2 + 4 * mDensity, mPaint);
			canvas.drawLine(left, y, getWidth(), y, mPaint);
		}
		return days;
	}

	/**
	 * Draws one period in row 'row', in the sub-row 'sub' of 'subs' (for several kinds per day).
	 */
	protected void drawBar(Canvas canvas, int row, int rows, SetTime time, int color, int sub, int subs) {
		if (time == null || time.startTime == null || time.endTime == null) {
			return;
		}
		float left = LABEL_WIDTH_DP * mDensity;
		float top = AXIS_HEIGHT_DP * mDensity;
		float width = getWidth() - left;
		float rowHeight = (getHeight() - top) / Math.max(rows, 1);
		// 8 dp of padding is split as 4 dp above and 4 dp below; e.g. a 60 px row at density 2
		// with 3 subs gives (60 - 16) / 3 ≈ 14.7 px per bar.
		float subHeight = (rowHeight - 8 * mDensity) / subs;
		float y = top + rowHeight * row + 4 * mDensity + subHeight * sub;
		// E.g. 06:00 is 21600 s, a quarter of the day, so with a width of 480 px the bar starts
		// 120 px right of the label column.
		float x1 = left + width * seconds(time.startTime) / 86400f;
		float x2 = left + width * seconds(time.endTime) / 86400f;
		mPaint.setColor(color);
		// The bar is at least 1 px wide, so a zero-length period, or one whose end is not after
		// its start, still shows as a thin mark at its start.
		canvas.drawRect(x1, y, Math.max(x2, x1 + 1), y + subHeight, mPaint);
	}

	private static int seconds(Time time) {
		return time.hour * 3600 + time.minute * 60 + time.second;
	}
}
