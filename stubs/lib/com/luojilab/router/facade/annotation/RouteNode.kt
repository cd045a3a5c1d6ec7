// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.router.facade.annotation

/** Marks an Activity reachable as DDComp://<host><path>; the host's route table lists it. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RouteNode(val path: String, val desc: String = "")
