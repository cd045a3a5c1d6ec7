// Stand-in for DDComponent (com.luojilab.*): small working replacement of the members this app calls.
package com.luojilab.component.componentlib.router.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle

/** One host's route table (com.luojilab.gen.router.<Host>UiRouter). */
interface IComponentRouter {
    /** Opens the screen routed at [uri] with [bundle] as extras; false when this table has no such route. */
    fun openUri(context: Context, uri: Uri, bundle: Bundle?): Boolean

    fun verifyUri(uri: Uri): Boolean
}
