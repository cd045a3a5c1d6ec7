package com.calvonex.frame.hdplayer.util

object ControllerUtil {

    /** Position as thousandths of the duration (0..1000), for a SeekBar with max 1000. */
    fun progressBarValue(duration: Long, position: Long): Int =
            if (duration <= 0) 0 else (position * 1000 / duration).toInt().coerceIn(0, 1000)
}
