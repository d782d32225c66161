package com.mm.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager with a page transition. Standard slides the pages; Stack keeps the leaving page in
 * place while the next one slides over it. With fade enabled the leaving page fades out.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Stack
	}

	private boolean mFadeEnabled = false;
	private TransitionEffect mEffect = TransitionEffect.Standard;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				transform(page, position);
			}
		});
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	private void transform(View page, float position) {
		// position: 0 = shown, -1 = one page to the left, 1 = one page to the right.
		if (position <= -1 || position >= 1) {
			page.setTranslationX(0);
			page.setAlpha(1);
			return;
		}
		boolean leaving = position < 0;
		if (mEffect == TransitionEffect.Stack && leaving) {
			page.setTranslationX(-position * page.getWidth());
		} else {
			page.setTranslationX(0);
		}
		page.setAlpha(mFadeEnabled && leaving ? 1 + position : 1);
	}
}
