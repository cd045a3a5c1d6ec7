// Stand-in for OkPlayer (com.tailyou.okplayer): small working replacement of the members this app calls.
package com.tailyou.okplayer

/** Player events, delivered on the main thread to the receivers registered with OkPlayer. */
abstract class PlayReceiver {
    /** The track is prepared and starts playing; duration in ms. */
    abstract fun onPlayPrepared(duration: Int)

    /** The playing position in ms, about every 500 ms while playing. */
    abstract fun onProgressUpdate(position: Int)

    /** The track reached its end (or could not be played). */
    abstract fun onPlayCompleted()

    /** The phone went back to idle after a call. */
    open fun onStateIdle() {}

    /** The phone is ringing; playback has been paused. */
    open fun onStateRinging() {}
}
