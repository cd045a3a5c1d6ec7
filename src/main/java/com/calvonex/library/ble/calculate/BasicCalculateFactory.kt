package com.calvonex.library.ble.calculate

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * Decides the position from the beacons of one period (accepted by the config factory, nearest
 * first).
 */
interface BasicCalculateFactory {
    fun calculate(beacons: List<SKYBeacon>): CalculateResult
}
