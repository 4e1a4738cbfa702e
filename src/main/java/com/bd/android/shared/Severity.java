/*
 * Report levels; ERROR_NO_STACKTRACE is ERROR without the stack trace.
 */
package com.bd.android.shared;

enum Severity {
    ERROR,
    WARNING,
    ERROR_NO_STACKTRACE
}
