// Stand-in for Fragmentation (me.yokeyword.fragmentation): small working replacement of the members this app calls.
package me.yokeyword.fragmentation

import android.support.v7.app.AppCompatActivity

/** AppCompatActivity that loads, shows/hides and finds its root SupportFragments. */
open class SupportActivity : AppCompatActivity() {

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) =
            FragmentLoads.loadRoot(supportFragmentManager, containerId, toFragment)

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment?) =
            FragmentLoads.loadMultipleRoot(supportFragmentManager, containerId, showPosition, toFragments)

    /** Shows [showFragment] and hides [hideFragment]; both were loaded by [loadMultipleRootFragment]. */
    fun showHideFragment(showFragment: ISupportFragment?, hideFragment: ISupportFragment?) =
            FragmentLoads.showHide(supportFragmentManager, showFragment, hideFragment)

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
            FragmentLoads.find(supportFragmentManager, fragmentClass)
}
