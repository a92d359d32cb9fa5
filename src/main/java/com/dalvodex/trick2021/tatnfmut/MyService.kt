/*
 * A started service that waits and then opens CallScreenActivity in a new task. onStartCommand
 * stops the service when the action is "Turn Off". Otherwise, on Android O and later, it goes to
 * the foreground with a low-importance notification and posts the showCall runnable on the main
 * looper after the timesec extra. onDestroy removes that runnable, so stopping the service before
 * the delay ends means no call screen appears.
 */
package com.dalvodex.trick2021.tatnfmut

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.dalvodex.trick2021.CallScreenActivity

/**
 * Shows the fake call timesec ms after it is started with the action "true", and stops on the
 * action "Turn Off" that CallScreenActivity sends when the call ends.
 */
class MyService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val showCall = Runnable {
        startActivity(Intent(this, CallScreenActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "Turn Off") {
            stopSelf()
            return START_NOT_STICKY
        }
        // startForegroundService on O and later requires startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("call", "Call", NotificationManager.IMPORTANCE_LOW)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            startForeground(
                1,
                Notification.Builder(this, "call")
                    .setSmallIcon(android.R.drawable.sym_call_incoming)
                    .setContentTitle("Call set")
                    .build()
            )
        }
        // A missing intent or extra gives a delay of 0, so the screen shows at once. Each start
        // posts the runnable again without removing earlier posts.
        handler.postDelayed(showCall, intent?.getLongExtra("timesec", 0L) ?: 0L)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(showCall)
        super.onDestroy()
    }
}
