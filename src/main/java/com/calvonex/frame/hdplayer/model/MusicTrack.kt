package com.calvonex.frame.hdplayer.model

/**
 * One narration track: the exhibit id it belongs to, its title, the audio address (a URL or a
 * file path), the cover picture and whether the address is on the network.
 */
class MusicTrack(
        val id: Int,
        val title: String,
        val url: String,
        val coverRes: Int,
        val online: Boolean
)
