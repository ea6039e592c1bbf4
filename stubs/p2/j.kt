// Stand-in for the Xiaomi push SDK and its push service (no registry serves them): only the members the plug-in
// calls. Registering broadcasts the register id, computed from the app's package name and app id, to the app's
// message receiver, as the SDK does.
package p2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.UUID

abstract class PushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) = onReceiveRegisterResult(context, intent.getStringExtra(j.EXTRA_REG_ID))

    abstract fun onReceiveRegisterResult(
        context: Context,
        regId: String?,
    )
}

object j {
    const val ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE"
    const val EXTRA_REG_ID = "reg_id"

    fun q(
        context: Context,
        appId: String,
        appKey: String,
    ) {
        val regId =
            if (appId.isEmpty() || appKey.isEmpty()) null else UUID.nameUUIDFromBytes("xiaomi|${context.packageName}|$appId".toByteArray())
        context.sendBroadcast(Intent(ACTION).setPackage(context.packageName).putExtra(EXTRA_REG_ID, regId?.toString()))
    }
}
