// Stand-in for the Honor push SDK and its push service (no registry serves them): only the members the plug-in
// calls. The "service" computes the token from the app's package name and its Honor app id (meta-data).
package Z0

import android.content.Context
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class b_2 {
    @JvmField val a = C1.c_2(Executors.newSingleThreadExecutor())

    @JvmField var b: q2.a1_2? = null

    companion object {
        @JvmField val c = b_2()
    }
}

object o_2 {
    fun A(context: Context): String? = context.applicationInfo.metaData?.getString("com.hihonor.push.app_id")

    fun a(
        context: Context,
        appId: String?,
    ): Int = if (appId.isNullOrEmpty()) t_2.ERROR_NO_APPID else 0
}

object t_2 {
    const val ERROR_NO_APPID = 8001005
}

interface ResultCallback {
    fun onSuccess(result: String?)

    fun onFailure(error: Exception)
}

/** Gets the token for the context that the client stored. */
class A_2(
    private val client: b_2,
    val refresh: Boolean,
) : Callable<String> {
    override fun call(): String {
        val context = client.b?.a ?: throw IllegalStateException("Honor push is not initialised")
        val appId = o_2.A(context) ?: throw IllegalStateException("No Honor app id")
        return UUID.nameUUIDFromBytes("honor|${context.packageName}|$appId".toByteArray()).toString()
    }
}
