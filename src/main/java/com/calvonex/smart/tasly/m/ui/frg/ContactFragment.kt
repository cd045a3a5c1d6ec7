/*
 * Hosts three child pages in one frame layout and switches between them from the rgContract radio
 * group: an intro web page, a TrafficFg page and a FeecFg feedback form. On first creation it
 * builds all three with AppConfig.language in their addresses and loads them together. After a
 * recreation it looks the attached children up by class instead, so mFragments holds the live
 * instances. changeFragment then shows the chosen slot and hides the previous one.
 */
package com.calvonex.smart.tasly.m.ui.frg

import android.os.Bundle
import com.calvonex.basicservice.project.config.AppConfig
import com.calvonex.basicservice.template.base.BaseFragment
import com.calvonex.smart.tasly.m.R
import kotlinx.android.synthetic.main.fragment_contact.*
import me.yokeyword.fragmentation.SupportFragment

class ContactFragment : BaseFragment() {

    /**
     * Indexed by FIRST, SECOND and THIRD; filled in onActivityCreated before any switch can
     * happen.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(3)
    /**
     * Starts at FIRST to match the child shown first by loadMultipleRootFragment.
     */
    private var nowPosition: Int = 0
    private var prePosition: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact
    }

    override fun initData() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The new instance serves only for its class; a non-null result means the children are
        // already attached and must not be added again.
        val fragment = findChildFragment(ContactDetailFg.newInstance("http://app.example/api/intro_html?p=a&language=${AppConfig.language}&intro_id=3").javaClass)
        if (fragment == null) {
            mFragments[FIRST] = ContactDetailFg.newInstance( "http://app.example/api/intro_html?p=a&language=${AppConfig.language}&intro_id=3")
            mFragments[SECOND] = TrafficFg.newInstance( "http://app.example/api/intro_html?p=a&language=${AppConfig.language}&intro_id=4")
            mFragments[THIRD] = FeecFg.newInstance( "http://app.example/api/intro_html?p=a&language=${AppConfig.language}&intro_id=1")

            // Adds all three children to frameLayout and shows only the one at FIRST; the others
            // stay hidden until selected.
            loadMultipleRootFragment(R.id.frameLayout, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD])
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = fragment
            mFragments[SECOND] =  findChildFragment(TrafficFg.newInstance("http://app.example/api/intro_html?p=a&language=${AppConfig.language}&intro_id=4").javaClass)
            mFragments[THIRD] = findChildFragment(FeecFg.newInstance("http://app.example/api/intro_html?p=a&language=${AppConfig.language}&intro_id=1").javaClass)
        }
        rgContract.setOnCheckedChangeListener {
            group, checkedId ->
            when (checkedId) {
                com.calvonex.smart.tsl.m.R.id.rbContact -> changeFragment(FIRST)
                R.id.rbTraffic -> changeFragment(SECOND)
                R.id.rbFeedback -> changeFragment(THIRD)
            }
        }
    }

    private fun changeFragment(position: Int) {

        // Choosing the slot already shown does nothing. For example, at 0 choosing 2 sets
        // prePosition to 0 and nowPosition to 2, then shows slot 2 and hides slot 0.
        if (nowPosition != position) {
            prePosition = nowPosition
            nowPosition = position
            showHideFragment(mFragments[nowPosition], mFragments[prePosition])
        }
    }

    companion object {
        private val FIRST = 0
        private val SECOND = 1
        private val THIRD = 2

        fun newInstance(): ContactFragment {
            val bundle = Bundle()
            val fragment = ContactFragment()
            fragment.arguments = bundle
            return fragment
        }
    }



}
