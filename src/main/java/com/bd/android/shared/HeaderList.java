/*
 * Extra request headers. Each element must be a BasicHeader, because the senders cast every
 * element to that type.
 */
package com.bd.android.shared;

import java.util.LinkedList;

public final class HeaderList {

	LinkedList headers = null;		
}
