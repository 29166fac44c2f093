/*
 * Lets Flutter open a URL with a cookie, inject JavaScript, close, or log out through AppUtils,
 * using the bound activity. Every handled method answers with state "0" right after scheduling its
 * work, so success means the request was queued, not that it finished. openURL and injectJS first
 * answer "101" when params are missing.
 */
package io.flutter.plugins

import com.evtavan.www.util.AppUtils
import com.evtavan.www.utils.MainThreadRunner
import org.json.JSONObject

/**
 * WebView相关的Android端插件
 */
class YZWebViewPlugin: BasePlugin() {
    override fun execute(
        method: String,
        params: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        when (method) {
            "openURL" -> {
                if (params == null) {
                    val callbackStr = buildError()
                    callbackContext.callback(callbackStr)
                    return true
                }
                // optString turns missing keys into empty strings, so AppUtils gets non-null text.
                val url = params.optString("url")
                val cookieKey = params.optString("cookieKey")
                val cookieValue = params.optString("cookieValue")
                // The work is posted through MainThreadRunner and runs after this method returns.
                // Because the callback has already been sent, an exception there never reaches it.
                MainThreadRunner.post(object : Runnable {
                    override fun run() {
                        AppUtils.openUrl(
                            pluginManager.activityPluginBinding.activity,
                            url,
                            cookieKey,
                            cookieValue
                        )
                    }
                })
                // Sent immediately, before the posted Runnable has run.
                val callbackStr = buildResult("0", "")
                callbackContext.callback(callbackStr)
                return true
            }
            "injectJS" -> {
                if (params == null) {
                    val callbackStr = buildError()
                    callbackContext.callback(callbackStr)
                    return true
                }
                val js = params.optString("js")
                MainThreadRunner.post(object : Runnable {
                    override fun run() {
                        AppUtils.injectJs(pluginManager.activityPluginBinding.activity, js)
                    }
                })
                val callbackStr = buildResult("0", "")
                callbackContext.callback(callbackStr)
                return true
            }
            "closeYZ" -> {
                // closeYZ reads no params, so it works even when params is null.
                MainThreadRunner.post(object : Runnable {
                    override fun run() {
                        AppUtils.close(pluginManager.activityPluginBinding.activity)
                    }
                })
                val callbackStr = buildResult("0", "")
                callbackContext.callback(callbackStr)
                return true
            }
            "logoutYZ" -> {
                // Unlike the other methods, logoutYZ calls AppUtils directly on the calling thread
                // instead of posting the work.
                AppUtils.logout(pluginManager.activityPluginBinding.activity)
                val callbackStr = buildResult("0", "")
                callbackContext.callback(callbackStr)
                return true
            }
        }
        // Any other method name falls through to BasePlugin.execute and is reported as unhandled.
        return super.execute(method, params, callbackContext)
    }
}
