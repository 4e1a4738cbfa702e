/*
 * Declares an empty final class with no members or behavior.
 */
package com.lantavia.applock.sdk;

public final class AppLockPlaceholder {
}
