package com.calvonex.smart.tsl.m.factory

import com.calvonex.library.ble.config.BasicConfigFactory
import com.skybeacon.sdk.locate.SKYBeacon

/**
 * Default beacon selection: only sightings with a signal and a distance count.
 *
 * @property isMinor Boolean beacons with the same minor stand for one place, so only the
 * strongest of them is kept
 */
class MyDefaultConfigFactory(private val isMinor: Boolean = false) : BasicConfigFactory {

    override fun filter(beacons: List<SKYBeacon>): List<SKYBeacon> {
        val valid = beacons.filter { it.rssi < 0 && it.distance > 0 }
        return if (isMinor) valid.sortedByDescending { it.rssi }.distinctBy { it.minor } else valid
    }
}
