package com.calvonex.library.ble.observer;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

/**
 * Told by {@link BleObserver} what the beacon manager found in each period.
 */
public interface OnBleChangeListener {

    /** The position the calculate factory settled on: the beacon's minor, its rssi and distance (m). */
    void onNumChange(int autoNum, int rssi, double distance);

    /** The beacons of the period that the config factory accepted, nearest first. */
    void onBeaconsChange(List<SKYBeacon> beacons);
}
