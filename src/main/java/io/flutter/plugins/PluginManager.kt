/*
 * Creates plugins on demand, caches one per class name, and keeps the callback contexts of Dart
 * calls so results can be delivered later by id. Each call goes through exec, which records its
 * CallbackContext before handing it to the plugin; plugins then answer through getCallbackContext.
 * The bindings and methodChannel are lateinit and must be set before any plugin uses them. destroy
 * notifies each cached plugin and empties both maps.
 */
package io.flutter.plugins

import android.text.TextUtils
import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class PluginManager {
    lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    lateinit var activityPluginBinding: ActivityPluginBinding
    /**
     * LinkedHashMap keeps insertion order, so destroy visits plugins in creation order and the
     * lookup by method sees older contexts before newer ones.
     */
    private val pluginMap: MutableMap<String, BasePlugin> = LinkedHashMap()
    private val callbackMap: MutableMap<String, CallbackContext> = LinkedHashMap()
    lateinit var methodChannel: MethodChannel

    /**
     * dart端调用该模块的方法
     */
    fun exec(
        plugin: BasePlugin,
        method: String,
        params: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        callbackContext.setCls(plugin.javaClass)
        // A repeated callback id replaces the earlier context.
        callbackMap[callbackContext.getCallbackId()] = callbackContext
        return plugin.exec(method, params, callbackContext)
    }

    /**
     * pluginManager维护的就是clsStr与Plugin的映射关系
     * 初始化一个新的Plugin，再添加该Plugin存放到该manager里
     *
     * 层级：manager -> plugin.initialize
     */
    fun getPlugin(clsStr: String): BasePlugin? {
        var plugin =
            getInitializedPlugin(clsStr)
        if (plugin == null) {
            // Add the plugin
            val entry = PluginSingleton.findPluginEntryByClass(clsStr)
            if (entry != null) {
                try {
                    if (!TextUtils.isEmpty(entry.cls)) {
                        val c: Class<*> = BasePlugin::class.java
                        val cls = Class.forName(entry.cls)
                        // A class that is not a BasePlugin leaves plugin null instead of failing
                        // the cast.
                        if (c.isAssignableFrom(cls)) {
                            plugin = cls.newInstance() as BasePlugin
                        }
                    }
                } catch (e: Exception) {
                    // Reflection failures, such as a missing class or no public no-argument
                    // constructor, are logged and end in a null result.
                    Log.e("FlutterPlugin", "Error adding plugin " + entry.cls + ".", e)
                }
                if (plugin != null) { // 初始化
                    // initialize runs before caching, so every cached plugin has its pluginManager
                    // set.
                    plugin.initialize(this)
                    pluginMap[clsStr] = plugin
                }
            }
        }
        return plugin
    }

    /**
     * 这里表示的是已初始化的模块，缓存在pluginMap中
     */
    fun getInitializedPlugin(clsStr: String): BasePlugin? {
        return pluginMap[clsStr]
    }

    /**
     * 根据id获取响应函数
     */
    fun getCallbackContext(id: String): CallbackContext? {
        return if (id.isEmpty()) {
            null
        } else callbackMap[id] ?: return getCallbackContextByMethod(id)
    }

    // 按method查找响应函数，找到的最后一个以其callbackId重新登记
    private fun getCallbackContextByMethod(id: String): CallbackContext? {
        val iterator = callbackMap.entries.iterator()
        var callbackContext: CallbackContext? = null
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Every context whose method equals id is removed. With contexts A then B for the same
            // method, B is kept and stored again under its own callbackId, while A is dropped.
            if (next.value.method == id) {
                callbackContext = next.value
                iterator.remove()
            }
        }
        callbackContext?.let {
            callbackMap[it.callbackId] = it
        }
        return callbackContext
    }

    /**
     * 移除响应函数
     */
    fun removeCallbackContext(id: String): CallbackContext? {
        return if (id.isEmpty()) {
            null
        } else callbackMap.remove(id)
    }

    /**
     * Each plugin's onDestroy runs before the maps are emptied, and afterwards
     * getInitializedPlugin returns null.
     */
    fun destroy() {
        var plugin: BasePlugin
        for ((_, value) in pluginMap) {
            plugin = value
            plugin.onDestroy()
        }
        pluginMap.clear()
        callbackMap.clear()
    }
}
