// Stand-in for an analytics library internal (obfuscated name as): turns a crash into a description.
package com.google.analytics.tracking.android;

interface as {
}
