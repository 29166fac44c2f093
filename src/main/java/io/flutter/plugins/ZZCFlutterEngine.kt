package io.flutter.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine

/**
 * 记住宿主的引擎，插件通过 getHost() 找到宿主（见 BasePlugin.getHost）
 */
class ZZCFlutterEngine(
    context: Context,
    args: Array<String>,
    private val host: IFlutterHost
) : FlutterEngine(context, args) {

    fun getHost(): IFlutterHost? {
        return host
    }
}
