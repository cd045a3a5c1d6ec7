// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.router

/** Fills a target's @Autowired fields (implemented by each `<Class>$$Router$$Autowired`). */
interface ISyringe {
    fun inject(target: Any)
}
