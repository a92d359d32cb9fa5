// Stand-in for com.power.settings.PowerSettings (not served): opens the app's settings screen, where auto-start and battery use are set.
package com.power.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class PowerSettings {
    fun openAutoStartSettings(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        )
    }

    companion object {
        private val instance = PowerSettings()

        fun getInstance(): PowerSettings = instance
    }
}
