/*
 * Opens a URL or scheme from Flutter in whichever app can view it. It answers with a state "0"
 * result or a state "101" error. Only androidOpenScheme is handled here; other names fall through
 * to BasePlugin, which reports them as unhandled.
 */
package io.flutter.plugins

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.evtavan.www.utils.MainThreadRunner
import org.json.JSONObject

class FromFlutterPlugin : BasePlugin() {
    override fun execute(
        method: String,
        params: JSONObject?,
        callbackContext: CallbackContext
    ): Boolean {
        // Assigned inside the posted Runnable, so it must be a var captured by the closure.
        var callbackStr:JSONObject? = null
        when (method) {
            "androidOpenScheme" -> {
                if (params == null) {
                    callbackStr = buildError()
                    callbackContext.callback(callbackStr)
                } else {
                    // A missing url key gives an empty string rather than null.
                    val url: String = params.optString("url")
                    // The intent is started on the main thread; the result is reported after it
                    // runs, so a missing handler returns an error.
                    MainThreadRunner.post(object : Runnable {
                        override fun run() {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // NEW_TASK launches the view in its own task. BROWSABLE limits matches
                            // to activities that accept links opened from a browser.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.data = Uri.parse(url)
                            try {
                                pluginManager.activityPluginBinding.activity.startActivity(intent)
                                callbackStr = buildResult("0", "")
                            } catch (e: ActivityNotFoundException) {
                                callbackStr = buildError()
                            }
                            callbackContext.callback(callbackStr)
                        }
                    })
                }
                // Returns true at once, before the Runnable runs; the answer reaches Dart later
                // through callbackContext.
                return true
            }
        }
        return super.execute(method, params, callbackContext)
    }
}
