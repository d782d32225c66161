/*
 * Shows and hides views with animation, and includes two small helpers for visibility and empty
 * text. Hiding shrinks the layout height to zero while fading out, then restores the height and
 * alpha and marks the view GONE, so a later show can measure its full height again. Showing
 * measures the view, makes it visible at the start, then grows the height from zero while fading
 * in. The animateTo methods do nothing when the view is already in the target state.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ViewUtils {
	/**
	 * Touches visibility only when it would change, and ignores a null view.
	 */
	public static void setGone(View view, boolean f) {
		if (view != null) {

			int visible = view.getVisibility();
			if (f && visible != View.GONE) {
				view.setVisibility(View.GONE);
			} else if (!f && visible != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public static boolean isEditTextEmpty(EditText editText) {
		// Text made only of spaces counts as empty.
		return editText.getText().toString().trim().length() <= 0;
	}

	public static void animateToHide(final View view) {

		if (view.getVisibility() == View.VISIBLE) {
			AnimatorSet set = new AnimatorSet();
			// Height collapse and fade run together, and setDuration on the set gives both 200 ms.
			set.playTogether(getHideAnimator(view), ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F));
			set.setDuration(200).start();
		}
	}

	public static void animateToShow(final View view) {

		if (view.getVisibility() != View.VISIBLE) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(getShowAnimator(view), ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F));
			set.setDuration(200).start();
		}
	}

	public static Animator getHideAnimator(final View view) {
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The current height is kept so the end listener can restore it after the view becomes
		// GONE.
		final int originalHeight = view.getHeight();
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0);
		AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				ViewHelper.setAlpha(view, 1.0F);
				ViewHelper.setTranslationX(view, 0.0F);
				// The height and alpha are put back before the view is hidden, so the next show
				// starts from the view's real size.
				lp.height = originalHeight;
				view.setLayoutParams(lp);
				ViewUtils.setGone(view, true);
			}
		};
		ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
				view.setLayoutParams(lp);
			}
		};
		// An already hidden view gets a 1 ms run, which in effect just applies the end state.
		if (view.getVisibility() == View.VISIBLE) {
			animator.setDuration(200);
		} else {
			animator.setDuration(1);
		}
		animator.addListener(animatorListener);
		animator.addUpdateListener(updateListener);
		return animator;
	}

	public static Animator getShowAnimator(final View view) {

		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Measuring gives the target height, since a hidden view may not have been laid out.
		view.measure(10000, 10000);
		final int originalHeight = view.getMeasuredHeight();
		ValueAnimator animator = ValueAnimator.ofInt(0, originalHeight);
		AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				ViewHelper.setAlpha(view, 1.0F);
				ViewHelper.setTranslationX(view, 0.0F);
				lp.height = originalHeight;
				view.setLayoutParams(lp);
				ViewUtils.setGone(view, false);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// The view is made visible at the start so that the growing height can be seen.
				ViewUtils.setGone(view, false);
			}
		};
		ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
				view.setLayoutParams(lp);
			}
		};
		// A view that is already visible gets a 1 ms run, so it snaps to its measured height.
		if (view.getVisibility() != View.VISIBLE) {
			animator.setDuration(200);
		} else {
			animator.setDuration(1);
		}

		animator.addListener(animatorListener);
		animator.addUpdateListener(updateListener);

		return animator;
	}

}
