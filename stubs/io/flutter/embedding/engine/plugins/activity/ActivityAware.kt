// Stand-in for Flutter's Android embedding (the host that loads the plug-in): only the members the plug-in calls.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

/**
 * Flutter's version is an interface with listener registration.
 */
class ActivityPluginBinding(val activity: Activity)

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}
