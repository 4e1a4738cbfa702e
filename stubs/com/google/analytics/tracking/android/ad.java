// Stand-in for an analytics library internal (obfuscated name ad): the states of the connection to the analytics service.
package com.google.analytics.tracking.android;

enum ad {
    CONNECTING, CONNECTED_LOCAL, CONNECTED_SERVICE, DISCONNECTED, PENDING_CONNECTION, PENDING_DISCONNECT
}
