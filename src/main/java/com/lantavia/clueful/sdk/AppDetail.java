/*
 * Mutable data holder with public fields. A detail is either built empty and then filled in, or
 * copied from another and then changed.
 */
package com.lantavia.clueful.sdk;

import android.graphics.drawable.Drawable;

/**
 * One clue as it applies to one app: a definition from the cloud, copied when the app's own
 * parameters or a zero ("nb") priority have to go on it. priority is the 0-10000 risk weight.
 */
public class AppDetail {
    public int id;
    public String title;
    public String summary;
    public String description;
    public int categoryMask;
    public String permissions;
    public int priority;
    public String params;
    public Drawable icon;

    public AppDetail() {
    }

    /**
     * Field-by-field copy. The strings are immutable, but the icon Drawable is shared, so changing
     * it affects both objects.
     */
    public AppDetail(AppDetail d) {
        id = d.id;
        title = d.title;
        summary = d.summary;
        description = d.description;
        categoryMask = d.categoryMask;
        permissions = d.permissions;
        priority = d.priority;
        params = d.params;
        icon = d.icon;
    }
}
