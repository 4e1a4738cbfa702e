package compat;

/**
 * Implementation of AccessibilityRecord methods for API Level 15
 *
 */
class AccessibilityRecordIcsMr1Impl extends AccessibilityRecordIcsImpl {

}
