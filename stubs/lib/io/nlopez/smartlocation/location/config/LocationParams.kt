// Stand-in for SmartLocation 3.x (io.nlopez.smartlocation): small working replacement of the members this app calls.
package io.nlopez.smartlocation.location.config

/** How often (ms) and after how much movement (m) updates come, and how accurate they are. */
class LocationParams private constructor(val accuracy: LocationAccuracy, val distance: Float, val interval: Long) {

    class Builder {
        private var accuracy = LocationAccuracy.MEDIUM
        private var distance = 150f
        private var interval = 2500L

        fun setAccuracy(accuracy: LocationAccuracy): Builder {
            this.accuracy = accuracy
            return this
        }

        fun setDistance(distance: Float): Builder {
            this.distance = distance
            return this
        }

        fun setInterval(interval: Long): Builder {
            this.interval = interval
            return this
        }

        fun build() = LocationParams(accuracy, distance, interval)
    }
}
