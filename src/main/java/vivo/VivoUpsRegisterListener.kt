/*
 * The callback is read from the holder when the reply comes, not when the listener is made, so a
 * callback set later still gets the id. If the callback is null, the id is dropped.
 */
package vivo

import Z1.UpsRegisterListener
import android.content.Context

/**
 * The plug-in's listener for vivo's UPS register: state 0 hands the register id to the holder's callback,
 * any other state hands null.
 */
class VivoUpsRegisterListener(
    private val holder: VivoCallbackHolder,
    val id: Int,
    val context: Context,
) : UpsRegisterListener {
    override fun onRegister(
        state: Int,
        regId: String?,
    ) {
        holder.callback?.invoke(if (state == 0) regId else null)
    }
}
