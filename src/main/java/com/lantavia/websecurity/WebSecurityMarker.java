package com.lantavia.websecurity;

/**
 * Marker type held by WebSecurityManager.
 */
public interface WebSecurityMarker {

}
