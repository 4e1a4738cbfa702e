/*
 * Builds a table from ad constants to fixed case numbers 1 to 6, so a switch over ad can use these
 * numbers in place of the constants' ordinals.
 */
package com.google.analytics.tracking.android;

// ordinals of ad used by switch statements
final class ac_2 {
    /**
     * Indexed by ad ordinal; any slot not filled below keeps the default 0.
     */
    static final int[] $SwitchMap$com$google$analytics$tracking$android$ad = new int[ad.values().length];

    static {
        // Each store has its own try, so if a constant no longer exists in ad, its
        // NoSuchFieldError is swallowed and only that slot stays 0.
        try {
            $SwitchMap$com$google$analytics$tracking$android$ad[ad.CONNECTED_LOCAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$analytics$tracking$android$ad[ad.CONNECTED_SERVICE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$analytics$tracking$android$ad[ad.CONNECTING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$analytics$tracking$android$ad[ad.PENDING_CONNECTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$analytics$tracking$android$ad[ad.PENDING_DISCONNECT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$analytics$tracking$android$ad[ad.DISCONNECTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
