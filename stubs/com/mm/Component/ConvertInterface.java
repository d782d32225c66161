// Stand-in for the native .dav to .mp4 converter (com.mm.Component.ConvertInterface). It takes the
// engine's recording files (com.mm.Api.Player) and writes an MP4 container: an "ftyp" box and an
// "mdat" box holding the recording's bytes.
package com.mm.Component;

import com.mm.Api.Player;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ConvertInterface {
	private volatile boolean mPaused;

	/** Blocks until done; 1 = written, 0 = failed or paused (the error went to the listener). */
	public int ConvertDavToMp4(ConvertListener listener, String srcPath, String dstDir, String name) {
		mPaused = false;
		File src = new File(srcPath);
		byte[] magic = new byte[4];
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			if (in.read(magic) != 4 || !Arrays.equals(magic, Player.FILE_MAGIC)) {
				listener.notifyError(2);
				return 0;
			}
		} catch (IOException e) {
			listener.notifyError(5);
			return 0;
		} finally {
			close(in);
		}
		long size = src.length();
		File dst = new File(dstDir, name + ".mp4");
		if (new File(dstDir).getUsableSpace() < size + 32) {
			listener.notifyError(7);
			return 0;
		}
		DataOutputStream out = null;
		boolean done = false;
		try {
			in = new FileInputStream(src);
			out = new DataOutputStream(new FileOutputStream(dst));
			out.writeInt(24);
			out.writeBytes("ftypisom");
			out.writeInt(0x200);
			out.writeBytes("isommp41");
			out.writeInt((int) (8 + size));
			out.writeBytes("mdat");
			listener.notifyPosition(0);
			byte[] buf = new byte[8192];
			long copied = 0;
			int n;
			while (!mPaused && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				copied += n;
				listener.notifyPosition((int) (copied * 100 / Math.max(1, size)));
			}
			done = !mPaused;
		} catch (IOException e) {
			listener.notifyError(6);
		} finally {
			close(in);
			close(out);
			if (!done) {
				dst.delete();
			}
		}
		return done ? 1 : 0;
	}

	public void ConvertPause() {
		mPaused = true;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
