package com.calvonex.library.ble

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.calvonex.library.ble.calculate.BasicCalculateFactory
import com.calvonex.library.ble.config.BasicConfigFactory
import com.calvonex.library.ble.observer.BleObserver
import com.skybeacon.sdk.locate.SKYBeacon
import java.util.Locale
import kotlin.math.pow

/**
 * Beacon positioning. Scans for iBeacon frames with the platform's BLE scanner from construction
 * until [exit]; every [period] ms the beacons seen within the last [keepTime] ms (the newest
 * sighting of each device) go through [configFactory], nearest first to [calculateFactory], and
 * [BleObserver]'s listeners get onNumChange for a valid result and onBeaconsChange with the list.
 * Without Bluetooth (or without the permission) nothing is seen and only empty lists are reported.
 *
 * @param debug logs each period's outcome
 */
class BleManager(
        context: Context,
        private val keepTime: Long,
        private val period: Long,
        private val debug: Boolean,
        private val configFactory: BasicConfigFactory,
        private val calculateFactory: BasicCalculateFactory
) {
    private class Sighting(val beacon: SKYBeacon, val time: Long)

    private val main = Handler(Looper.getMainLooper())
    private val sightings = LinkedHashMap<String, Sighting>()
    private val scanner: BluetoothLeScanner? =
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.bluetoothLeScanner

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val data = result.scanRecord?.getManufacturerSpecificData(APPLE_ID) ?: return
            parseIBeacon(data, result.rssi, result.device?.address ?: "")?.let { onBeacon(it) }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }
    }

    private val ticker = object : Runnable {
        override fun run() {
            tick()
            main.postDelayed(this, period)
        }
    }

    init {
        try {
            scanner?.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback)
        } catch (e: SecurityException) {
            Log.w(TAG, "no permission to scan", e)
        }
        main.postDelayed(ticker, period)
    }

    /** Records one sighting (the scan callback calls it for every iBeacon frame). */
    fun onBeacon(beacon: SKYBeacon, time: Long = SystemClock.elapsedRealtime()) {
        val key = if (beacon.mac.isNotEmpty()) beacon.mac else "${beacon.proximityUUID}/${beacon.major}/${beacon.minor}"
        sightings[key] = Sighting(beacon, time)
    }

    /** One period: forgets old sightings, selects, calculates and tells the listeners. */
    fun tick(now: Long = SystemClock.elapsedRealtime()) {
        sightings.values.removeAll { now - it.time > keepTime }
        val accepted = configFactory.filter(sightings.values.map { it.beacon }).sortedBy { it.distance }
        val result = calculateFactory.calculate(accepted)
        if (debug) Log.d(TAG, "${accepted.size} beacons, minor ${result.minor} rssi ${result.rssi} distance ${result.distance}")
        if (result.isValid) BleObserver.notifyNumChange(result.minor, result.rssi, result.distance)
        BleObserver.notifyBeaconsChange(accepted)
    }

    /** Stops scanning and the periodic hand-over. */
    fun exit() {
        main.removeCallbacks(ticker)
        try {
            scanner?.stopScan(scanCallback)
        } catch (e: Exception) {
            // Bluetooth turned off meanwhile, or the permission is gone: the scan has ended anyway.
        }
        sightings.clear()
    }

    companion object {
        private const val TAG = "BleManager"
        /** Bluetooth SIG company id that iBeacon frames are sent under. */
        const val APPLE_ID = 0x004C

        /**
         * Reads an iBeacon frame (the manufacturer data after the company id: 0x02 0x15, 16 bytes
         * UUID, major, minor, measured power at 1 m); null for any other frame.
         */
        @JvmStatic
        fun parseIBeacon(data: ByteArray, rssi: Int, mac: String): SKYBeacon? {
            if (data.size < 23 || data[0] != 0x02.toByte() || data[1] != 0x15.toByte()) return null
            val hex = (2 until 18).joinToString("") { String.format(Locale.US, "%02X", data[it]) }
            val uuid = "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-${hex.substring(16, 20)}-${hex.substring(20)}"
            val major = (data[18].toInt() and 0xff shl 8) or (data[19].toInt() and 0xff)
            val minor = (data[20].toInt() and 0xff shl 8) or (data[21].toInt() and 0xff)
            val txPower = data[22].toInt()
            return SKYBeacon(uuid, major, minor, rssi, txPower, distance(rssi, txPower), mac)
        }

        /** Distance in metres from the received and the 1 m signal strength (free-space path loss). */
        @JvmStatic
        fun distance(rssi: Int, txPower: Int): Double =
                if (rssi >= 0 || txPower >= 0) -1.0 else 10.0.pow((txPower - rssi) / 20.0)
    }
}
