package com.calvonex.smart.tasly.m

import android.content.Intent
import android.support.v4.app.DialogFragment
import android.view.View
import com.calvonex.smart.tasly.m.ui.act.ExhibitionActivity
import com.othershe.nicedialog.NiceDialog
import kotlinx.android.synthetic.main.activity_exhibition.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** J25: the share sheet of an exhibition; each of its five targets goes through the share service to a toast. */
class ShareJobTest : AppTestSupport() {

    @Test
    fun everyTargetSharesTheExhibition() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExhibitionActivity::class.java)
                .putExtra(ExhibitionActivity.TYPE, "1").putExtra(ExhibitionActivity.TITLE, "医药源流")
        val exhibition = launch<ExhibitionActivity>(intent)
        waitUntil { exhibition.imgs.isNotEmpty() }
        val fm = exhibition.supportFragmentManager
        listOf(R.id.tvZone, R.id.tvWeibo, R.id.tvFriends, R.id.tvWeichat, R.id.tvQQ).forEachIndexed { i, target ->
            exhibition.imageButton4.performClick()
            waitUntil { fm.findFragmentByTag(NiceDialog::class.java.name) != null }
            val sheet = fm.findFragmentByTag(NiceDialog::class.java.name) as DialogFragment
            val toasts = ShadowToast.shownToastCount()
            sheet.dialog!!.findViewById<View>(target).performClick()
            waitUntil { ShadowToast.shownToastCount() == toasts + 1 && fm.findFragmentByTag(NiceDialog::class.java.name) == null }
            assertEquals("target $i", "share success", ShadowToast.getTextOfLatestToast())
        }
        // Cancel closes the sheet without sharing.
        val toasts = ShadowToast.shownToastCount()
        exhibition.imageButton4.performClick()
        waitUntil { fm.findFragmentByTag(NiceDialog::class.java.name) != null }
        (fm.findFragmentByTag(NiceDialog::class.java.name) as DialogFragment).dialog!!
                .findViewById<View>(com.calvonex.basicres.R.id.tvCancel).performClick()
        waitUntil { fm.findFragmentByTag(NiceDialog::class.java.name) == null }
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
