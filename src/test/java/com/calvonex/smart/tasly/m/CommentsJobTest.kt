package com.calvonex.smart.tasly.m

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tasly.m.ui.act.CommentsActivity
import com.calvonex.smart.tasly.m.ui.act.LoginActivity
import com.calvonex.smart.tsl.m.bean.CommentBean
import kotlinx.android.synthetic.main.comments_activity_comment.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J19: an exhibit's comments - empty view, sending from the keyboard's send action (login needed). */
@Config(qualifiers = "zh-rCN")
class CommentsJobTest : AppTestSupport() {

    private fun open() = launch<CommentsActivity>(Intent(RuntimeEnvironment.getApplication(), CommentsActivity::class.java)
            .putExtra(CommentsActivity.TITLE, "晒药场").putExtra(CommentsActivity.ID, "4").putExtra(CommentsActivity.TYPE, "2"))

    @Test
    fun sendFromTheKeyboardNeedsLoginThenTheCommentIsListed() {
        val screen = open()
        waitUntil { screen.comments_textview2.visibility == View.VISIBLE }
        assertEquals("暂无评论", screen.comments_textview2.text.toString())

        screen.comments_edittext.setText("晒药场很壮观")
        screen.comments_edittext.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        val user = signIn()
        screen.comments_edittext.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(listOf("评论成功"), ShadowToast.getLatestToast().view!!.shownTexts())
        var held: List<CommentBean>? = null
        HttpHelper.getCommentList("4", "2", "0", "100", "").subscribe { held = it }
        waitUntil { held != null }
        assertEquals("晒药场很壮观", held!!.single().comment)

        val again = open()
        waitUntil { again.recylerView.childCount == 1 }
        assertEquals(listOf(user.nickname, "晒药场很壮观"), again.recylerView.shownTexts().filter { it != held!![0].datetime })
        assertEquals(View.GONE, again.comments_textview2.visibility)
    }
}
