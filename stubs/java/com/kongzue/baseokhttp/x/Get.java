/*
 * Stand-in for the BaseOkHttp library's Get, which no registry serves: makes a GET request whose
 * parameters go into the query string (see BaseHttpRequest).
 */
package com.kongzue.baseokhttp.x;

import android.content.Context;

import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

public class Get {

    public static BaseHttpRequest getRequest(Context context, String url) {
        return new BaseHttpRequest(context, url, "GET");
    }

    public static BaseHttpRequest getRequest(String url) {
        return new BaseHttpRequest(null, url, "GET");
    }
}
