/*
 * Tests InjectManager.inject, which sets fields marked InjectView to the views found by id under a
 * root view and wires methods marked InjectClickListener to clicks on every listed id. The fields
 * and the method are private, so injection has to reach non-public members.
 */
package com.mm.common.inject;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectManagerTest {

	static class Target {
		/**
		 * tag = 0 makes the injected view carry Integer 0 as its tag; the button, given no tag,
		 * keeps null.
		 */
		@InjectView(value = 11, tag = 0)
		private TextView mText;
		@InjectView(12)
		private Button mButton;
		/**
		 * No view with id 99 exists under the root, so this field must stay null with no
		 * exception.
		 */
		@InjectView(99)
		private View mMissing;

		int clicks;
		View clicked;

		/**
		 * Clicks on both 12 and 11 reach this method, which receives the clicked view.
		 */
		@InjectClickListener(value = 12, id2 = 11)
		private void onButtonClick(View view) {
			clicks++;
			clicked = view;
		}
	}

	private LinearLayout buildRoot() {
		Application app = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(app);
		TextView text = new TextView(app);
		text.setId(11);
		root.addView(text);
		Button button = new Button(app);
		button.setId(12);
		root.addView(button);
		return root;
	}

	@Test
	public void viewsAreInjectedAndMissingOnesSkipped() {
		LinearLayout root = buildRoot();
		Target target = new Target();
		InjectManager.inject(target, root);
		assertSame(root.findViewById(11), target.mText);
		assertSame(root.findViewById(12), target.mButton);
		assertNull(target.mMissing);
		assertEquals(Integer.valueOf(0), target.mText.getTag());
		assertNull(target.mButton.getTag());
	}

	@Test
	public void clicksOnEachIdCallTheMethod() {
		LinearLayout root = buildRoot();
		Target target = new Target();
		InjectManager.inject(target, root);
		root.findViewById(12).performClick();
		assertSame(root.findViewById(12), target.clicked);
		root.findViewById(11).performClick();
		assertEquals(2, target.clicks);
		assertSame(root.findViewById(11), target.clicked);
	}

	@Test
	public void nullRootIsIgnored() {
		Target target = new Target();
		// A null root leaves every field unset and throws nothing.
		InjectManager.inject(target, null);
		assertNull(target.mText);
	}
}
