/*
 * Tells whether this Android version asks for the draw-over-other-apps permission, and opens the
 * settings screen that grants it for this package.
 */
package com.dalvodex.trick2021.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The "appear on top" permission, which Android asks for from API 23 (M) on.
 */
class OverlayPermissionHelper {
    fun needsOverlayPermission(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Opens the system screen that grants it, unless the app already has it.
     */
    fun requestPermission(activity: Activity) {
        // Settings.canDrawOverlays exists only from API 23, so needsOverlayPermission must be true
        // before this is called.
        if (!Settings.canDrawOverlays(activity)) {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
            )
        }
    }
}
