// Stand-in for the QR scanner's result listener (com.google.zxing.client.android.IHandleDecodeListener).
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IHandleDecodeListener {
	/** A code was read from the frame barcode; called on the main thread. */
	void handleDecode(com.google.zxing.Result result, Bitmap barcode, float scaleFactor);
}
