/*
 * Base for native plugins that Flutter calls by method name. PluginManager sets pluginManager
 * through initialize, then routes each call through exec to the overridable execute, and
 * subclasses answer through a CallbackContext. Helpers build results of the form {state, message,
 * data}, find views through the engine's host or the bound activity, and send events back to Dart
 * by invoking onNotification on the manager's method channel. Every helper reads pluginManager, so
 * none may run before initialize.
 */
package io.flutter.plugins

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import io.flutter.Log
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

abstract class BasePlugin {
    /**
     * Assigned only in initialize; because it is lateinit, reading it earlier throws.
     */
    lateinit var pluginManager: PluginManager

    internal fun exec(method: String, params: JSONObject?, callbackContext: CallbackContext): Boolean {
        Log.d(
            "FlutterPlugin",
            "${javaClass} --> execute($method, $params, $callbackContext"
        )
        // Returning false tells the caller the method was not handled, and the default execute
        // always does so.
        return execute(method, params, callbackContext)
    }

    /**
     * 原生插件被调用，方法名跟定义一致，参数一般是JSONObject
     */
    open fun execute(
        method: String,
        params: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        return false
    }

    /**
     * 根据引擎拿到的Host，只有引擎是ZZCFlutterEngine时才有，否则返回null
     * getHost的方式找不到时，findViewById就用pluginManager.activityPluginBinding的方式
     */
    protected open fun getHost(): IFlutterHost? {
        // If the engine is not a ZZCFlutterEngine, the cast gives null and so does this method.
        return (pluginManager.flutterPluginBinding.flutterEngine as? ZZCFlutterEngine)?.let {
            return it.getHost()
        }
    }

    open fun <T : View?> findViewById(@IdRes id: Int): T? {
        val host = getHost()
        // An Activity host is searched directly and a Fragment host through its view, which is
        // null before the view exists. Any other host, or no host, falls back to the bound
        // activity.
        if (host is Activity) {
            return host.findViewById(id)
        }
        if (host is Fragment) {
            return host.view?.findViewById(id)
        }
        return pluginManager.activityPluginBinding.activity.findViewById(id)
    }

    /**
     * 通过methodChannel的onNotification通知flutter端
     */
    protected fun listener(notification: String, args: String, result: MethodChannel.Result? = null) {
        var jo: JSONObject? = null
        // An empty string sends the notification with no arguments. Non-empty text must parse as a
        // JSON object, or the JSONObject constructor throws JSONException.
        if (args.isNotEmpty()) {
            jo = JSONObject(args)
        }
        listener(notification, jo, result)
    }

    protected fun listener(notification: String, params: JSONObject?, result: MethodChannel.Result? = null) {
        val callbackObj = JSONObject()
        callbackObj.put("notification", notification)
        if (params != null) {
            callbackObj.put("arguments", params)
        }
        // Dart receives a string such as {"notification":"x","arguments":{...}}. If a result is
        // given, it receives Dart's reply.
        pluginManager.methodChannel.invokeMethod("onNotification", callbackObj.toString(), result)
    }

    open fun initialize(manager: PluginManager) {
        pluginManager = manager
        Log.d("FlutterPlugin", "${javaClass} --> initialize($manager)")
    }

    open fun onDestroy() {
    }

    /**
     * 根据id返回结果
     */
    protected fun callback(id: String, jsonString: String) {
        val callbackContext = pluginManager.getCallbackContext(id)
        // An unknown or empty id finds no context, so the result is dropped without any error.
        if (callbackContext != null) {
            callbackContext.callback(jsonString)
        }
    }

    /**
     * 根据id返回结果
     */
    protected fun callback(id: String, jsonObject: JSONObject) {
        callback(id, jsonObject.toString())
    }

    protected fun buildResult(state: String, message: String, data: Any? = null): JSONObject {
        // For example, buildResult("0", "") gives {"state":"0","message":""}; data is added only
        // when it is non-null.
        val jo = JSONObject().put("state", state).put("message",message)
        if (data != null) {
            jo.put("data", data)
        }
        return jo
    }

    /**
     * 构建成功的结果
     */
    protected fun buildSuccess(data: Any? = null): JSONObject {
        return buildResult("0", "", data)
    }

    /**
     * 构建通用的错误结果
     */
    protected fun buildError(state: String = "101", message: String = "传入的参数有误"): JSONObject{
        return buildResult(state, message)
    }
}
