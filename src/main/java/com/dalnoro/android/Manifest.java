/*
 * Exposes one permission name string as a compile-time constant.
 */
package com.dalnoro.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.dalnoro.android.permission.C2D_MESSAGE";
	}
}
