// Stand-in for the OPPO push SDK's device check (no registry serves it): push runs where its service app is
// installed.
package O0

import android.content.Context
import android.content.pm.PackageManager

class a_2 {
    fun f(context: Context): Boolean =
        try {
            context.packageManager.getPackageInfo(SERVICE_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    companion object {
        const val SERVICE_PACKAGE = "com.heytap.mcs"

        @JvmField val a = a_2()
    }
}
