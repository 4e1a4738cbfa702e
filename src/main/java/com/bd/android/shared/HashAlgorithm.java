/*
 * Selects which digest BDHashing computes: MD5 or SHA1.
 */
package com.bd.android.shared;

public enum HashAlgorithm{
	MD5, 
	SHA1
	
}
