// Stand-in for Fragmentation (me.yokeyword.fragmentation): small working replacement of the members this app calls.
package me.yokeyword.fragmentation

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * Support Fragment that loads, shows/hides and finds child SupportFragments, and calls [onSupportVisible] /
 * [onSupportInvisible] when it becomes visible to the user or stops being so: resumed, not hidden and inside a
 * visible parent (resume/pause, show/hide, and its parent's changes).
 */
open class SupportFragment : Fragment(), ISupportFragment {

    /** The host activity, set on attach. Public here: the app's listener classes read it from outside. */
    lateinit var _mActivity: FragmentActivity

    private var supportVisible = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        _mActivity = context as FragmentActivity
    }

    override fun onResume() {
        super.onResume()
        updateSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        dispatchSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateSupportVisible()
    }

    override fun onSupportVisible() {}

    override fun onSupportInvisible() {}

    private fun updateSupportVisible() {
        val parent = parentFragment
        val parentVisible = parent == null || (if (parent is SupportFragment) parent.supportVisible else !parent.isHidden)
        dispatchSupportVisible(isResumed && !isHidden && parentVisible)
    }

    private fun dispatchSupportVisible(visible: Boolean) {
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) onSupportVisible() else onSupportInvisible()
        if (isAdded) childFragmentManager.fragments.forEach { (it as? SupportFragment)?.updateSupportVisible() }
    }

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment?) =
            FragmentLoads.loadMultipleRoot(childFragmentManager, containerId, showPosition, toFragments)

    fun showHideFragment(showFragment: ISupportFragment?, hideFragment: ISupportFragment?) =
            FragmentLoads.showHide(childFragmentManager, showFragment, hideFragment)

    fun <T : ISupportFragment> findChildFragment(fragmentClass: Class<T>): T? =
            FragmentLoads.find(childFragmentManager, fragmentClass)
}
