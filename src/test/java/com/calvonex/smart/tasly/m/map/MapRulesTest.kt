package com.calvonex.smart.tasly.m.map

import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.smart.tasly.m.tool.MapUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules under the outdoor map: distances between points, and which beacon readings count. */
class MapRulesTest : MapScreenTest() {
    @Test
    fun distanceInMetres() {
        // One degree along a meridian, and one degree of longitude at 60° (half as long).
        assertEquals(111195.0, MapUtils.GetDistance(0f, 0f, 1.0, 0.0).toDouble(), 1.0)
        assertEquals(55597.0, MapUtils.GetDistance(60f, 10f, 60.0, 11.0).toDouble(), 1.0)
    }

    @Test
    fun beaconBelowTheExhibitThresholdIsIgnored() {
        start()
        // 银杏古树: beacon 2001, threshold -75 dBm, pixel (600, 428.6); the map opens on (1000, 300).
        BleObserver.notifyNumChange(2001, -76, 3.0)
        assertCentre(1000.0, 300.0)
        BleObserver.notifyNumChange(2001, -75, 3.0)
        assertCentre(600.0, 428.6)
    }
}
