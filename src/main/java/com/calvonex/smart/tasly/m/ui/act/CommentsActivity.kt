/*
 * Screen that lists the comments for one item and lets the user post a new one from the keyboard's
 * send action. The caller must supply the ID and TYPE extras, which openActivity does; initData
 * reads them, binds the adapter to the list, then calls getData, which clears datas and refills it
 * from the server or shows a status message. The adapter is built over datas itself, so both share
 * one list. Sending goes from onEditorAction, which requires a logged-in user, to sendComment,
 * which only shows a toast on success and does not reload the list.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.calvonex.basicservice.project.config.UserInfo
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.adapter.CommentsAdapter
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tsl.m.bean.CommentBean
import com.calvonex.zwf.commonutil.NetUtil
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.comments_activity_comment.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CommentsActivity : BaseActivity(), TextView.OnEditorActionListener {

    var title = ""

    /**
     * Filled from the intent extras in initData and sent with both the list request and each new
     * comment.
     */
    var id = ""
    var type = ""
    var datas = mutableListOf<CommentBean>()
    /**
     * Lazy, so the adapter is first built in initData, wrapping the datas list that getData later
     * fills.
     */
    private val adapter by lazy { CommentsAdapter(R.layout.comments_item_comment_list, datas) }

    override fun getLayoutId(): Int = R.layout.comments_activity_comment

    override fun initArgs() {
        super.initArgs()
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        comments_edittext.setOnEditorActionListener(this)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Keeps the soft keyboard closed when the screen opens, even though the input field is
        // present.
        imm.hideSoftInputFromWindow(comments_edittext.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        recylerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter.bindToRecyclerView(recylerView)
        textView2.text = getString(R.string.common_comments_p)
        // If either extra is missing, getStringExtra returns null and assigning it to these
        // non-null properties throws.
        id = intent.getStringExtra(ID)
        type = intent.getStringExtra(TYPE)
        getData()
        imageButton.setOnClickListener { finish() }
    }

    /**
     * Hides the status text and clears the list first, so a repeat call starts from an empty
     * screen; the request uses the fixed arguments "0" and "2000".
     */
    private fun getData() {
        comments_textview2.visibility = View.GONE
        datas.clear()
        if (NetUtil.isConnected(this)) {
            HttpHelper.getCommentList(id, type, "0", "2000", UserInfo.api_token)
                    .subscribe(HttpSubsciber(object : HttpCallback<List<CommentBean>>() {

                        override fun onSuccess(t: List<CommentBean>) {
                            super.onSuccess(t)
                            // An empty server list leaves datas empty and falls to the no-data
                            // message instead of the adapter.
                            datas.addAll(t)
                            if (datas.size > 0) {
                                adapter.setNewData(datas)
                            } else {
                                comments_textview2.visibility = View.VISIBLE
                                comments_textview2.text = getString(R.string.common_comment_no_data_p)
                                val drawable = resources.getDrawable(R.mipmap.ic_no_data)
                                // Setting bounds is required here because setCompoundDrawables,
                                // unlike its WithIntrinsicBounds variant, draws nothing without
                                // them.
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                                comments_textview2.setCompoundDrawables(null, drawable, null, null)
                            }
                        }

                        override fun onError(vararg msg: String) {
                            super.onError(*msg)
                            // Shows the only message when one is given; with two or more it shows
                            // the second.
                            toast("${if (msg.size == 1) msg[0] else msg[1]}")

                        }

                    }, lifecycle))
        } else {
            // Offline, no request is made and the cleared list stays empty beneath the
            // network-error message.
            comments_textview2.visibility = View.VISIBLE
            comments_textview2.text = getString(R.string.common_net_error_p)
            val drawable = resources.getDrawable(R.mipmap.ic_net_error)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            comments_textview2.setCompoundDrawables(null, drawable, null, null)
        }
    }

    /**
     * Returns true for every action, so the field consumes all editor actions, including ones it
     * ignores.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_UNSPECIFIED -> println("Done_content: ${v.text}")
            EditorInfo.IME_ACTION_SEND -> {
                if (UserInfo.isLogin)
                    // Posting needs a login; otherwise the login screen opens and the typed text
                    // stays in the field.
                    sendComment(v.text.toString())
                else startActivity<LoginActivity>()
            }
            EditorInfo.IME_ACTION_DONE -> println("action done for number_content: ${v.text}")
        }
        return true
    }

    private fun sendComment(comment: String) {
        // The id goes in the first or second slot depending on type: type "1" with id "42" sends
        // ("42", "0"), any other type sends ("0", "42").
        HttpHelper.sendComment(if (type == "1") id else "0", if (type == "1") "0" else id, type, UserInfo.api_token, comment)
                .subscribe(HttpSubsciber(object : HttpCallback<Any>() {
                    override fun onSuccess(t: Any) {
                        super.onSuccess(t)
                        showToast()
                    }

                    override fun onError(vararg msg: String) {
                        super.onError(*msg)
                        toast("${if (msg.size == 1) msg[0] else msg[1]}")
                    }
                }, lifecycle))
    }

    /**
     * Shows a centered toast built from a custom layout instead of a text message.
     */
    fun showToast() {
        Toast(this).apply {
            setGravity(Gravity.CENTER, 0, 0)
            view = layoutInflater.inflate(R.layout.comments_toast, null)
            show()
        }
    }

    companion object {
        val ID = "CommentActivity.ID"
        val TITLE = "CommentActivity.TITLE"
        val TYPE = "CommentActivity.TYPE"
        /**
         * The only shown way to fill the extras that initData reads; the title is passed along
         * too.
         */
        fun openActivity(context: Context, title: String, id: String, type: String) {
            context.startActivity<CommentsActivity>(TITLE to title, ID to id, TYPE to type)
        }
    }
}
