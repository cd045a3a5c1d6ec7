// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.applicationlike

/** A component's entry: registers its routes and services on create and removes them on stop. */
interface IApplicationLike {
    fun onCreate()
    fun onStop()
}
