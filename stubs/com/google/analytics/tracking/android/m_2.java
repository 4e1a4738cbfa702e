// Stand-in for an analytics library internal (obfuscated name m_2): the standard as.
package com.google.analytics.tracking.android;

final class m_2 implements as {
}
