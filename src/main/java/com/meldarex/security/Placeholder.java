/*
 * Empty final class with no members or behavior.
 */
package com.meldarex.security;

public final class Placeholder {
}
