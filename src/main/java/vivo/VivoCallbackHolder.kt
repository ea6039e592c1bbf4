/*
 * A shared box whose callback the UPS listener reads at reply time.
 */
package vivo

import android.content.Context

class VivoCallbackHolder {
    var callback: ((String?) -> Unit)? = null
    var context: Context? = null
}
