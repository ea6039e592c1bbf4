/*
 * Plays the Flutter engine's part. Attaching a fresh plug-in fills the messenger's handler map,
 * and Host then calls those handlers directly by channel name: it listens on the token and click
 * streams and makes method calls. Events are appended to tokens and clicks in arrival order. Work
 * the plug-in posts runs only when the main looper is idled.
 */
package app.push.vendor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Does the Flutter host's part: attaches a new plug-in, listens on its streams and calls it. */
class Host(
    context: Context,
    listenForClicks: Boolean = true,
) {
    val messenger = BinaryMessenger()
    val binding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, messenger)
    val plugin = VendorPushPlugin().apply { onAttachedToEngine(binding) }
    val tokens = mutableListOf<Any?>()
    val clicks = mutableListOf<Any?>()

    /**
     * The sinks are set before any call, so events sent during init or configure are caught. With
     * listenForClicks false, no click sink is ever set.
     */
    init {
        listen("vendor_push/token") { tokens += it }
        if (listenForClicks) listen("vendor_push/notification_click") { clicks += it }
    }

    /**
     * getValue throws NoSuchElementException if the plug-in registered no handler under this name.
     */
    private fun listen(
        name: String,
        sink: EventChannel.EventSink,
    ) = (messenger.handlers.getValue(name) as EventChannel.StreamHandler).onListen(null, sink)

    /** The method's result, or "notImplemented". */
    fun call(
        method: String,
        arguments: Any? = null,
    ): Any? {
        // Only a reply sent before onMethodCall returns is seen. success(null) and no reply at all
        // both give null.
        var reply: Any? = null
        (messenger.handlers.getValue("vendor_push/method") as MethodChannel.MethodCallHandler).onMethodCall(
            MethodCall(method, arguments),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    reply = result
                }

                override fun notImplemented() {
                    reply = "notImplemented"
                }
            },
        )
        return reply
    }

    /**
     * configure(a, b) sends the arguments mapOf("configs" to listOf(a, b)).
     */
    fun configure(vararg configs: Map<String, String>) = call("configure", mapOf("configs" to configs.toList()))

    /** Starts an activity whose intent carries [extras] and hands it to the plug-in. */
    fun open(extras: Bundle) {
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().putExtras(extras)).setup().get()
        // Each open makes a new binding, which hands the plug-in the new activity and its intent
        // extras.
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        idle()
    }

    /** Runs the main looper until a token event arrives, for two seconds at most. */
    fun awaitToken(): Any? {
        // 200 rounds of idle plus a 10 ms sleep give about two seconds. Idling before the check
        // lets events posted to the main looper land first.
        repeat(200) {
            idle()
            if (tokens.isNotEmpty()) return tokens.first()
            Thread.sleep(10)
        }
        return null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
