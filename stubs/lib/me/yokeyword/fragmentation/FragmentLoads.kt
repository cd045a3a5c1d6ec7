// Stand-in for Fragmentation (me.yokeyword.fragmentation): small working replacement of the members this app calls.
package me.yokeyword.fragmentation

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/** The fragment transactions shared by SupportActivity (its own manager) and SupportFragment (its child manager). */
internal object FragmentLoads {

    fun loadRoot(fm: FragmentManager, containerId: Int, fragment: ISupportFragment) {
        val f = fragment as Fragment
        fm.beginTransaction().add(containerId, f, f.javaClass.name).commitAllowingStateLoss()
    }

    /** Adds all [fragments] to [containerId] and hides every one but the one at [showPosition]. */
    fun loadMultipleRoot(fm: FragmentManager, containerId: Int, showPosition: Int, fragments: Array<out ISupportFragment?>) {
        val ft = fm.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            val f = fragment as Fragment
            ft.add(containerId, f, f.javaClass.name)
            if (i != showPosition) ft.hide(f)
        }
        ft.commitAllowingStateLoss()
    }

    fun showHide(fm: FragmentManager, show: ISupportFragment?, hide: ISupportFragment?) {
        if (show === hide) return
        val ft = fm.beginTransaction().show(show as Fragment)
        if (hide != null) ft.hide(hide as Fragment)
        ft.commitAllowingStateLoss()
    }

    /** The fragment of class [cls] added to [fm] by the loads above (they tag with the class name). */
    @Suppress("UNCHECKED_CAST")
    fun <T : ISupportFragment> find(fm: FragmentManager, cls: Class<T>): T? = fm.findFragmentByTag(cls.name) as T?
}
