/*
 * Walks the target's class chain twice. The first pass gives each annotated field the view found
 * under root and records analytics ids by view id. The second pass binds annotated methods to
 * click listeners that look up those ids. Fields must therefore be processed first, or clicks
 * would not log the ids declared on fields.
 */
package com.mm.common.inject;

import android.view.View;

import com.mm.common.utility.FlurryUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills @InjectView fields and binds @InjectClickListener methods of target (and of its
 * superclasses) from the views under root. Ids not found under root (or a null root, e.g. an
 * activity before setContentView) are skipped and leave the field as it is.
 */
public class InjectManager {

	public static void inject(final Object target, View root) {
		if (target == null || root == null) {
			return;
		}
		// A view id with no flurryId is absent here, so get returns null for it and its clicks log
		// nothing.
		Map<Integer, String> flurryIds = new HashMap<Integer, String>();
		// getDeclaredFields covers only one class, so climbing to Object also reaches private
		// fields declared in base classes.
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view == null) {
					continue;
				}
				if (inject.tag() != -1) {
					view.setTag(Integer.valueOf(inject.tag()));
				}
				if (inject.flurryId().length() > 0) {
					flurryIds.put(inject.value(), inject.flurryId());
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (final Method method : cls.getDeclaredMethods()) {
				InjectClickListener inject = method.getAnnotation(InjectClickListener.class);
				if (inject == null) {
					continue;
				}
				method.setAccessible(true);
				// Unused slots keep their default of -1 and are skipped below.
				int[] ids = { inject.value(), inject.id2(), inject.id3(), inject.id4(), inject.id5(), inject.id6() };
				for (int id : ids) {
					View view = id == -1 ? null : root.findViewById(id);
					if (view != null) {
						// setOnClickListener replaces any earlier listener, so if two methods name
						// the same id, the last one bound wins.
						view.setOnClickListener(new ClickListener(target, method, flurryIds.get(id)));
					}
				}
			}
		}
	}

	private static class ClickListener implements View.OnClickListener {
		private final Object mTarget;
		private final Method mMethod;
		private final String mFlurryId;

		ClickListener(Object target, Method method, String flurryId) {
			mTarget = target;
			mMethod = method;
			mFlurryId = flurryId;
		}

		@Override
		public void onClick(View v) {
			// The event is logged before the handler runs, so it is recorded even when the handler
			// throws.
			if (mFlurryId != null) {
				FlurryUtility.logEvent(v.getContext(), mFlurryId);
			}
			try {
				mMethod.invoke(mTarget, v);
			} catch (java.lang.reflect.InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
