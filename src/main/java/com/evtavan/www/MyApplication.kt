/*
 * Runs startup setup once per process and keeps the live activities in creation order. A lifecycle
 * callback adds each created activity and removes it when destroyed, so the list holds only
 * activities that are not yet destroyed. MainActivity assigns mainFlutterActivity in its own
 * onCreate. Reading either lateinit field before it is assigned throws.
 */
package com.evtavan.www

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.youzan.androidsdk.YouzanSDK
import com.youzan.androidsdkx5.YouZanSDKX5Adapter

import io.flutter.app.FlutterApplication

class MyApplication : FlutterApplication() {

    var activities: MutableList<Activity>? = mutableListOf()

    lateinit var mainFlutterActivity: Activity

    lateinit var yzWebViewActivity: Activity


    override fun onCreate() {
        super.onCreate()

        com.jarvanmo.rammus.a.c.a(this)
        g.d.c.a.a(this)
        YouzanSDK.init(
            this,
            "YOUR_CLIENT_ID",
            "YOUR_APP_KEY",
            YouZanSDKX5Adapter()
        )
        
        // Only activities created after this registration are tracked, because it happens inside
        // onCreate.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Keep each activity only once, moved to the end of the list
                if(activities!!.contains(activity)) {
                    activities!!.remove(activity)
                }

                activity?.apply {
                    activities!!.add(this)
                }

            }

            // The null and contains checks make destroying an activity that is not in the list a
            // no-op.
            override fun onActivityDestroyed(activity: Activity) {
                if(activities != null){
                    if(activities!!.contains(activity)){
                        activities!!.remove(activity)
                    }
                }
            }
        })
    }
}
