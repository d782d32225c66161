/*
 * Control bar for picture playback that maps a span of time onto a seek bar counted in seconds.
 * setTimeSlices fixes the span and its labels, and setTime and setTimeProgress move the thumb
 * during playback. User drags are reported through ControlListener, and isDragging tells callers
 * when not to move the thumb. Button clicks report the button's index, which is stored as the
 * view's tag.
 */
package com.mm.android.direct.gdmsspad.localFile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Control bar of picture playback: buttons (0 snapshot, 2 play/pause, 5 close) and a seek bar
 * over the time span set by setTimeSlices. Progress is in seconds from the span's begin.
 */
public class PlayBackControlBar extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/** Button index -> view id; the index is what onButtonClick reports. */
	private static final int[][] BUTTONS = { { 0, R.id.snapshot_btn }, { 2, R.id.play_btn }, { 5, R.id.close_btn } };

	private SeekBar mSeekBar;
	private TextView mBeginText;
	private TextView mEndText;
	private TextView mTimeText;
	private ArrayList<Pair<Calendar, Calendar>> mTimeSlices;
	private ControlListener mListener;
	private boolean mIsDragging = false;

	public PlayBackControlBar(Context context) {
		this(context, null);
	}

	public PlayBackControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.localfile_ctrlbar, this, true);
		for (int[] button : BUTTONS) {
			View v = findViewById(button[1]);
			// The tag carries the index, so onClick can report it without a switch on ids.
			v.setTag(button[0]);
			v.setOnClickListener(this);
		}
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mBeginText = (TextView) findViewById(R.id.begin_time);
		mEndText = (TextView) findViewById(R.id.end_time);
		mTimeText = (TextView) findViewById(R.id.time);
		// Runs last because it writes to the seek bar and the texts found above.
		clear();
	}

	public void setControlListener(ControlListener listener) {
		mListener = listener;
	}

	/** The span runs from the first pair's begin to the last pair's end. */
	public void setTimeSlices(ArrayList<Pair<Calendar, Calendar>> slices) {
		mTimeSlices = slices;
		Calendar begin = getBeginTime();
		Calendar end = getEndTime();
		if (begin == null || end == null) {
			clear();
			return;
		}
		// Max is the span in seconds: 10:00:00 to 10:05:30 gives 330, and an end before the begin
		// gives 0.
		mSeekBar.setMax((int) Math.max(0, (end.getTimeInMillis() - begin.getTimeInMillis()) / 1000));
		mBeginText.setText(format(begin));
		mEndText.setText(format(end));
	}

	public Calendar getBeginTime() {
		if (mTimeSlices == null || mTimeSlices.isEmpty()) {
			return null;
		}
		// Returns a clone, so callers such as getTime can move it without changing the slices.
		return (Calendar) mTimeSlices.get(0).first.clone();
	}

	private Calendar getEndTime() {
		if (mTimeSlices == null || mTimeSlices.isEmpty()) {
			return null;
		}
		return (Calendar) mTimeSlices.get(mTimeSlices.size() - 1).second.clone();
	}

	/** Time at the given progress (seconds from the begin). */
	public Calendar getTime(float progress) {
		Calendar time = getBeginTime();
		if (time == null) {
			// With no span, the current time is returned.
			return Calendar.getInstance();
		}
		// Fractions of a second are dropped: 12.9 adds 12 seconds.
		time.add(Calendar.SECOND, (int) progress);
		return time;
	}

	/** Moves the bar to the given time. */
	public void setTime(Calendar time) {
		Calendar begin = getBeginTime();
		if (begin == null) {
			return;
		}
		// E.g. 10:01:00 on a span starting at 10:00:00 gives progress 60.
		setTimeProgress((time.getTimeInMillis() - begin.getTimeInMillis()) / 1000f);
	}

	public void setTimeProgress(float progress) {
		mSeekBar.setProgress((int) progress);
		mTimeText.setText(format(getTime(progress)));
	}

	public boolean isDragging() {
		return mIsDragging;
	}

	public void setBtnBackground(int index, int resId) {
		for (int[] button : BUTTONS) {
			if (button[0] == index) {
				findViewById(button[1]).setBackgroundResource(resId);
			}
		}
	}

	/** Takes over the span and progress of another bar (orientation change). */
	public void syncState(PlayBackControlBar other) {
		// The slice list itself is shared with the other bar, not copied.
		if (other.mTimeSlices == null) {
			clear();
			return;
		}
		setTimeSlices(other.mTimeSlices);
		// Progress is restored after the span, since setTimeSlices sets the max that bounds it.
		setTimeProgress(other.mSeekBar.getProgress());
	}

	public void clear() {
		mTimeSlices = null;
		mSeekBar.setMax(0);
		mSeekBar.setProgress(0);
		mBeginText.setText("00:00:00");
		mEndText.setText("00:00:00");
		mTimeText.setText("");
	}

	private String format(Calendar time) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(time.getTime());
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onButtonClick((Integer) v.getTag());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags update the time text here; setTimeProgress writes it itself for playback
		// updates.
		if (fromUser && mTimeSlices != null) {
			mTimeText.setText(format(getTime(progress)));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mIsDragging = true;
		if (mListener != null) {
			mListener.onStartSeek();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mIsDragging = false;
		// Stop is reported only when a span is set; the dragging flag is reset either way.
		if (mListener != null && mTimeSlices != null) {
			mListener.onSeekBarStop(seekBar.getProgress());
		}
	}

	public interface ControlListener {
		/** 0 snapshot, 2 play/pause, 5 close. */
		void onButtonClick(int id);

		void onSeekBarStop(float progress);

		void onStartSeek();
	}
}
