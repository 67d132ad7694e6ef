/*
 * Exposes one constant, the package-scoped C2D_MESSAGE permission name string.
 */
package com.lansavan.cuteness;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.lansavan.cuteness.permission.C2D_MESSAGE";
	}
}
