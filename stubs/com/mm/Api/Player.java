// Stand-in for the player engine's playing side (native stream player and decoder under com.mm.Api).
// With no decoder here, a player keeps the stream's clock and writes real picture and recording files.
//
// Engine API for the window grid (com.mm.uc.PlayWindow), one Player per window slot:
//   Player p = new Player(camera, listener);
//   int open()             blocking, call it off the UI thread. Device camera: logs in through the
//                          device SDK (released again by close()), the channel must exist; a
//                          DirectPBCamera also needs records in [beginTime, endTime] of its type.
//                          FileCamera: the file must be a recording (layout below); calls
//                          onFileTime first. 1 = open, else an SDK error code (0 = bad file).
//   void play()            starts ticking: about once a second onPlayerTime(time) with the stream
//                          time (live: now; playback/file: advances by the speed, skips gaps
//                          between records); at the end onPlayFinished once and ticking stops.
//   void pause()           stops ticking; play() goes on from the same time.
//   int seek(long seconds) playback/file: 1 if inside the range, else 0; live: 0.
//   void setSpeed(float) / float getSpeed()          playback/file stream seconds per tick.
//   void playNextFrame()   pauses and steps one frame (1/25 s), then onPlayerTime.
//   long getCurTime() / long getPlayHandle()         epoch seconds / non-zero once open.
//   int snapShot(String path)                        writes a PNG picture of the stream, 1 = ok, 0 = failed.
//   int startRecord(String path, long spaceLeft)     1 = recording, 0 = failed. stopRecord() ends it with
//                          onRecordStop(0); a file over spaceLeft or a write error ends it with onRecordStop(1).
//   boolean isRecording()
//   void close()           stops ticking, ends a recording without an event, releases the login.
// Listener calls come on the engine's timer thread (open() calls onFileTime on the caller's thread).
//
// Recording file (.dav here): "SDAV", begin (long, epoch s), end (long), colour (int RGB), then one
// long per recorded frame (the stream time, once a tick); numbers big-endian.
package com.mm.Api;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Player {
	public interface Listener {
		void onFileTime(Player player, Time begin, Time end);

		void onPlayerTime(Player player, Time time);

		void onPlayFinished(Player player);

		void onRecordStop(Player player, int error);
	}

	public static final byte[] FILE_MAGIC = { 'S', 'D', 'A', 'V' };
	public static final int FILE_HEADER_SIZE = 24;

	private static final int PICTURE_WIDTH = 352;
	private static final int PICTURE_HEIGHT = 288;
	private static final double FRAME = 1.0 / 25;
	private static final Timer TIMER = new Timer("player-engine", true);
	private static final AtomicLong HANDLES = new AtomicLong(0x1000);

	private final Camera mCamera;
	private final Listener mListener;
	private long mPlayHandle;
	private String mLoginDeviceId;
	private long mBegin;
	private long mEnd;
	private final List<long[]> mRecords = new ArrayList<long[]>();
	private double mCurTime;
	private float mSpeed = 1;
	private boolean mFinished;
	private int mColor;
	private TimerTask mTask;
	private RandomAccessFile mRecordFile;
	private long mRecordSpace;

	public Player(Camera camera, Listener listener) {
		mCamera = camera;
		mListener = listener;
	}

	public int open() {
		int ret = mCamera instanceof FileCamera ? openFile(((FileCamera) mCamera).filePath) : openDevice((DirectBaseCamera) mCamera);
		if (ret == 1) {
			synchronized (this) {
				mPlayHandle = HANDLES.incrementAndGet();
			}
		}
		return ret;
	}

	private int openDevice(DirectBaseCamera camera) {
		LoginParam param = camera.loginParam;
		DeviceLoginInfo info = new DeviceLoginInfo();
		info.deviceID = param.deviceID;
		info.user = param.user;
		info.passWord = param.passWord;
		info.port = param.port;
		info.LoginDeviceType = param.loginType;
		info.deviceSequence = param.deviceSequence;
		info.domain = param.domain;
		info.p2pServer = param.p2pServer;
		LoginHandle handle = INameSolution.instance().GetDeviceHandle(info, new char[256]);
		if (handle == null || handle.handle == 0) {
			return handle == null || handle.errorCode == 0 ? INetSDK.GetLastError() : handle.errorCode;
		}
		synchronized (this) {
			mLoginDeviceId = param.deviceID;
		}
		int ret = 1;
		if (camera.channel < 0 || camera.channel >= handle.channelNumber) {
			ret = StandInDevice.ERR_PARAM;
		} else if (camera instanceof DirectPBCamera) {
			ret = queryRecords(handle.handle, (DirectPBCamera) camera);
		}
		if (ret != 1) {
			release();
			return ret;
		}
		synchronized (this) {
			mColor = 0x404040 | ((param.deviceID + ":" + camera.channel).hashCode() & 0x7f7f7f);
			if (camera instanceof DirectPBCamera) {
				mBegin = ((DirectPBCamera) camera).beginTime;
				mEnd = ((DirectPBCamera) camera).endTime;
				mCurTime = Math.max(mBegin, mRecords.get(0)[0]);
			} else {
				mCurTime = System.currentTimeMillis() / 1000;
			}
		}
		return 1;
	}

	private int queryRecords(long loginHandle, DirectPBCamera camera) {
		NET_RECORDFILE_INFO[] infos = new NET_RECORDFILE_INFO[100];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = new NET_RECORDFILE_INFO();
		}
		Integer count = new Integer(0);
		if (!INetSDK.QueryRecordFile(loginHandle, camera.channel, 0, toNetTime(camera.beginTime), toNetTime(camera.endTime), "",
				infos, count, 5000, false)) {
			return INetSDK.GetLastError();
		}
		List<long[]> records = new ArrayList<long[]>();
		for (int i = 0; i < count.intValue(); i++) {
			if (camera.recordType == 0 || infos[i].nRecordFileType == camera.recordType - 1) {
				long start = Math.max(toSeconds(infos[i].starttime), camera.beginTime);
				long end = Math.min(toSeconds(infos[i].endtime), camera.endTime);
				if (start < end) {
					records.add(new long[] { start, end });
				}
			}
		}
		if (records.isEmpty()) {
			return StandInDevice.ERR_NO_RECORD;
		}
		Collections.sort(records, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		synchronized (this) {
			mRecords.clear();
			mRecords.addAll(records);
		}
		return 1;
	}

	private int openFile(String path) {
		long begin;
		long end;
		int color;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(path));
			byte[] magic = new byte[4];
			in.readFully(magic);
			if (!java.util.Arrays.equals(magic, FILE_MAGIC)) {
				return 0;
			}
			begin = in.readLong();
			end = in.readLong();
			color = in.readInt();
		} catch (IOException e) {
			return 0;
		} finally {
			closeQuietly(in);
		}
		synchronized (this) {
			mBegin = begin;
			mEnd = Math.max(begin, end);
			mCurTime = begin;
			mColor = color;
		}
		mListener.onFileTime(this, new Time(begin), new Time(end));
		return 1;
	}

	public synchronized void play() {
		if (mPlayHandle == 0 || mTask != null) {
			return;
		}
		mTask = new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		};
		TIMER.scheduleAtFixedRate(mTask, 1000, 1000);
	}

	public synchronized void pause() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	private void tick() {
		boolean finished = false;
		int recordError = -1;
		long now;
		synchronized (this) {
			if (mTask == null) {
				return;
			}
			if (isLive()) {
				mCurTime = System.currentTimeMillis() / 1000;
			} else {
				mCurTime = skipGap(mCurTime + mSpeed);
				if (mCurTime >= mEnd) {
					mCurTime = mEnd;
					finished = !mFinished;
					mFinished = true;
					pause();
				}
			}
			now = (long) mCurTime;
			if (mRecordFile != null && !writeFrame(now)) {
				recordError = 1;
			}
		}
		if (recordError != -1) {
			mListener.onRecordStop(this, recordError);
		}
		mListener.onPlayerTime(this, new Time(now));
		if (finished) {
			mListener.onPlayFinished(this);
		}
	}

	private boolean isLive() {
		return mCamera instanceof DirectBaseCamera && !(mCamera instanceof DirectPBCamera);
	}

	/** Playback: a time between records moves to the next record's start, past the last one to the end. */
	private double skipGap(double time) {
		if (mRecords.isEmpty()) {
			return time;
		}
		for (long[] record : mRecords) {
			if (time < record[1]) {
				return Math.max(time, record[0]);
			}
		}
		return mEnd;
	}

	public synchronized int seek(long seconds) {
		if (mPlayHandle == 0 || isLive() || seconds < mBegin || seconds > mEnd) {
			return 0;
		}
		mCurTime = skipGap(seconds);
		mFinished = false;
		return 1;
	}

	public synchronized void setSpeed(float speed) {
		mSpeed = speed;
	}

	public synchronized float getSpeed() {
		return mSpeed;
	}

	public void playNextFrame() {
		long now;
		synchronized (this) {
			if (mPlayHandle == 0 || isLive()) {
				return;
			}
			pause();
			mCurTime = Math.min(skipGap(mCurTime + FRAME), mEnd);
			now = (long) mCurTime;
		}
		mListener.onPlayerTime(this, new Time(now));
	}

	public synchronized long getCurTime() {
		return (long) mCurTime;
	}

	public synchronized long getPlayHandle() {
		return mPlayHandle;
	}

	public int snapShot(String path) {
		int color;
		synchronized (this) {
			if (mPlayHandle == 0) {
				return 0;
			}
			color = mColor;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(solidPng(PICTURE_WIDTH, PICTURE_HEIGHT, color));
			return 1;
		} catch (IOException e) {
			return 0;
		} finally {
			closeQuietly(out);
		}
	}

	public synchronized int startRecord(String path, long spaceLeft) {
		if (mPlayHandle == 0 || mRecordFile != null || spaceLeft < FILE_HEADER_SIZE) {
			return 0;
		}
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			mRecordFile = new RandomAccessFile(file, "rw");
			mRecordFile.setLength(0);
			mRecordFile.write(FILE_MAGIC);
			mRecordFile.writeLong((long) mCurTime);
			mRecordFile.writeLong((long) mCurTime);
			mRecordFile.writeInt(mColor);
			mRecordSpace = spaceLeft;
			return 1;
		} catch (IOException e) {
			endRecord();
			return 0;
		}
	}

	/** One frame at the end, the end time in the header; false (and the recording ended) when it fails. */
	private boolean writeFrame(long time) {
		try {
			long length = mRecordFile.length();
			if (length + 8 > mRecordSpace) {
				endRecord();
				return false;
			}
			mRecordFile.seek(length);
			mRecordFile.writeLong(time);
			mRecordFile.seek(12);
			mRecordFile.writeLong(time);
			return true;
		} catch (IOException e) {
			endRecord();
			return false;
		}
	}

	public void stopRecord() {
		synchronized (this) {
			if (mRecordFile == null) {
				return;
			}
			endRecord();
		}
		mListener.onRecordStop(this, 0);
	}

	public synchronized boolean isRecording() {
		return mRecordFile != null;
	}

	private void endRecord() {
		closeQuietly(mRecordFile);
		mRecordFile = null;
	}

	public void close() {
		synchronized (this) {
			pause();
			endRecord();
			mPlayHandle = 0;
		}
		release();
	}

	private void release() {
		String deviceId;
		synchronized (this) {
			deviceId = mLoginDeviceId;
			mLoginDeviceId = null;
		}
		if (deviceId != null) {
			LoginManager.instance().release(deviceId);
		}
	}

	private static NET_TIME toNetTime(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		NET_TIME t = new NET_TIME();
		t.dwYear = c.get(Calendar.YEAR);
		t.dwMonth = c.get(Calendar.MONTH) + 1;
		t.dwDay = c.get(Calendar.DAY_OF_MONTH);
		t.dwHour = c.get(Calendar.HOUR_OF_DAY);
		t.dwMinute = c.get(Calendar.MINUTE);
		t.dwSecond = c.get(Calendar.SECOND);
		return t;
	}

	private static long toSeconds(NET_TIME t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
		return c.getTimeInMillis() / 1000;
	}

	/** A PNG file of one colour (8-bit RGB). */
	private static byte[] solidPng(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		for (int y = 0; y < height; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		pngChunk(out, "IHDR", header.toByteArray());
		pngChunk(out, "IDAT", raw.toByteArray());
		pngChunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void pngChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
