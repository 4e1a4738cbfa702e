package compat;

/**
 * Implementation of AccessibilityRecordCompat methods for API Level 16
 *
 */
final class AccessibilityRecordJellyBeanImpl extends
		AccessibilityRecordIcsMr1Impl {

}
