/*
 * Stand-in for the small in-house HTTP client library (not served): cache policy of a request.
 * DYNAMIC = dynamic content, always fetched from the server (no cache).
 */
package com.lib.net.http.core;

public enum CacheMode {
    DYNAMIC
}
