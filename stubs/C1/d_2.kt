// Stand-in for part of the Honor push SDK (no registry serves it): its executor holder and the task runner.
package C1

import Z0.ResultCallback
import java.util.concurrent.Callable

class c_2(
    @JvmField val b: Any,
)

/** Runs the task and hands its token, or its failure, to the callback. */
class d_2(
    val holder: c_2,
    private val task: Callable<String>,
    private val callback: ResultCallback,
    val what: Int,
) : Runnable {
    override fun run() {
        val token =
            try {
                task.call()
            } catch (e: Exception) {
                return callback.onFailure(e)
            }
        callback.onSuccess(token)
    }
}
