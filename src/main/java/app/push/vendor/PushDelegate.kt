/*
 * Gathers the per-maker push pieces. PushConfig is a config record, PushDelegate's kind number
 * picks the maker, and DelegateRegistry maps the upper-cased manufacturer to a channel name and a
 * delegate factory. The companion keeps Xiaomi's shared callback and vivo's PushClient
 * registration, both of which report through a (String?) -> Unit callback.
 */
package app.push.vendor

import android.content.Context
import android.util.Log
import com.vivo.push.PushClient

data class PushConfig(
    val appId: String,
    val appKey: String,
    val appSecret: String,
)

/**
 * One maker's push delegate: [kind] picks its branch in VendorPushPlugin's configure.
 */
class PushDelegate(
    val kind: Int,
) {
    var context: Context? = null

    companion object {
        // Set by configure on Xiaomi; XiaomiPushReceiver hands the register result to it.
        @Volatile
        var xiaomiInitCallback: ((String?) -> Unit)? = null

        fun registerWithPushClient(
            context: Context,
            callback: (String?) -> Unit,
        ) {
            try {
                val client = PushClient.getInstance(context)
                client.initialize()
                // State 0 reads regId after turnOnPush has run. Any other state gives null, and so
                // does an exception from getInstance, initialize or turnOnPush.
                client.turnOnPush { state -> callback(if (state == 0) client.regId else null) }
            } catch (e: Exception) {
                Log.e("VivoPushDelegate", "PushClient register failed", e)
                callback(null)
            }
        }
    }
}

/**
 * Build.MANUFACTURER, upper-cased, to its channel name and delegate.
 */
object DelegateRegistry {
    class Entry(
        val channel: String,
        val factory: () -> PushDelegate,
    )

    /**
     * kind is the list index: honor 0, huawei 1, oppo 2, vivo 3, xiaomi 4. For example, key "VIVO"
     * gives channel "vivo" and PushDelegate(3).
     */
    val byManufacturer: Map<String, Entry> =
        listOf("honor", "huawei", "oppo", "vivo", "xiaomi")
            .withIndex()
            .associate { (kind, channel) -> channel.uppercase() to Entry(channel) { PushDelegate(kind) } }
}
