// Stand-in for the Lua app host's PermissionState.
package com.ansca.corona.permissions;

public enum PermissionState {
	MISSING, DENIED, GRANTED
}
