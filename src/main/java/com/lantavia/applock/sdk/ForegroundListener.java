/*
 * Callback contract for foreground changes: ForegroundPollTask calls onTaskChanged with the new
 * top component, and the other two methods with flattened component names.
 */
package com.lantavia.applock.sdk;

import android.content.ComponentName;

public interface ForegroundListener {
    public void onBaseTaskChanged(String name);

    public void onTaskChanged(ComponentName componentName);

    public void onTaskNameChanged(String name);
}
