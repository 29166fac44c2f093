/*
 * A FlutterEngine that, during construction, builds a PluginManager wired to itself, to its host's
 * activity and to one method channel, then stores that manager on the host. Each Dart call's
 * arguments are parsed as JSON and the named plugin is run with the call's method name; an unknown
 * plugin, or exec returning false, is answered with notImplemented.
 */
package io.flutter.plugins

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * 记住宿主的引擎，插件通过 getHost() 找到宿主（见 BasePlugin.getHost）
 * 创建时给宿主一个插件管理器：dart 端在 CHANNEL 上的调用，方法名是插件的方法，参数是JSON字符串
 * {"plugin": 插件名, "params": {...}, "callbackId": "..."}，交给 PluginSingleton 登记的插件，结果经 CallbackContext 回给 dart 端
 */
class ZZCFlutterEngine(
    context: Context,
    args: Array<String>,
    private val host: IFlutterHost
) : FlutterEngine(context, args) {

    init {
        val manager = PluginManager()
        manager.flutterPluginBinding = FlutterPlugin.FlutterPluginBinding(this)
        // The activity is looked up only when the binding is asked for it, so a fragment host must
        // be attached by then; a host that is neither an Activity nor a Fragment fails with
        // ClassCastException.
        manager.activityPluginBinding = ActivityPluginBinding { host as? Activity ?: (host as Fragment).requireActivity() }
        manager.methodChannel = MethodChannel(dartExecutor.binaryMessenger, CHANNEL)
        manager.methodChannel.setMethodCallHandler { call, result ->
            val args = JSONObject(call.arguments?.toString() ?: "{}")
            val plugin = manager.getPlugin(args.optString("plugin"))
            val callbackContext = CallbackContext(args.optString("callbackId"), call.method, result)
            if (plugin == null || !manager.exec(plugin, call.method, args.optJSONObject("params"), callbackContext)) {
                result.notImplemented()
            }
        }
        host.pluginManager = manager
    }

    fun getHost(): IFlutterHost? {
        return host
    }

    companion object {
        const val CHANNEL = "zzc_flutter_plugin"
    }
}
