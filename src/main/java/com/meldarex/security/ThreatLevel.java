/*
 * The declaration order OK, WARNING, MALWARE fixes their ordinals and their compareTo order.
 */
package com.meldarex.security;

/**
 * The dashboard's malware status: its colour and image.
 */
enum ThreatLevel {
	OK, WARNING, MALWARE
}
