// Stand-in for the QR scanner view (com.google.zxing.client.android.ZxingView). There is no camera:
// while the view is resumed, decodeBitmap(frame) stands in for a camera frame (an image a user's run
// or a test hands over), read with zxing core; a read code goes to the listener's handleDecode.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ZxingView extends View {
	private Activity mActivity;
	private IHandleDecodeListener mListener;
	private CaptureActivityHandler mHandler;

	public ZxingView(Context context) {
		this(context, null);
	}

	public ZxingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZxingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(Color.BLACK);
	}

	public void init(Activity activity, IHandleDecodeListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/** Starts the preview: frames are decoded from now on. */
	public void onResume() {
		if (mHandler == null && mListener != null) {
			mHandler = new CaptureActivityHandler(mListener);
		}
	}

	public void onPause() {
		if (mHandler != null) {
			mHandler.quit();
			mHandler = null;
		}
	}

	public void onDestroy() {
		onPause();
		mActivity = null;
		mListener = null;
	}

	/** null while the preview is not running. */
	public CaptureActivityHandler getCaptureHandler() {
		return mHandler;
	}

	/**
	 * Takes the frame as the camera would (any thread): returns the code read from it, or null when
	 * the preview is not running, is waiting for restartPreviewAndDecode, or the frame holds no code.
	 */
	public Result decodeBitmap(Bitmap frame) {
		CaptureActivityHandler handler = mHandler;
		if (handler == null || !handler.isDecoding()) {
			return null;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (ReaderException e) {
			return null;
		}
		return handler.decoded(result, frame) ? result : null;
	}
}
