/*
 * Stand-in for the BaseOkHttp library's BaseOkHttpX settings, which no registry serves:
 * serviceUrl is the base that relative request URLs are joined to; debugMode logs each request
 * and reply.
 */
package com.kongzue.baseokhttp.x;

public class BaseOkHttpX {

    public static String serviceUrl = "";

    public static boolean debugMode = false;
}
