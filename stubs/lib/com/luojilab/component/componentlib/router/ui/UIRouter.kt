// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.router.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle

/** Opens "DDComp://<host>/<path>" addresses through the route tables of the registered hosts. */
class UIRouter private constructor() {
    private val routers = LinkedHashMap<String, IComponentRouter>()

    /** Loads the route table com.luojilab.gen.router.<Host>UiRouter of [host]. */
    @Synchronized
    fun registerUI(host: String) {
        val name = "com.luojilab.gen.router." + host.substring(0, 1).toUpperCase() + host.substring(1) + "UiRouter"
        routers[host] = Class.forName(name).newInstance() as IComponentRouter
    }

    @Synchronized
    fun unregisterUI(host: String) {
        routers.remove(host)
    }

    /** Starts the Activity routed at [url] with [bundle] as extras; false when no registered host routes it. */
    fun openUri(context: Context, url: String, bundle: Bundle?): Boolean {
        val uri = Uri.parse(url)
        val router = synchronized(this) { routers[uri.host] } ?: return false
        return router.verifyUri(uri) && router.openUri(context, uri, bundle)
    }

    companion object {
        private val instance = UIRouter()

        @JvmStatic
        fun getInstance(): UIRouter = instance
    }
}
