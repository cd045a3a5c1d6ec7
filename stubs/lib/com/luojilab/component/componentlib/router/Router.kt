// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.router

import com.luojilab.component.componentlib.applicationlike.IApplicationLike

/** Registry of the services that components offer each other, by name. */
class Router private constructor() {
    private val services = HashMap<String, Any>()

    @Synchronized
    fun addService(serviceName: String, serviceImpl: Any) {
        services[serviceName] = serviceImpl
    }

    @Synchronized
    fun getService(serviceName: String): Any? = services[serviceName]

    @Synchronized
    fun removeService(serviceName: String) {
        services.remove(serviceName)
    }

    companion object {
        private val instance = Router()

        @JvmStatic
        fun getInstance(): Router = instance

        /** Creates the component's [IApplicationLike] named [classname] and starts it. */
        @JvmStatic
        fun registerComponent(classname: String) {
            (Class.forName(classname).newInstance() as IApplicationLike).onCreate()
        }
    }
}
