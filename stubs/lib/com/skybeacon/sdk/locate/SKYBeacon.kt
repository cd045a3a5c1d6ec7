// Stand-in for the SKYBeacon SDK (com.skybeacon.sdk.locate): plain data type of one beacon sighting,
// filled in by the app's beacon manager from an iBeacon frame.
package com.skybeacon.sdk.locate

data class SKYBeacon(
    var proximityUUID: String = "",
    var major: Int = 0,
    var minor: Int = 0,
    /** Received signal strength, dBm. */
    var rssi: Int = 0,
    /** Signal strength at 1 m as sent in the frame, dBm. */
    var measuredPower: Int = 0,
    /** Estimated distance, m. */
    var distance: Double = 0.0,
    /** The device's Bluetooth address. */
    var mac: String = ""
)
