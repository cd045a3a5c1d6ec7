// Stand-in for SmartLocation 3.x (io.nlopez.smartlocation): small working replacement of the members this app calls.
package io.nlopez.smartlocation.location.config

enum class LocationAccuracy { HIGH, MEDIUM, LOW }
