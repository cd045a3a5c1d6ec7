// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.router.facade.annotation

/** Marks a field that the class's `$$Router$$Autowired` injector fills from the starting intent. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Autowired
