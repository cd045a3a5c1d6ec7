// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.service

/**
 * The JSON service handed to generated injectors. The app's only injector (MapActivity's) autowires
 * plain values and calls no JSON member, so none is declared here.
 */
interface JsonService {

    class Factory private constructor() {
        fun create(): JsonService = object : JsonService {}

        companion object {
            private val instance = Factory()

            @JvmStatic
            fun getInstance(): Factory = instance
        }
    }
}
