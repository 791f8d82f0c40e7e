/*
 * Stand-in for the small in-house HTTP client library (not served): the answer to one request.
 * Called on a worker thread. On failure data and response are null and statusCode is the HTTP
 * status (or -1 when no status was received).
 */
package com.lib.net.http.core;

public interface HttpResponseListener {

    void onResponse(HttpRequest request, byte[] data, int statusCode, String response);
}
