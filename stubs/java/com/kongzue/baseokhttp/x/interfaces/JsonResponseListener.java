/*
 * Stand-in for the BaseOkHttp library's JsonResponseListener, which no registry serves: the
 * callback of BaseHttpRequest.go for a reply read as a JSON object. Called on the main thread;
 * the map is never null (empty when there was no JSON object), the exception is set on failure.
 */
package com.kongzue.baseokhttp.x.interfaces;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

public interface JsonResponseListener {
    void onResponse(BaseHttpRequest request, JsonMap main, Exception error);
}
