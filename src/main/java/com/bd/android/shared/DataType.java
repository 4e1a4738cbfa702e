/*
 * Selects how a request body is read: as text from a String, or as the contents of a File.
 */
package com.bd.android.shared;

public enum DataType {
	DATA_STRING,
	DATA_FILE
}
