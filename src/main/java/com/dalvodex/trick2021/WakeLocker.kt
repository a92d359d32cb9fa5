/*
 * Holds at most one wake lock for the whole process in the single wakeLock field, which acquire
 * replaces and release lets go and clears.
 */
package com.dalvodex.trick2021

import android.content.Context
import android.os.PowerManager

/**
 * Wakes the device for a scheduled call. The lock lets go by itself after a minute.
 */
object WakeLocker {
    private var wakeLock: PowerManager.WakeLock? = null

    fun acquire(context: Context) {
        // Letting go of any earlier lock first keeps repeated calls from leaving more than one
        // lock held.
        release()
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        @Suppress("DEPRECATION")
        wakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.ON_AFTER_RELEASE,
            "trick2021:WakeLocker"
        )
        wakeLock?.acquire(60 * 1000L)
    }

    fun release() {
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
        wakeLock = null
    }
}
