/*
 * Drives the plug-in through Host under Robolectric. The tests cover channel attach and detach,
 * the notification channel made by init, the cases where configure sends no token, click delivery
 * with and without a listener, unknown methods, and each maker's registration. Every tokenOn call
 * builds a new Host, so each try re-runs init and configure. The plug-in's static click state is
 * reset before each test.
 */
package app.push.vendor

import android.app.Application
import android.app.NotificationManager
import android.content.pm.PackageInfo
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class VendorPushPluginTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * These two fields are static, so a sink or kept click from an earlier test would otherwise
     * carry over into this one.
     */
    @Before
    fun resetSharedState() {
        VendorPushPlugin.clickEventSink = null
        VendorPushPlugin.launchNotification = null
    }

    private fun metaData(
        key: String,
        value: String,
    ) {
        // Replaces the whole bundle, so afterwards only this one key is present.
        app.applicationInfo.metaData = Bundle().apply { putString(key, value) }
    }

    private fun config(
        channel: String,
        appKey: String = "id",
        clientAppSecret: String = "secret",
    ) = mapOf("channel" to channel, "app_key" to appKey, "client_app_key" to "key", "client_app_secret" to clientAppSecret)

    /** Inits the plug-in on [maker], configures it and returns the token of the first token event. */
    private fun tokenOn(
        maker: String,
        config: Map<String, String> = config(maker.lowercase()),
    ): Any? {
        // Expects null replies from init and configure, and an event whose channel is the
        // lower-cased maker; for example, "OPPO" gives "oppo".
        ShadowBuild.setManufacturer(maker)
        val host = Host(app)
        assertNull(host.call("init"))
        assertNull(host.configure(config))
        // Fails with a cast exception if no event arrives within awaitToken's two seconds, since
        // null is not a Map.
        val event = host.awaitToken() as Map<*, *>
        assertEquals(maker.lowercase(), event["channel"])
        return event["token"]
    }

    @Test
    fun attachRegistersTheThreeChannelsAndDetachTakesThemOff() {
        val host = Host(app)
        assertEquals(setOf("vendor_push/method", "vendor_push/token", "vendor_push/notification_click"), host.messenger.handlers.keys)
        // Detach is expected to clear every handler.
        host.plugin.onDetachedFromEngine(host.binding)
        assertTrue(host.messenger.handlers.isEmpty())
    }

    @Test
    fun initCreatesTheNotificationChannel() {
        assertNull(Host(app).call("init"))
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(compat.PushChannelCompat.CHANNEL_ID).importance)
    }

    @Test
    fun configureSendsNoTokenEventBeforeInitOnUnknownMakerOrWithoutConfig() {
        // Four cases, each expecting no token: configure before init, configure without arguments,
        // a config only for another maker's channel, and an unknown maker.
        ShadowBuild.setManufacturer("Xiaomi")
        val host = Host(app)
        assertNull(host.configure(config("xiaomi")))
        host.call("init")
        assertNull(host.call("configure"))
        assertNull(host.configure(config("oppo")))
        ShadowBuild.setManufacturer("Samsung")
        host.call("init")
        assertNull(host.configure(config("xiaomi")))
        // Drains posted work so that a late token event would show up before the check.
        host.idle()
        assertTrue(host.tokens.isEmpty())
    }

    @Test
    fun clickGoesToTheListenerWithItsStringExtras() {
        val host = Host(app)
        // An intent without click_value is expected to give no click event.
        host.open(Bundle().apply { putString("title", "no click value") })
        host.open(
            Bundle().apply {
                putString("click_value", "order/42")
                putString("title", "Shipped")
                putInt("count", 3)
            },
        )
        // Only string extras are kept, so the Int count is dropped.
        assertEquals(listOf(mapOf("click_value" to "order/42", "title" to "Shipped")), host.clicks)
        // A click handed to a listener is not kept as the launch notification.
        assertNull(host.call("getLaunchNotification"))
    }

    @Test
    fun clickWithoutListenerIsKeptForOneLaunchNotification() {
        val host = Host(app, listenForClicks = false)
        host.open(Bundle().apply { putString("click_value", "order/42") })
        assertEquals(mapOf("click_value" to "order/42"), host.call("getLaunchNotification"))
        // The kept click is returned once and then cleared.
        assertNull(host.call("getLaunchNotification"))
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertEquals("notImplemented", Host(app).call("subscribe"))
    }

    @Test
    fun honorTokenNeedsTheAppId() {
        // With no Honor app id in meta-data the token is null; once the id is added, a token comes
        // back.
        assertNull(tokenOn("HONOR"))
        metaData("com.hihonor.push.app_id", "1044")
        assertNotNull(tokenOn("HONOR"))
    }

    @Test
    fun huaweiTokenNeedsTheAppId() {
        assertNull(tokenOn("HUAWEI"))
        // The value keeps its "appid=" prefix, which HmsTokenTask strips before asking for the
        // token.
        metaData("com.huawei.hms.client.appid", "appid=1065")
        assertNotNull(tokenOn("HUAWEI"))
    }

    @Test
    fun oppoTokenNeedsTheServiceAndASecret() {
        // The token is null without the OPPO service package, and still null with it when the
        // secret is empty, so both are needed.
        assertNull(tokenOn("OPPO"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = O0.a_2.SERVICE_PACKAGE })
        assertNull(tokenOn("OPPO", config("oppo", clientAppSecret = "")))
        assertNotNull(tokenOn("OPPO"))
    }

    @Test
    fun vivoRegistersByUpsOrFallsBackToPushClient() {
        metaData("com.vivo.push.app_id", "1055")
        val ups = tokenOn("VIVO")
        // An empty app_key is expected to send registration through PushClient instead of UPS. The
        // two ids come from different seed strings, so they must differ.
        val fallback = tokenOn("VIVO", config("vivo", appKey = ""))
        assertNotNull(ups)
        assertNotNull(fallback)
        assertNotEquals(ups, fallback)
    }

    @Test
    fun xiaomiRegisterResultReachesTheTokenStream() {
        // An empty client secret still produces a token event, but its token is null.
        assertNull(tokenOn("XIAOMI", config("xiaomi", clientAppSecret = "")))
        assertNotNull(tokenOn("XIAOMI"))
    }
}
