// Stand-in for the HMS push SDK and its push service (no registry serves them): only the members the plug-in
// calls. The "service" computes the token from the app's package name and the app id it is given.
package com.huawei.hms.aaid

import android.content.Context
import java.util.UUID

class HmsInstanceId private constructor(
    private val context: Context,
) {
    fun getToken(
        appId: String,
        scope: String,
    ): String {
        require(appId.isNotEmpty() && scope == "HCM") { "Bad token request" }
        return UUID.nameUUIDFromBytes("huawei|${context.packageName}|$appId".toByteArray()).toString()
    }

    companion object {
        fun getInstance(context: Context) = HmsInstanceId(context.applicationContext)
    }
}
