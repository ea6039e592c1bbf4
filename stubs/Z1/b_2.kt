// Stand-in for vivo's UPS push entry and its push service (no registry serves them): only the members the
// plug-in calls. The "service" computes the register id from the app's package name and its vivo app id
// (meta-data), apart from PushClient's.
package Z1

import android.content.Context
import com.vivo.push.PushClient
import java.util.UUID

fun interface UpsRegisterListener {
    fun onRegister(
        state: Int,
        regId: String?,
    )
}

object b_2 {
    private var app: Context? = null

    fun x(context: Context) {
        app = context.applicationContext
    }

    fun B(listener: UpsRegisterListener) {
        val context = app ?: throw IllegalStateException("UPS is not initialised")
        val appId = PushClient.appId(context) ?: return listener.onRegister(101, null)
        listener.onRegister(0, UUID.nameUUIDFromBytes("vivo-ups|${context.packageName}|$appId".toByteArray()).toString())
    }
}
