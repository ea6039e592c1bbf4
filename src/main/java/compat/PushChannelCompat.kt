/*
 * Channel setup is split into calls made in order. prepare fills the shared audio attributes that
 * applySettings passes to setSound, so calling applySettings first gives setSound null attributes.
 * newChannel makes a high-importance channel, which applySettings and applyExtras then change in
 * place.
 */
package compat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.provider.Settings

/**
 * Builds the plug-in's notification channel (API 26 and up), one step at a time.
 */
object PushChannelCompat {
    const val CHANNEL_ID = "vendor_push"
    const val CHANNEL_NAME = "Push notifications"

    /**
     * Shared state between prepare and applySettings; it is null until prepare has run.
     */
    private var audioAttributes: AudioAttributes? = null

    fun prepare() {
        audioAttributes =
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
    }

    fun newChannel() = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)

    fun applySettings(channel: NotificationChannel) {
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
        channel.enableVibration(true)
        channel.enableLights(true)
    }

    fun applyExtras(channel: NotificationChannel) {
        channel.setShowBadge(true)
        // VISIBILITY_PUBLIC lets the full notification show on a locked screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    }
}
