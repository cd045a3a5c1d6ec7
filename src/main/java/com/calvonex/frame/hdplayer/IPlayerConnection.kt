package com.calvonex.frame.hdplayer

/**
 * Implemented by the activity that owns the player connection.
 */
interface IPlayerConnection {
    fun getPlayerDelegate(): PlayerConnectionDelegate
}
