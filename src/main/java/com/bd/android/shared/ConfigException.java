/*
 * Checked exception that carries only a message.
 */
package com.bd.android.shared;

public final class ConfigException extends Exception {
    public ConfigException(String pErrorMessage) {
        super(pErrorMessage);
    }
}
