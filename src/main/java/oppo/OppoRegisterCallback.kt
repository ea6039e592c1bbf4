/*
 * A nonzero code discards even a present id: (0, "r") gives "r", and (-1, "r") gives null.
 */
package oppo

import j2.RegisterCallback

/**
 * Code 0 hands the OPPO register id to the plug-in's callback; any other code hands null.
 */
class OppoRegisterCallback(
    val id: Int,
    private val callback: (String?) -> Unit,
) : RegisterCallback {
    override fun onRegister(
        code: Int,
        regId: String?,
    ) = callback(if (code == 0) regId else null)
}
