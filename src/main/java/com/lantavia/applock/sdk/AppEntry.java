/*
 * Holds one launchable application's package, launcher component, lock flag and label. Ordering
 * compares labels ignoring case, while equality and hash code use only the package name. Two
 * entries can therefore be equal yet compare as different, and both comparisons need non-null
 * fields.
 */
package com.lantavia.applock.sdk;

/**
 * Application details.
 * Comparable for sorting and equals for package name.
 */
public final class AppEntry implements Comparable {
	/** Application package. */
	public String packageName;
	
	/** Flattened launcher component name. */
	public String component;
	
	/** Lock state. */
	public boolean locked;
	
	/** Application visual name. */
	public String label;

	/**
	 * Default comparison is done using the visual names.
	 */
	@Override
	public final int compareTo(Object another) {
		return compareLabels((AppEntry) another);
	}

	/**
	 * Comparing application lists is done by visual name.
	 */
	public final int compareLabels(AppEntry another) {
		return label.compareToIgnoreCase(another.label);
	}

	/**
	 * Equality is verified using the package name.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o instanceof AppEntry) {
			return ((AppEntry) o).packageName.equals(packageName);
		} else {
			return false;
		}
	}

	/**
	 * Hash code is given by package name hash.
	 */
	@Override
	public final int hashCode() {
		return packageName.hashCode();
	}

}
