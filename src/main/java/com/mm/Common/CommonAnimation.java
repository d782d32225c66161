package com.mm.Common;

import android.view.View;
import android.view.animation.Animation;

/**
 * Slides the page views of the window grid. The views are moved by their X and Y (translation),
 * the same values WindowMoveHelper sets while dragging, so a slide starts where the finger left
 * the view.
 */
public class CommonAnimation {
	private static final long MOVE_TIME = 200;

	/**
	 * Slides the view to (x, y). With bReset the view jumps back to 0,0 once it arrives: the
	 * page that slid out is then refilled as the new page.
	 */
	public void moveWindow(final View view, float x, float y, final boolean bReset) {
		if (view == null) return;
		view.animate().cancel();
		view.animate().x(x).y(y).setDuration(MOVE_TIME).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (bReset) {
					view.setX(0);
					view.setY(0);
				}
			}
		}).start();
	}

	/**
	 * Slides the view to (x, y) in ms milliseconds, then calls listener.onAnimationEnd (with a
	 * null Animation: the slide is a property animation).
	 */
	public void moveWindowWithListener(View view, float x, float y, final Animation.AnimationListener listener, long ms) {
		if (view == null) return;
		view.animate().cancel();
		if (listener != null) {
			listener.onAnimationStart(null);
		}
		view.animate().x(x).y(y).setDuration(ms).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAnimationEnd(null);
				}
			}
		}).start();
	}
}
