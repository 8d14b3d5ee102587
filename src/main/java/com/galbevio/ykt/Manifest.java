package com.galbevio.ykt;

/**
 * Permissions defined in AndroidManifest.xml.
 *
 */
public final class Manifest {
	/**
	 * Permissions.
	 */
	public static final class permission {
		/**
		 * This value must equal the permission name declared in AndroidManifest.xml, or name-based
		 * checks will not match.
		 */
		public static final String JPUSH_MESSAGE = "com.galbevio.ykt.permission.JPUSH_MESSAGE";
	}
}
