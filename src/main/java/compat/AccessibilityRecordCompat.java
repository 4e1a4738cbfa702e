/*
 * Gives one API for creating and filling accessibility records on every platform level. A static
 * initializer picks an implementation once from SDK_INT; each wrapper holds only an opaque record
 * object that every setter forwards to that shared implementation. Equality and hashing follow the
 * wrapped record.
 */
package compat;

/**
 * Compatibility class for {@link AccessibilityRecord}
 *
 */
public final class AccessibilityRecordCompat {

	//Static Variables
	private static AccessibilityRecordImpl impl;

	//Instance Variables
	private final Object record;

	// Static initializer used to set the implementation class for the SDk
	static {
		// Checked from the top down: SDK 16 gets the JellyBean implementation and SDK 13 the stub;
		// the 15 and 16 choices add nothing to the level 14 behaviour they inherit.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			impl = new AccessibilityRecordJellyBeanImpl();
		} else if (android.os.Build.VERSION.SDK_INT >= 15) {
			impl = new AccessibilityRecordIcsMr1Impl();
		} else if (android.os.Build.VERSION.SDK_INT >= 14) {
			impl = new AccessibilityRecordIcsImpl();
		} else {
			impl = new AccessibilityRecordStubImpl();
		}
	}

	private AccessibilityRecordCompat(Object record) {
		this.record = record;
	}

	/**
	 * {@link AccessibilityRecord#obtain()};
	 * @return wrapper around a newly obtained AccessibilityRecord instance
	 */
	public static AccessibilityRecordCompat obtain() {
		return new AccessibilityRecordCompat(impl.obtain());
	}

	/**
	 * {@link AccessibilityRecord#setScrollable(boolean)};
	 * @param scrollable scrollable value to set
	 */
	public final void setScrollable(boolean scrollable) {
		impl.setScrollable(this.record, scrollable);
	}

	/**
	 * {@link AccessibilityRecord#setItemCount(int)};
	 * @param itemCount itemCount value to set
	 */
	public final void setItemCount(int itemCount) {
		impl.setItemCount(this.record, itemCount);
	}

	/**
	 * {@link AccessibilityRecord#setFromIndex(int)};
	 * @param fromIndex fromIndex value to set
	 */
	public final void setFromIndex(int fromIndex) {
		impl.setFromIndex(this.record, fromIndex);
	}

	/**
	 * {@link AccessibilityRecord#setToIndex(int)};
	 * @param toIndex toIndex value to set
	 */
	public final void setToIndex(int toIndex) {
		impl.setToIndex(this.record, toIndex);
	}

	@Override
	public final int hashCode() {
		return record == null ? 0 : record.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		AccessibilityRecordCompat other = (AccessibilityRecordCompat) obj;

		// Equal when both records are null or the records are equal, matching hashCode's 0 for a
		// null record.
		if (record == null) {
			if (other.record != null) {
				return false;
			}
		} else {
			if (!record.equals(other.record)) {
				return false;
			}
		}

		return true;
	}

}
