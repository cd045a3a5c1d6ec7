// Stand-in for SmartLocation 3.x (io.nlopez.smartlocation): small working replacement of the members this app calls.
package io.nlopez.smartlocation.location.providers

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.location.LocationProvider
import io.nlopez.smartlocation.location.config.LocationAccuracy
import io.nlopez.smartlocation.location.config.LocationParams

/** Updates from the platform LocationManager: GPS for HIGH accuracy, the network otherwise. */
class LocationManagerProvider : LocationProvider {
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    override fun init(context: Context) {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    override fun start(listener: OnLocationUpdatedListener, params: LocationParams, singleUpdate: Boolean) {
        val manager = locationManager!!
        // This stub maps HIGH to GPS and every other accuracy to the network provider, whereas
        // SmartLocation passes LocationManager a Criteria built from the accuracy.
        val provider = if (params.accuracy == LocationAccuracy.HIGH) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        val updates = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                listener.onLocationUpdated(location)
                if (singleUpdate) stop()
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
        locationListener = updates
        manager.requestLocationUpdates(provider, params.interval, params.distance, updates, Looper.getMainLooper())
    }

    override fun stop() {
        locationListener?.let { locationManager?.removeUpdates(it) }
        locationListener = null
    }
}
