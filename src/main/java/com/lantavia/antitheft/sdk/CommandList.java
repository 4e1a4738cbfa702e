/*
 * Builds the comma-separated list of SMS command words used as help text once, then returns the
 * cached string on every later call.
 */
package com.lantavia.antitheft.sdk;

import com.bd.android.shared.AppUtils;

public final class CommandList {
    final static String commands[] = { "ANSWER", "HELP", "LOCATE", "LOCK",
            "WIPE", "SCREAM", "CALLME" };
    private static String cachedHelpText = null;

    public static String getCommandHelpText() {
        if (cachedHelpText != null) {
            return cachedHelpText;
        }

        final StringBuilder builder = new StringBuilder();
        // The loop stops one entry early so the last word is added without a trailing comma. On
        // Jelly Bean or newer "ANSWER" is skipped, giving "HELP, LOCATE, LOCK, WIPE, SCREAM,
        // CALLME".
        for (int i = 0; i < commands.length - 1; i++) {
            // skip answer if not allowed
            if (commands[i].equals("ANSWER") && AppUtils.isJellyBeanOrNewer()) {
                continue;
            }

            builder.append(commands[i]).append(", ");
        }

        if (commands.length > 0) {
            builder.append(commands[commands.length - 1]);
        }

        cachedHelpText = builder.toString();
        return cachedHelpText;
    }
}
