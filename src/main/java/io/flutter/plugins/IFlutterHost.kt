/*
 * Lets ZZCFlutterEngine hand its PluginManager to the activity or fragment that hosts it.
 */
package io.flutter.plugins

/**
 * Flutter页面的宿主（Activity或Fragment），持有该页面的插件管理器
 */
interface IFlutterHost {
    var pluginManager: PluginManager?
}
