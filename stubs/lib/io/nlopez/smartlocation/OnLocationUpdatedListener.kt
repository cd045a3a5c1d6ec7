// Stand-in for SmartLocation 3.x (io.nlopez.smartlocation): small working replacement of the members this app calls.
package io.nlopez.smartlocation

import android.location.Location

interface OnLocationUpdatedListener {
    fun onLocationUpdated(location: Location)
}
