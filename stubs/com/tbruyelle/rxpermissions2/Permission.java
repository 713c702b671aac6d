/*
 * Small replacement for the third-party RxPermissions library, written for this project: the
 * answer to a permission request.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
	/** The permission's name; for a combined answer the names joined by ", ". */
	public final String name;
	public final boolean granted;
	/** True if the request was denied but Android may still ask the user again. */
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}
}
