/*
 * Keeps one shared ao built from the application context and hands each hit map to the h_2 chosen
 * at construction. Before sending, it adds the default locale under &ul, a value from ba under &sr
 * and a value from am under &_u. The dry-run and opt-out accessors each record a usage entry with
 * am first.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ao extends bg {
    private static ao g;

    private boolean a;
    private volatile Boolean d = false;

    private final Map e = new HashMap<>();

    private Context c;

    private h_2 b;

    private as f;

    private ao(Context context, h_2 hitSender) {
        if (context == null)
            throw new IllegalArgumentException("context cannot be null");
        // Only the application context is kept, so the shared instance does not hold on to the
        // context passed in.
        this.c = context.getApplicationContext();
        this.b = hitSender;
        i_2.a(this.c);
        ba.a(this.c);
        j_2.a(this.c);
        f = new m_2();
    }

    private ao(Context context) {
        this(context, ai.a(context));
    }

    public static ao a(Context context) {
        ao instance;
        // Creation and reads share the class lock, so concurrent first calls build one instance;
        // later calls ignore their context.
        synchronized (ao.class) {
            if (ao.g == null) {
                ao.g = new ao(context);
            }
            instance = ao.g;
        }
        return instance;
    }

    /**
     * Returns null until a(Context) has created the instance.
     */
    static ao a() {
        ao instance;
        synchronized (ao.class) {
            instance = ao.g;
        }
        return instance;
    }

    public final void a(boolean dryRun) {
        am.a().a(an.SET_DRY_RUN);
        this.a = dryRun;
    }

    public final boolean b() {
        am.a().a(an.GET_DRY_RUN);
        return a;
    }

    @Override
    final void a(Map hit) {
        synchronized (this) {
            // A null hit throws before any field is added.
            if (hit == null)
                throw new IllegalArgumentException("hit cannot be null");
            bh.a(hit, "&ul", bh.a(Locale.getDefault()));
            bh.a(hit, "&sr", ba.a().a("&sr"));
            // The &_u value is read from am before am.b() runs.
            hit.put("&_u", am.a().c());
            am.a().b();
            b.a(hit);
        }
    }

    public final boolean c() {
        am.a().a(an.GET_APP_OPT_OUT);
        return this.d;
    }

    public final as d() {
        return f;
    }
}
