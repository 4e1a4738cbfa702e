/*
 * No-op accessibility record support for platforms that have no such records.
 */
package compat;

/**
 * Implementation of AccessibilityRecord methods for API levels without accessibility records
 *
 */
class AccessibilityRecordStubImpl implements AccessibilityRecordImpl {
	@Override
	public Object obtain() {
		// Callers get null here, and every setter below ignores the record it is given, so null is
		// never dereferenced.
		return null;
	}

	@Override
	public void setScrollable(Object record, boolean scrollable) {
	}

	@Override
	public void setItemCount(Object record, int itemCount) {
	}

	@Override
	public void setFromIndex(Object record, int fromIndex) {
	}

	@Override
	public void setToIndex(Object record, int index) {
	}
}
