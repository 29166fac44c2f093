/*
 * Stand-in for the BaseOkHttp library's ResponseListener, which no registry serves: the callback
 * of BaseHttpRequest.go for a reply read as plain text. Called on the main thread; the body is
 * never null ("" when there was none), the exception is set on failure.
 */
package com.kongzue.baseokhttp.x.interfaces;

import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

public interface ResponseListener {
    void response(BaseHttpRequest request, String response, Exception error);
}
