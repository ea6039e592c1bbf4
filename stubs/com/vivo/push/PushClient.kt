// Stand-in for vivo's push SDK PushClient and its push service (no registry serves them): only the members the
// plug-in calls. The "service" computes the register id from the app's package name and its vivo app id
// (meta-data).
package com.vivo.push

import android.content.Context
import java.util.UUID

fun interface IPushActionListener {
    fun onStateChanged(state: Int)
}

class PushClient private constructor(
    private val context: Context,
) {
    private var appId: String? = null
    var regId: String? = null
        private set

    fun initialize() {
        appId = appId(context) ?: throw IllegalStateException("No $APP_ID meta-data")
    }

    fun turnOnPush(listener: IPushActionListener) {
        regId = appId?.let { UUID.nameUUIDFromBytes("vivo|${context.packageName}|$it".toByteArray()).toString() }
        listener.onStateChanged(if (regId != null) 0 else 101)
    }

    companion object {
        const val APP_ID = "com.vivo.push.app_id"

        fun appId(context: Context): String? = context.applicationInfo.metaData?.getString(APP_ID)

        fun getInstance(context: Context) = PushClient(context.applicationContext)
    }
}
