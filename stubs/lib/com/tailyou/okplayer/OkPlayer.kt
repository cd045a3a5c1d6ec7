// Stand-in for OkPlayer (com.tailyou.okplayer): small working replacement of the members this app calls.
package com.tailyou.okplayer

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

/**
 * One process-wide MediaPlayer for narration (a plain singleton instead of a service, so nothing
 * has to be declared in the manifest). notifyNewMp3 plays a URL once prepared, notifyPlay resumes,
 * notifyPause pauses; a ringing phone pauses playback. Registered PlayReceivers get the events.
 */
object OkPlayer {
    private val main = Handler(Looper.getMainLooper())
    private val receivers = mutableListOf<PlayReceiver>()
    private var player: MediaPlayer? = null
    private var prepared = false
    private val progress = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (prepared && p.isPlaying) {
                val position = p.currentPosition
                receivers.toList().forEach { it.onProgressUpdate(position) }
                main.postDelayed(this, 500)
            }
        }
    }

    /** Sets up the player once; prefixAction (the caller's package name) is not needed here. */
    @JvmStatic
    fun startPlayService(context: Context, prefixAction: String) {
        if (player != null) return
        val p = MediaPlayer()
        p.setOnPreparedListener {
            prepared = true
            it.start()
            val duration = it.duration
            receivers.toList().forEach { r -> r.onPlayPrepared(duration) }
            startProgress()
        }
        // After the end the track stays prepared, so notifyPlay starts it again from the beginning.
        p.setOnCompletionListener { completed() }
        p.setOnErrorListener { _, _, _ ->
            prepared = false
            player?.reset()
            completed()
            true
        }
        player = p
        try {
            val app = context.applicationContext
            val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephony.listen(object : PhoneStateListener() {
                override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                    when (state) {
                        TelephonyManager.CALL_STATE_RINGING -> {
                            notifyPause(app)
                            receivers.toList().forEach { it.onStateRinging() }
                        }
                        TelephonyManager.CALL_STATE_IDLE -> receivers.toList().forEach { it.onStateIdle() }
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE)
        } catch (e: SecurityException) {
            // Without the phone-state permission playback just is not paused for calls.
        }
    }

    private fun completed() {
        main.removeCallbacks(progress)
        receivers.toList().forEach { it.onPlayCompleted() }
    }

    private fun startProgress() {
        main.removeCallbacks(progress)
        main.post(progress)
    }

    @JvmStatic
    fun notifyNewMp3(context: Context, url: String) {
        val p = player ?: return
        prepared = false
        main.removeCallbacks(progress)
        p.reset()
        try {
            p.setDataSource(url)
            p.prepareAsync()
        } catch (e: Exception) {
            p.reset()
            completed()
        }
    }

    @JvmStatic
    fun notifyPlay(context: Context) {
        val p = player ?: return
        if (prepared && !p.isPlaying) {
            p.start()
            startProgress()
        }
    }

    @JvmStatic
    fun notifyPause(context: Context) {
        val p = player ?: return
        if (prepared && p.isPlaying) p.pause()
        main.removeCallbacks(progress)
    }

    @JvmStatic
    fun registerPlayReceiver(context: Context, receiver: PlayReceiver) {
        if (receiver !in receivers) receivers.add(receiver)
    }

    @JvmStatic
    fun unregisterPlayReceiver(context: Context, receiver: PlayReceiver) {
        receivers.remove(receiver)
    }
}
