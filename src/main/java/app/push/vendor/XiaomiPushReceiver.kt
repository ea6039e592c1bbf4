/*
 * Xiaomi reports registration by broadcast, so the id reaches the plug-in only while the shared
 * callback is set. When the callback is null, the id is dropped.
 */
package app.push.vendor

import android.content.Context
import p2.PushMessageReceiver

/**
 * Declared in the plug-in's manifest: hands the Xiaomi register id (null on failure) to configure's callback.
 */
class XiaomiPushReceiver : PushMessageReceiver() {
    override fun onReceiveRegisterResult(
        context: Context,
        regId: String?,
    ) {
        PushDelegate.xiaomiInitCallback?.invoke(regId)
    }
}
