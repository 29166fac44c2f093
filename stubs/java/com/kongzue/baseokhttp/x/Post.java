/*
 * Stand-in for the BaseOkHttp library's Post, which no registry serves: makes a POST request whose
 * parameters are sent as a form, or as a JSON body (see BaseHttpRequest).
 */
package com.kongzue.baseokhttp.x;

import android.content.Context;

import com.kongzue.baseokhttp.x.util.BaseHttpRequest;

public class Post {

    public static BaseHttpRequest postRequest(Context context, String url) {
        return new BaseHttpRequest(context, url, "POST");
    }
}
