// Stand-in for SmartLocation 3.x (io.nlopez.smartlocation): small working replacement of the members this app calls.
package io.nlopez.smartlocation

import android.content.Context
import io.nlopez.smartlocation.location.LocationProvider
import io.nlopez.smartlocation.location.config.LocationParams
import io.nlopez.smartlocation.location.providers.LocationManagerProvider
import java.util.WeakHashMap

/**
 * Entry point: location(provider) gives a control whose start() delivers updates to a listener;
 * SmartLocation.with(sameContext).location().stop() ends every update started for that context.
 */
class SmartLocation private constructor(private val context: Context?) {

    class Builder(private val context: Context) {
        fun build() = SmartLocation(context)
    }

    companion object {
        /** Providers started per context, so that a later control of the same context stops them. */
        private val running = WeakHashMap<Context, MutableList<LocationProvider>>()

        @JvmStatic
        fun with(context: Context?) = SmartLocation(context)
    }

    fun location(): LocationControl = location(LocationManagerProvider())

    fun location(provider: LocationProvider) = LocationControl(provider)

    inner class LocationControl internal constructor(private val provider: LocationProvider) {
        private var params = LocationParams.Builder().build()
        /** One fix unless continuous() was asked for. */
        private var oneFix = true

        fun continuous(): LocationControl {
            oneFix = false
            return this
        }

        fun config(params: LocationParams): LocationControl {
            this.params = params
            return this
        }

        fun start(listener: OnLocationUpdatedListener) {
            val ctx = context!!
            provider.init(ctx)
            provider.start(listener, params, oneFix)
            running.getOrPut(ctx) { mutableListOf() }.add(provider)
        }

        fun stop() {
            running.remove(context ?: return)?.forEach { it.stop() }
        }
    }
}
