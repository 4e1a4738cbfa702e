// Stand-in for an analytics library internal (obfuscated name h_2): takes hits to send.
package com.google.analytics.tracking.android;

import java.util.Map;

interface h_2 {
    void a(Map<String, String> hit);
}
