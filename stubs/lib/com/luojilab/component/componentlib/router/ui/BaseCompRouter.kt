// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.router.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** What every generated route table shares: a host, its paths' screens, and how a route is opened. */
abstract class BaseCompRouter(private val host: String) : IComponentRouter {
    @JvmField
    protected val routeMapper = HashMap<String, Class<out Activity>>()

    override fun openUri(context: Context, uri: Uri, bundle: Bundle?): Boolean {
        if (!verifyUri(uri)) return false
        val intent = Intent(context, routeMapper[uri.path])
        if (bundle != null) intent.putExtras(bundle)
        // Started from a non-Activity context, the Activity needs a task of its own.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    override fun verifyUri(uri: Uri): Boolean = host == uri.host && routeMapper.containsKey(uri.path)
}
