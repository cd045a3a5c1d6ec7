// Stand-in for Fragmentation (me.yokeyword.fragmentation): small working replacement of the members this app calls.
package me.yokeyword.fragmentation

/** A fragment told when it becomes visible to the user and when it stops being so. */
interface ISupportFragment {
    fun onSupportVisible()
    fun onSupportInvisible()
}
