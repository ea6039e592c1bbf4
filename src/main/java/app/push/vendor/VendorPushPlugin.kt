/*
 * Connects a Flutter app to the phone maker's push service through one method channel and two
 * event channels, all set up in onAttachedToEngine. "init" must come before "configure": init
 * creates the notification channel and picks a delegate by Build.MANUFACTURER, and configure then
 * reads that maker's keys from the Dart config list and starts registration. Each token is sent to
 * the token stream on the main thread as a channel and token map. A notification tap that launched
 * the activity goes to the click stream, or waits in launchNotification until
 * "getLaunchNotification" is called. The companion fields hold the sinks and the pending tap, so
 * they outlive any single plugin instance.
 */
package app.push.vendor

import Z0.A_2
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import compat.PushChannelCompat
import honor.HonorResultCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService
import kotlin.concurrent.thread
import oppo.OppoRegisterCallback
import p2.j
import q2.a1_2
import vivo.VivoCallbackHolder
import vivo.VivoUpsRegisterListener

/**
 * 厂商 Push Kit Plugin — 单入口 MethodChannel("vendor_push/method")
 */
class VendorPushPlugin :
    FlutterPlugin,
    MethodChannel.MethodCallHandler,
    ActivityAware {
    companion object {
        /**
         * Set only on the main thread when a launch tap arrives with no click listener.
         * "getLaunchNotification" reads and clears it, so the tap is returned at most once.
         */
        var launchNotification: LinkedHashMap<String, String>? = null
        /**
         * Set by the token stream's onListen and cleared by its onCancel; while it is null, tokens
         * posted by configure are dropped.
         */
        var tokenEventSink: EventChannel.EventSink? = null // token 分发
        /**
         * While this is null, onAttachedToActivity stores the tap in launchNotification instead of
         * sending it.
         */
        var clickEventSink: EventChannel.EventSink? = null
        var lock: Any? = null
        /**
         * Every sink call is posted here, so events reach Flutter on the main thread whichever
         * thread a vendor callback uses.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * This is the engine's application context, cleared on detach; while it is null, init only
     * replies.
     */
    private var context: Context? = null
    private var methodChannel: MethodChannel? = null
    private var tokenChannel: EventChannel? = null
    private var clickChannel: EventChannel? = null

    /**
     * This stays null until init finds a registry entry for the manufacturer, and configure does
     * nothing while it is null.
     */
    private var delegate: PushDelegate? = null

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding,
    ) {
        context = flutterPluginBinding.applicationContext
        val messenger = flutterPluginBinding.binaryMessenger

        // MethodChannel
        methodChannel =
            MethodChannel(messenger, "vendor_push/method").apply {
                setMethodCallHandler(this@VendorPushPlugin)
            }

        // Token 流
        tokenChannel =
            EventChannel(messenger, "vendor_push/token").apply {
                // A new listener replaces the previous sink, so only the latest Dart subscription
                // receives tokens.
                setStreamHandler(
                    object : EventChannel.StreamHandler {
                        override fun onListen(
                            arguments: Any?,
                            events: EventChannel.EventSink?,
                        ) {
                            tokenEventSink = events
                        }

                        override fun onCancel(arguments: Any?) {
                            tokenEventSink = null
                        }
                    },
                )
            }

        // Click 流
        clickChannel =
            EventChannel(messenger, "vendor_push/notification_click").apply {
                setStreamHandler(
                    object : EventChannel.StreamHandler {
                        override fun onListen(
                            arguments: Any?,
                            events: EventChannel.EventSink?,
                        ) {
                            clickEventSink = events
                        }

                        override fun onCancel(arguments: Any?) {
                            clickEventSink = null
                        }
                    },
                )
            }
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Every branch replies exactly once, and the replies carry no error; failures only show up
        // as a null token on the token stream.
        when (call.method) {
            "init" -> {
                // 创建通知渠道 + 设置 delegate（含 context 注入）
                val ctx = context

                // With no context, init still reports success but leaves the delegate null, so a
                // later configure does nothing.
                if (ctx != null) {
                    // Notification channels exist only from API 26, so older devices skip straight
                    // to choosing the delegate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PushChannelCompat.prepare()
                        val channel = PushChannelCompat.newChannel()
                        PushChannelCompat.applySettings(channel)
                        PushChannelCompat.applyExtras(channel)
                        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        manager.createNotificationChannel(channel)
                    }

                    // 实例化对应厂商 delegate，注入 context
                    val targetPlatform = Build.MANUFACTURER.uppercase()
                    delegate = DelegateRegistry.byManufacturer[targetPlatform]?.factory?.invoke()
                    // The context is chosen by delegate kind rather than by manufacturer name.
                    delegate?.context =
                        when (delegate?.kind) {
                            0 -> ctx.applicationContext // Honor keeps the application context
                            else -> ctx
                        }
                }

                result.success(null)
            }

            "configure" -> {
                val configs = call.argument<List<Map<String, Any?>>>("configs")
                // The channel name is looked up again from the registry, not taken from the
                // delegate, and must equal a config's "channel" value exactly.
                val channel = DelegateRegistry.byManufacturer[Build.MANUFACTURER.uppercase()]?.channel
                val delegate = this.delegate

                // A missing piece ends the call without any token event, unlike the null-context
                // case below.
                if (configs == null || channel == null || delegate == null) {
                    result.success(null)
                    return
                }

                // 提取该平台配置
                val platformConfig =
                    configs.firstOrNull { it["channel"] == channel }
                if (platformConfig == null) {
                    result.success(null)
                    return
                }

                // Missing or null keys become "", which the OPPO, vivo and Xiaomi checks below
                // treat as absent.
                val appId = (platformConfig["app_key"] as String?) ?: ""
                val appKey = (platformConfig["client_app_key"] as String?) ?: ""
                val appSecret = (platformConfig["client_app_secret"] as String?) ?: ""

                // The keys are remapped per vendor. For Xiaomi, client_app_key becomes appId and
                // client_app_secret becomes appKey; for Honor, app_key becomes appKey. The Honor
                // and HMS branches below never read config.
                val config =
                    when (channel) {
                        "xiaomi" -> PushConfig(appId = appKey, appKey = appSecret, appSecret = "")
                        "huawei" -> PushConfig(appId = "", appKey = appKey, appSecret = appSecret)
                        "oppo" -> PushConfig(appId = "", appKey = appKey, appSecret = appSecret)
                        "vivo" -> PushConfig(appId = appId, appKey = appKey, appSecret = appSecret)
                        "honor" -> PushConfig(appId = "", appKey = appId, appSecret = "")
                        else -> PushConfig(appId = "", appKey = "", appSecret = "")
                    }

                // Forwards the vendor token together with the channel it came from
                val initCallback: (String?) -> Unit = { token ->
                    mainHandler.post {
                        tokenEventSink?.success(mapOf("channel" to channel, "token" to token))
                    }
                }

                // A null token is emitted here so a Dart listener still gets an answer for this
                // channel.
                val ctx = delegate.context
                if (ctx == null) {
                    initCallback(null)
                    result.success(null)
                    return
                }

                // Dispatch uses delegate.kind (0 Honor, 1 HMS, 2 OPPO, 3 vivo, anything else
                // Xiaomi, going by the log tags), so kind and channel must come from the same
                // registry entry.
                when (delegate.kind) {
                    0 -> {
                        try {
                            val bridge = Z0.b_2.c
                            val honorAppId = Z0.o_2.A(ctx)
                            // Only a result of 0 counts as supported; any other value sends a null
                            // token.
                            val isSupported = Z0.o_2.a(ctx, honorAppId) == 0
                            // Race-safe init: only init first time
                            if (isSupported) {
                                // The snapshot is built outside the lock so the lock covers only
                                // the check-and-set; if two calls race, the first stored value
                                // stays.
                                val contextSnapshot = a1_2().apply { a = ctx.applicationContext }
                                synchronized(bridge) {
                                    if (bridge.b == null) {
                                        bridge.b = contextSnapshot
                                    }
                                }
                                // The wrapper carries initCallback, so the Honor token reaches the
                                // token stream through the same path as the other vendors.
                                val callbackBridge = HonorResultCallback(initCallback)
                                val execService = bridge.a
                                (execService.b as ExecutorService).execute(
                                    C1.d_2(execService, A_2(bridge, false), callbackBridge, 8),
                                )
                            } else {
                                Log.w("HonorPushDelegate", "Device does not support Honor Push")
                                initCallback(null)
                            }
                        } catch (e: Exception) {
                            // Any exception from the Honor calls becomes a null token; configure
                            // still replies success below.
                            Log.e("HonorPushDelegate", "Failed to init Honor Push", e)
                            initCallback(null)
                        }
                    }
                    1 -> {
                        // The token is fetched on its own thread, so configure replies before the
                        // token arrives.
                        thread(name = "hms-token", block = HmsTokenTask(ctx, initCallback))
                    }
                    2 -> {
                        val oppoCtx = ctx
                        val oppoAppKey = config.appKey
                        val oppoAppSecret = config.appSecret
                        val oppoCallback = initCallback
                        // Both values come from client_app_key and client_app_secret; if either is
                        // empty, a null token is sent and no SDK call is made.
                        if (oppoAppKey.isEmpty() || oppoAppSecret.isEmpty()) {
                            oppoCallback(null)
                        } else {
                            try {
                                j2.b_2.t(oppoCtx)
                                val oppoSupported = O0.a_2.a.f(oppoCtx)
                                // An unsupported device gets a null token instead of a
                                // registration attempt.
                                if (oppoSupported) {
                                    val registerCallback = OppoRegisterCallback(6, oppoCallback)
                                    j2.b_2.v(oppoCtx, oppoAppKey, oppoAppSecret, registerCallback)
                                } else {
                                    Log.w("OppoPushDelegate", "OPPO Push not supported on this device")
                                    oppoCallback(null)
                                }
                            } catch (e: Exception) {
                                Log.e("OppoPushDelegate", "Failed to init OPPO Push", e)
                                oppoCallback(null)
                            }
                        }
                    }
                    3 -> {
                        // Vivo Push
                        val vivoCtx = ctx
                        val vivoCallback = initCallback
                        // Only a complete set of all three keys tries the UPS route; otherwise, or
                        // when it throws, registration falls back to
                        // PushDelegate.registerWithPushClient.
                        if (config.appId.isNotEmpty() && config.appKey.isNotEmpty() && config.appSecret.isNotEmpty()) {
                            try {
                                val holder =
                                    VivoCallbackHolder().apply {
                                        callback = vivoCallback
                                        context = vivoCtx
                                    }
                                Z1.b_2.x(vivoCtx)
                                Z1.b_2.B(VivoUpsRegisterListener(holder, 5, vivoCtx))
                            } catch (e: Exception) {
                                Log.w("VivoPushDelegate", "UPS API error, fallback to PushClient", e)
                                PushDelegate.registerWithPushClient(vivoCtx, vivoCallback)
                            }
                        } else {
                            PushDelegate.registerWithPushClient(vivoCtx, vivoCallback)
                        }
                    }
                    else -> {
                        val miAppKey = config.appKey
                        val miAppId = config.appId
                        val miCtx = ctx
                        val miCallback = initCallback
                        // A missing client_app_key or client_app_secret ends Xiaomi setup with a
                        // null token.
                        if (miAppId.isEmpty() || miAppKey.isEmpty()) {
                            miCallback(null)
                        } else {
                            try {
                                // The callback is stored in a shared static before registering, so
                                // it is in place when the result arrives; a later configure
                                // replaces it.
                                PushDelegate.xiaomiInitCallback = miCallback
                                j.q(miCtx, miAppId, miAppKey)
                            } catch (e: Exception) {
                                Log.e("XiaomiPushDelegate", "Failed to init Xiaomi Push", e)
                                miCallback(null)
                            }
                        }
                    }
                }

                // This reply only confirms that registration started; the token, or a null,
                // arrives separately on the token stream.
                result.success(null)
            }

            "getLaunchNotification" -> {
                // The value is cleared on read, so a second call returns null unless a new launch
                // tap has been stored.
                val notification = launchNotification
                launchNotification = null
                result.success(notification)
            }

            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(
        binding: ActivityPluginBinding,
    ) {
        // Only an intent with a String "click_value" extra counts as a tap; anything else returns
        // without an event.
        val intent = binding.activity.intent ?: return
        val extras = intent.extras ?: return
        val clickValue = extras.getString("click_value") ?: return

        val data = linkedMapOf<String, String>()
        data["click_value"] = clickValue

        // 解析其他自定义参数
        for (key in extras.keySet()) {
            if (key != "click_value") {
                val v = extras.getString(key)
                if (v != null) {
                    data[key] = v
                }
            }
        }

        // The sink is checked on the main thread, where onListen also sets it. With no listener
        // the tap is stored, replacing any earlier one.
        mainHandler.post {
            val sink = clickEventSink
            if (sink != null) {
                sink.success(data)
            } else {
                launchNotification = data
            }
        }
    }

    /**
     * Config-change detach and reattach do nothing, so the intent is not read again after
     * rotation.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(
        binding: ActivityPluginBinding,
    ) {}

    override fun onDetachedFromActivity() {}

    /**
     * Only instance state is cleared here; the companion sinks and launchNotification keep their
     * values.
     */
    override fun onDetachedFromEngine(
        binding: FlutterPlugin.FlutterPluginBinding,
    ) {
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
        tokenChannel?.setStreamHandler(null)
        tokenChannel = null
        clickChannel?.setStreamHandler(null)
        clickChannel = null
        delegate = null
        context = null
    }
}
