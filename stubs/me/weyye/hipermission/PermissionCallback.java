// Stand-in for the permission library's callback (me.weyye.hipermission.PermissionCallback).
package me.weyye.hipermission;

public interface PermissionCallback {
	/** The request ended without every permission granted. */
	void onClose();

	/** Every asked permission is granted. */
	void onFinish();

	void onDeny(String permission, int position);

	void onGuarantee(String permission, int position);
}
