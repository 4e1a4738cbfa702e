// Stand-in for the support library's NotificationCompat.Builder (obfuscated name au): hands on to the framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

public final class au {
    private final Notification.Builder builder;

    public au(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Sets the title. */
    public au a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Sets the text. */
    public au b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Sets the ticker text. */
    public au d(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Sets the small icon. */
    public au a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Sets whether the notification is ongoing. */
    public au a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** Sets the time shown. */
    public au a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** Sets the intent sent on a tap. */
    public au a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** The builder's extras. */
    public Bundle a() {
        return builder.getExtras();
    }

    /** Builds the notification. */
    public Notification b() {
        return builder.build();
    }

    /** Builds the notification. */
    public Notification c() {
        return builder.build();
    }
}
