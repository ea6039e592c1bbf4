/*
 * Runs the whole flow once and prints each step instead of asserting. It sets the maker and seeds
 * the app ids and the OPPO service package. It then inits, configures all five channels, waits for
 * a token, opens a notification and asks for the launch notification.
 */
package app.push.vendor

import android.content.pm.PackageInfo
import android.os.Bundle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** The example host, on the phone maker given by -Dmaker (XIAOMI by default); it prints every reply and event. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val maker = System.getProperty("maker", "XIAOMI")
        ShadowBuild.setManufacturer(maker)
        val app = RuntimeEnvironment.getApplication()
        // The ids that the host app's manifest gives the makers' SDKs, and OPPO's push service app on the phone.
        app.applicationInfo.metaData =
            Bundle().apply {
                putString("com.hihonor.push.app_id", "104412345")
                putString("com.huawei.hms.client.appid", "appid=106543210")
                putString("com.vivo.push.app_id", "105512345")
            }
        // With this package installed, a_2.f reports the OPPO service as present.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = O0.a_2.SERVICE_PACKAGE })

        val host = Host(app)
        println("$maker: init -> ${host.call("init")}")
        val configs =
            listOf("honor", "huawei", "oppo", "vivo", "xiaomi").map {
                // For example, "xiaomi" gives app_key "xiaomi-id", client_app_key "xiaomi-key" and
                // client_app_secret "xiaomi-secret".
                mapOf("channel" to it, "app_key" to "$it-id", "client_app_key" to "$it-key", "client_app_secret" to "$it-secret")
            }
        println("configure -> ${host.configure(*configs.toTypedArray())}")
        // Token replies can come through executors or broadcasts after configure returns, so the
        // main looper is drained while waiting.
        host.awaitToken()
        println("token events: ${host.tokens}")
        host.open(
            Bundle().apply {
                putString("click_value", "order/42")
                putString("title", "Your order shipped")
            },
        )
        println("click events: ${host.clicks}")
        // The click has already gone to the listener, so this should print null, as
        // clickGoesToTheListenerWithItsStringExtras asserts.
        println("getLaunchNotification -> ${host.call("getLaunchNotification")}")
    }
}
