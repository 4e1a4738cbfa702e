// Stand-in for the support library's NotificationCompat.Builder: hands on to the framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

public final class NotificationCompat {
    public static final class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Sets the title. */
        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Sets the text. */
        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Sets the ticker text. */
        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Sets the small icon. */
        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Sets whether the notification is ongoing. */
        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Sets the time shown. */
        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Sets the intent sent on a tap. */
        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** The builder's extras. */
        public Bundle getExtras() {
            return builder.getExtras();
        }

        /** Builds the notification. */
        public Notification build() {
            return builder.build();
        }

        /** Builds the notification. */
        public Notification getNotification() {
            return builder.build();
        }
    }
}
