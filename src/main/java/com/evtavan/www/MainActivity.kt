/*
 * Runs the Flutter UI as the main activity and registers itself with the application object when
 * created. It supplies its own engine built from the shell arguments. Native notifications go to
 * the "Notification" plugin when one is initialized. Pause and resume each pass the activity to a
 * helper after the superclass call.
 */
package com.evtavan.www

import android.content.Context
import android.os.Bundle

import g.i.a.c_2

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.IFlutterHost
import io.flutter.plugins.NotificationPlugin
import io.flutter.plugins.PluginManager
import io.flutter.plugins.ZZCFlutterEngine

import org.json.JSONObject

class MainActivity : FlutterActivity(), IFlutterHost {

    override var pluginManager: PluginManager? = null

    /**
     * Does nothing when pluginManager is unset, the plugin is not initialized, or it is of another
     * type.
     */
    fun sendNotification(notification: String, data: JSONObject?) {
        val manager = this.pluginManager
        if (manager != null) {
            val notificationPlugin = manager.getInitializedPlugin("Notification")
            if (notificationPlugin != null && notificationPlugin is NotificationPlugin)
                notificationPlugin.onNative2Flutter(notification, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        g.d.c.a.a(this)
        // The cast throws if the manifest's application class is not MyApplication.
        val myApplication = applicationContext as MyApplication
        myApplication.mainFlutterActivity = this
    }


    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        return ZZCFlutterEngine(context, flutterShellArgs.toArray(), this)
    }


    override fun onPause() {
        super.onPause()
        c_2.a(this)
    }

    override fun onResume() {
        super.onResume()
        c_2.b(this)
    }
}
