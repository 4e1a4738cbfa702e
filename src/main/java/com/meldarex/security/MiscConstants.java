/*
 * The field is neither final nor private, so code in the package can reassign or change the array
 * at run time.
 */
package com.meldarex.security;

final class MiscConstants {
	/**
	 * The partner id list the licence request carries: values[0] is sent as partner_id, and a
	 * licence counts as compatible when its product id is in the list. The real ids are unknown.
	 */
	static int[] values = { 0 };

	private MiscConstants() {
	}
}
