package com.telriro.premiumhelper.register

import android.content.Context
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.RemoteConfig

// Schedules registration work when the feature is enabled
class TotoFeature(
    private val context: Context,
    private val remoteConfig: RemoteConfig,
    private val preferences: Preferences
) {

    // Is enabled through the remote config
    private var isEnabled: Boolean? = null
        get() {
            if (field == null) field = remoteConfig.getBoolean("toto_enabled", true)
            return field ?: true
        }

    fun disable() {
        // Stays false for this instance, since the getter reads remote config only while unset.
        isEnabled = false
    }

    /**
     * Starts worker work if needed
     */
    fun register(force: Boolean = false) {
        // force skips only the registered check, never the enabled check.
        if (isEnabled == true && (force || !preferences.isRegistered)) {
            RegisterWorker.schedule(context)
        }
    }
}
