package com.calvonex.library.ble.calculate

/**
 * A position: the minor of the beacon it is at, that beacon's rssi (dBm) and distance (m).
 * The no-argument form means "no position" ([isValid] false) and is not reported.
 */
class CalculateResult(val minor: Int = -1, val rssi: Int = 0, val distance: Double = -1.0) {
    val isValid: Boolean get() = minor >= 0
}
