// Stand-in for the Lua app host's PermissionsSettings: one request for a permission.
package com.ansca.corona.permissions;

public class PermissionsSettings {
	private final String permission;
	private boolean serviced;

	public PermissionsSettings(String permission) {
		this.permission = permission;
	}

	String getPermission() {
		return permission;
	}

	public void markAsServiced() {
		serviced = true;
	}
}
