/*
 * Maps plugin names to plugin class names in a fixed list of three entries.
 */
package io.flutter.plugins

/**
 * 已知插件的登记表：插件名（dart端和 PluginManager 使用的 clsStr）-> 插件类名
 */
object PluginSingleton {
    private val entries = listOf(
        PluginEntry("Notification", NotificationPlugin::class.java.name),
        PluginEntry("FromFlutter", FromFlutterPlugin::class.java.name),
        PluginEntry("YZWebView", YZWebViewPlugin::class.java.name)
    )

    /**
     * Compares class names exactly and returns the first match, or null for an unregistered class.
     */
    fun findPluginEntryByClass(clsName: String): PluginEntry? {
        return entries.firstOrNull { it.clsName == clsName }
    }
}
