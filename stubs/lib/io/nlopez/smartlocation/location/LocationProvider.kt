// Stand-in for SmartLocation 3.x (io.nlopez.smartlocation): small working replacement of the members this app calls.
package io.nlopez.smartlocation.location

import android.content.Context
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.location.config.LocationParams

interface LocationProvider {
    fun init(context: Context)

    fun start(listener: OnLocationUpdatedListener, params: LocationParams, singleUpdate: Boolean)

    fun stop()
}
