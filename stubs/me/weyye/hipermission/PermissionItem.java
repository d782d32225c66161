// Stand-in for the permission library's item (me.weyye.hipermission.PermissionItem): a permission
// with the name and icon the library shows for it.
package me.weyye.hipermission;

public class PermissionItem {
	public String Permission;
	public String PermissionName;
	public int PermissionIconRes;

	public PermissionItem(String permission, String permissionName, int permissionIconRes) {
		Permission = permission;
		PermissionName = permissionName;
		PermissionIconRes = permissionIconRes;
	}
}
