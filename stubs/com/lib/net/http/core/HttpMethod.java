/*
 * Stand-in for the small in-house HTTP client library (not served; the app calls it under five package
 * names, all pointed here): the request method.
 */
package com.lib.net.http.core;

public enum HttpMethod {
    GET,
    POST
}
