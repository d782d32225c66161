// Stand-in for the QR scanner's capture handler (com.google.zxing.client.android.CaptureActivityHandler):
// while previewing it takes frames to decode; after a code is read it stops until
// restartPreviewAndDecode(), and hands the result to the listener on the main thread.
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

public class CaptureActivityHandler extends Handler {
	private static final int DECODE_SUCCEEDED = 1;

	private final IHandleDecodeListener mListener;
	private boolean mDecoding = true;

	CaptureActivityHandler(IHandleDecodeListener listener) {
		super(Looper.getMainLooper());
		mListener = listener;
	}

	public synchronized void restartPreviewAndDecode() {
		mDecoding = true;
	}

	synchronized boolean isDecoding() {
		return mDecoding;
	}

	/** Takes the result of a frame; false when a code was already read and decoding waits for a restart. */
	synchronized boolean decoded(Result result, Bitmap frame) {
		if (!mDecoding) {
			return false;
		}
		mDecoding = false;
		obtainMessage(DECODE_SUCCEEDED, new Object[] { result, frame }).sendToTarget();
		return true;
	}

	synchronized void quit() {
		mDecoding = false;
		removeMessages(DECODE_SUCCEEDED);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == DECODE_SUCCEEDED) {
			Object[] args = (Object[]) msg.obj;
			mListener.handleDecode((Result) args[0], (Bitmap) args[1], 1f);
		}
	}
}
