// Stand-in for an analytics library internal (obfuscated name bg): the handler that takes a tracker's hits.
package com.google.analytics.tracking.android;

import java.util.Map;

abstract class bg {
    abstract void a(Map hit);
}
