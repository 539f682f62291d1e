/*
 * Singleton holding three nullable notification callbacks, each null until some code assigns it.
 */
package com.belvetec.ang

import android.app.Notification

import androidx.core.app.NotificationCompat

object XrayNotification {
    var updateNotification: ((String?) -> NotificationCompat.Builder)? = null
    var buildNotification: (() -> Notification)? = null
    var cancelNotification: (() -> Unit)? = null
}
