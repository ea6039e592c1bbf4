// Stand-in for part of the Honor push SDK (no registry serves it): the context snapshot it keeps.
package q2

import android.content.Context

class a1_2 {
    @JvmField var a: Context? = null
}
