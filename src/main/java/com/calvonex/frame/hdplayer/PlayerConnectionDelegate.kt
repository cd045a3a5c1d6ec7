package com.calvonex.frame.hdplayer

import android.app.Activity
import android.os.Bundle

/**
 * Connects the main activity to the process-wide [HDExoPlayer]: onCreate sets the player up,
 * onDestroy of the finishing activity releases it (a recreated activity keeps it playing).
 */
class PlayerConnectionDelegate(private val activity: Activity) {

    fun onCreate(savedInstanceState: Bundle?) {
        HDExoPlayer.connect()
    }

    fun onDestroy() {
        if (activity.isFinishing) HDExoPlayer.release()
    }
}
