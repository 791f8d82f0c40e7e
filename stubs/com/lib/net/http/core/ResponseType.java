/*
 * Stand-in for the small in-house HTTP client library (not served): how the response is handed over.
 * TEXT = the body is also decoded to a String for the listener.
 */
package com.lib.net.http.core;

public enum ResponseType {
    TEXT
}
