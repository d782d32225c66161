// Stand-in for the permission library (me.weyye.hipermission.HiPermission): checks permissions with
// Android and asks Android for the missing ones (through a headless fragment of the activity, which
// gets the answer), then reports each answer. Callbacks come on the main thread.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
	private static final String FRAGMENT_TAG = "me.weyye.hipermission.request";

	private final Context mContext;
	private List<PermissionItem> mItems = new ArrayList<PermissionItem>();

	private HiPermission(Context context) {
		mContext = context;
	}

	public static HiPermission create(Context context) {
		return new HiPermission(context);
	}

	public HiPermission permissions(List<PermissionItem> items) {
		mItems = items;
		return this;
	}

	/** onGuarantee/onDeny for each asked permission (position in the list), then onFinish if all are granted, else onClose. */
	public void checkMutiPermission(final PermissionCallback callback) {
		final List<String> all = new ArrayList<String>();
		for (PermissionItem item : mItems) {
			all.add(item.Permission);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				request(all, new Answer() {
					@Override
					public void onAnswer(List<String> granted) {
						for (int i = 0; i < all.size(); i++) {
							if (granted.contains(all.get(i))) {
								callback.onGuarantee(all.get(i), i);
							} else {
								callback.onDeny(all.get(i), i);
							}
						}
						if (granted.size() == all.size()) {
							callback.onFinish();
						} else {
							callback.onClose();
						}
					}
				});
			}
		});
	}

	/** onGuarantee(permission, 0) if granted, else onDeny(permission, 0). */
	public void checkSinglePermission(final String permission, final PermissionCallback callback) {
		final List<String> one = new ArrayList<String>();
		one.add(permission);
		onMain(new Runnable() {
			@Override
			public void run() {
				request(one, new Answer() {
					@Override
					public void onAnswer(List<String> granted) {
						if (granted.contains(permission)) {
							callback.onGuarantee(permission, 0);
						} else {
							callback.onDeny(permission, 0);
						}
					}
				});
			}
		});
	}

	interface Answer {
		void onAnswer(List<String> granted);
	}

	/** Main thread: answers at once when nothing is missing, else after Android's answer. */
	private void request(List<String> permissions, final Answer answer) {
		final List<String> granted = new ArrayList<String>();
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				missing.add(permission);
			}
		}
		if (missing.isEmpty() || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			answer.onAnswer(granted);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.mPermissions = missing.toArray(new String[missing.size()]);
		fragment.mAnswer = new Answer() {
			@Override
			public void onAnswer(List<String> newlyGranted) {
				granted.addAll(newlyGranted);
				answer.onAnswer(granted);
			}
		};
		((Activity) mContext).getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	private static void onMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	/** Asks Android for the permissions once it is added, hands on the answer and removes itself. */
	public static class RequestFragment extends Fragment {
		String[] mPermissions;
		Answer mAnswer;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (mPermissions == null) {
				// made again by the system after the activity was recreated: nobody waits for it
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(mPermissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			List<String> granted = new ArrayList<String>();
			for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(permissions[i]);
				}
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (mAnswer != null) {
				mAnswer.onAnswer(granted);
			}
		}
	}
}
