/*
 * Marker type held by HttpManager and read by RequestTask; it declares no methods.
 */
package com.bd.android.shared;

public interface ResponseListener {
}
