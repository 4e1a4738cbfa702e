/*
 * Selects which HttpManager call RequestTask makes.
 */
package com.bd.android.shared;

enum RequestType {
	GET,
	POST,
	CLOUD
}
