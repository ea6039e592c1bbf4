/*
 * Invoking the task runs the whole lookup on the caller's thread and ends in one callback call.
 * Any exception, including one from the SDK, is logged under the HuaweiPushDelegate tag and
 * becomes null.
 */
package app.push.vendor

import android.content.Context
import android.util.Log
import com.huawei.hms.aaid.HmsInstanceId

/**
 * Gets the HMS push token for the app id in the app's manifest meta-data; hands null when there is none or the
 * SDK fails.
 */
class HmsTokenTask(
    private val context: Context,
    private val callback: (String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val token =
            try {
                // The meta-data value keeps an "appid=" prefix, so "appid=106543210" becomes
                // "106543210". A missing bundle or key gives null.
                val appId = context.applicationInfo.metaData?.getString("com.huawei.hms.client.appid")?.removePrefix("appid=")
                if (appId.isNullOrEmpty()) null else HmsInstanceId.getInstance(context).getToken(appId, "HCM")
            } catch (e: Exception) {
                Log.e("HuaweiPushDelegate", "Failed to get HMS token", e)
                null
            }
        callback(token)
    }
}
