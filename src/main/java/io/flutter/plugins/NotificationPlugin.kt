/*
 * Records the notification names Dart registers through addListener and forwards native events to
 * Dart only for those names.
 */
package io.flutter.plugins

import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * 消息通知
 */
class NotificationPlugin : BasePlugin() {

    /**
     * Keyed by notification name. Each value is the full params object of the latest addListener
     * call for that name, so repeating a name replaces the earlier entry.
     */
    private val listeners = JSONObject()

    /**
     * 原生插件被调用，方法名跟定义一致，参数一般是JSONObject
     */
    override fun execute(
        method: String,
        params: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        // Checked before the method name, so any call without params, even for an unknown method,
        // gets the "101" error and is reported as handled.
        if (params == null) {
            callbackContext.callback(buildError())
            return true
        }
        when (method) {
            "addListener" -> {
                val notification = params.optString("notification")
                if (notification.isNullOrEmpty()) {
                    callbackContext.callback(buildError())
                    return true
                } else {
                    // A successful registration sends no callback to Dart.
                    listeners.put(notification, params)
                }
                return true
            }
        }
        return super.execute(method, params, callbackContext)
    }

    override fun initialize(manager: PluginManager) {
        super.initialize(manager)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun onNative2Flutter(notification: String, params: JSONObject?, result: MethodChannel.Result? = null) {
        // Events under names that were never registered are dropped, and their result is not
        // invoked.
        if (listeners.has(notification)) {
            listener(notification, params, result)
        }
    }
}
