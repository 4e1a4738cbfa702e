/*
 * Contract for each platform-level implementation; the record argument is the opaque object that
 * implementation's obtain returned.
 */
package compat;

/**
 * Interface for implementation classes of {@link AccessibilityRecordCompat}. To be implemented by Stub
 * implementation for pre API 14, and mapping to native methods in the default
 * impl.
 *
 */
interface AccessibilityRecordImpl {
	Object obtain();
	void setScrollable(Object record, boolean scrollable);
	void setItemCount(Object record, int itemCount);
	void setFromIndex(Object record, int fromIndex);
	void setToIndex(Object record, int index);
}
