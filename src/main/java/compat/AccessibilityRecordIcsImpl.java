/*
 * Maps each call onto the platform AccessibilityRecord from level 14; every setter casts its
 * record, so it must come from this obtain or the cast fails.
 */
package compat;

import android.view.accessibility.AccessibilityRecord;

/**
 * Implementation of AccessibilityRecord methods for API Level 14
 *
 */

class AccessibilityRecordIcsImpl extends AccessibilityRecordStubImpl {
	@Override
	public final Object obtain() {
		return AccessibilityRecord.obtain();
	}

	@Override
	public final void setScrollable(Object record, boolean scrollable) {
		((AccessibilityRecord) record).setScrollable(scrollable);
	}

	@Override
	public final void setFromIndex(Object record, int fromIndex) {
		((AccessibilityRecord) record).setFromIndex(fromIndex);
	}

	@Override
	public final void setItemCount(Object record, int itemCount) {
		((AccessibilityRecord) record).setItemCount(itemCount);
	}

	@Override
	public final void setToIndex(Object record, int index) {
		((AccessibilityRecord) record).setToIndex(index);
	}
}
