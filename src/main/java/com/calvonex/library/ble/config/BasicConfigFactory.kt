package com.calvonex.library.ble.config

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * Chooses which of the beacons seen in one period may be used for positioning.
 */
interface BasicConfigFactory {
    fun filter(beacons: List<SKYBeacon>): List<SKYBeacon>
}
