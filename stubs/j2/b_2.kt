// Stand-in for the OPPO push SDK and its push service (no registry serves them): only the members the plug-in
// calls. The "service" computes the register id from the app's package name, key and secret.
package j2

import android.content.Context
import java.util.UUID

fun interface RegisterCallback {
    fun onRegister(
        code: Int,
        regId: String?,
    )
}

object b_2 {
    private var app: Context? = null

    fun t(context: Context) {
        app = context.applicationContext
    }

    fun v(
        context: Context,
        appKey: String,
        appSecret: String,
        callback: RegisterCallback,
    ) {
        if (app == null) return callback.onRegister(-1, null)
        val regId = UUID.nameUUIDFromBytes("oppo|${context.packageName}|$appKey|$appSecret".toByteArray())
        callback.onRegister(0, regId.toString())
    }
}
