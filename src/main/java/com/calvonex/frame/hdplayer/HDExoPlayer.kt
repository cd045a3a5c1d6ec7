package com.calvonex.frame.hdplayer

import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.calvonex.basicservice.template.base.BaseApp
import com.calvonex.frame.hdplayer.model.MusicTrack

/**
 * The one narration player of the app, over a MediaPlayer. Every state change is broadcast
 * (through the application, to the app's own package): "com.calvonex.player.listener." + play, pause, buffering, completed, error,
 * and, every 500 ms while sound plays, changed with the Long extras duration, position and
 * bufferedPosition (ms).
 *
 * isPlaying() is true from play() (or prepare with playWhenReady) until pause(), the end of the
 * track or an error, so a track still loading counts as playing. The current track id is the id
 * of the last prepared track, -1 for none; callers also set it themselves.
 */
object HDExoPlayer {
    private const val PREFIX = "com.calvonex.player.listener."
    private const val TICK_MS = 500L

    private val main = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var track: MusicTrack? = null
    private var preparing = false
    private var prepared = false
    private var playWhenReady = false
    private var bufferedPercent = 0
    private var trackId = -1

    private val tick = object : Runnable {
        override fun run() {
            if (prepared && player?.isPlaying == true) {
                sendChanged()
                main.postDelayed(this, TICK_MS)
            }
        }
    }

    /** Sets up the MediaPlayer ahead of the first track. */
    fun connect() {
        if (player == null) player = createPlayer()
    }

    fun getCurrentTrackId(): Int = trackId

    fun setCurrentTrackId(id: Int) {
        trackId = id
    }

    fun isPlaying(): Boolean = playWhenReady

    /** Loads [musicTrack] from its start; it starts as soon as it is ready if [playWhenReady]. */
    fun prepare(musicTrack: MusicTrack, playWhenReady: Boolean) {
        val p = player ?: createPlayer().also { player = it }
        main.removeCallbacks(tick)
        p.reset()
        track = musicTrack
        trackId = musicTrack.id
        prepared = false
        this.playWhenReady = playWhenReady
        bufferedPercent = if (musicTrack.online) 0 else 100
        try {
            p.setDataSource(musicTrack.url)
            p.prepareAsync()
            preparing = true
        } catch (e: Exception) {
            failed()
            return
        }
        send("buffering")
        if (playWhenReady) send("play")
    }

    /** Starts or resumes the current track; after an error it is loaded again. */
    fun play() {
        val t = track ?: return
        if (!prepared && !preparing) {
            prepare(t, true)
            return
        }
        if (playWhenReady) return
        playWhenReady = true
        if (prepared) start()
        send("play")
    }

    fun pause() {
        if (!playWhenReady) return
        playWhenReady = false
        main.removeCallbacks(tick)
        val p = player
        if (prepared && p != null && p.isPlaying) p.pause()
        send("pause")
    }

    /** Moves to [positionMs] of the current track. */
    fun seekTo(positionMs: Long) {
        val p = player ?: return
        if (!prepared) return
        p.seekTo(positionMs.coerceIn(0, getDuration()).toInt())
        sendChanged()
    }

    /** Length of the current track in ms, 0 while none is ready. */
    fun getDuration(): Long {
        val p = player ?: return 0
        return if (prepared) p.duration.toLong().coerceAtLeast(0) else 0
    }

    /** Stops and frees the player; the track id goes back to -1. */
    fun release() {
        main.removeCallbacks(tick)
        player?.release()
        player = null
        track = null
        preparing = false
        prepared = false
        playWhenReady = false
        trackId = -1
    }

    private fun createPlayer(): MediaPlayer = MediaPlayer().apply {
        setOnPreparedListener {
            preparing = false
            prepared = true
            // HDExoPlayer's start (which also starts the progress ticks), not MediaPlayer.start of this apply block.
            if (playWhenReady) this@HDExoPlayer.start()
        }
        setOnBufferingUpdateListener { _, percent -> bufferedPercent = percent }
        setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) send("buffering")
            false
        }
        setOnCompletionListener {
            main.removeCallbacks(tick)
            playWhenReady = false
            sendChanged()
            send("completed")
        }
        setOnErrorListener { mp, _, _ ->
            mp.reset()
            failed()
            true
        }
    }

    private fun start() {
        player?.start()
        main.removeCallbacks(tick)
        main.post(tick)
    }

    private fun failed() {
        main.removeCallbacks(tick)
        preparing = false
        prepared = false
        playWhenReady = false
        send("error")
    }

    private fun sendChanged() {
        val p = player ?: return
        if (!prepared) return
        val duration = getDuration()
        send("changed", Intent()
                .putExtra("duration", duration)
                .putExtra("position", p.currentPosition.toLong())
                .putExtra("bufferedPosition", duration * bufferedPercent / 100))
    }

    private fun send(action: String, intent: Intent = Intent()) {
        val context = BaseApp.instance.applicationContext
        context.sendBroadcast(intent.setAction(PREFIX + action).setPackage(context.packageName))
    }
}
