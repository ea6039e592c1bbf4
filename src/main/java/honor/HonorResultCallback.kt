/*
 * The success result passes through unchanged, so a null success also arrives as null, the same as
 * a failure, which is logged first.
 */
package honor

import Z0.ResultCallback
import android.util.Log

/**
 * Hands the Honor push token, or null on failure, to the plug-in's callback.
 */
class HonorResultCallback(
    private val callback: (String?) -> Unit,
) : ResultCallback {
    override fun onSuccess(result: String?) = callback(result)

    override fun onFailure(error: Exception) {
        Log.e("HonorPushDelegate", "Failed to get Honor token", error)
        callback(null)
    }
}
