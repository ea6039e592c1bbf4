// Stand-in for Flutter's platform channels (the host's side of Dart messaging): only the members the plug-in
// calls. The messenger keeps each channel's handler under the channel's name, where the host reaches it.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = mutableMapOf<String, Any>()

    internal fun setHandler(
        name: String,
        handler: Any?,
    ) {
        if (handler == null) handlers.remove(name) else handlers[name] = handler
    }
}

class MethodCall(
    val method: String,
    val arguments: Any?,
) {
    /**
     * Arguments that are not a map give null here. Flutter's MethodCall also reads a JSONObject
     * and throws ClassCastException for any other non-null type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
) {
    fun interface MethodCallHandler {
        fun onMethodCall(
            call: MethodCall,
            result: Result,
        )
    }

    interface Result {
        fun success(result: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setHandler(name, handler)
}

class EventChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
) {
    fun interface EventSink {
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(
            arguments: Any?,
            events: EventSink?,
        )

        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) = messenger.setHandler(name, handler)
}
