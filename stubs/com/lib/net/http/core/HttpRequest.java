/*
 * Stand-in for the small in-house HTTP client library (not served): one request, filled in through its
 * public fields and run by HttpClient.getInstance().execute(request).
 */
package com.lib.net.http.core;

import java.util.Map;

public class HttpRequest {

    // 完整地址，GET 的查询串已在其中
    public String url;

    public HttpMethod method;

    // POST 的表单参数；GET 时为 null
    public Map<String, String> params;

    public ResponseType responseType;

    public CacheMode cacheMode;

    public HttpResponseListener listener;
}
