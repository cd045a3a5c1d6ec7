// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.service

import com.luojilab.component.componentlib.router.ISyringe

/** Fills a target's @Autowired fields through its generated `<Class>$$Router$$Autowired` injector. */
interface AutowiredService {
    fun autowire(instance: Any)

    class Factory private constructor() {
        fun create(): AutowiredService = object : AutowiredService {
            override fun autowire(instance: Any) {
                (Class.forName(instance.javaClass.name + "\$\$Router\$\$Autowired").newInstance() as ISyringe).inject(instance)
            }
        }

        companion object {
            private val instance = Factory()

            @JvmStatic
            fun getInstance(): Factory = instance
        }
    }
}
