/*
 * Search screen with a persisted history of tag chips and a combined result list. The view
 * animator vaSearch shows history at child 0, results at child 1 and an empty state at child 2.
 * Pressing Enter or tapping a history tag calls doSearch. doSearch moves the keyword to the front
 * of the history and redraws the tags. When the network is connected it then requests results,
 * merging exhibits (type 1) and products (type 2) into one list for the adapter.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.calvonex.basicservice.project.bean.SearchRecord
import com.calvonex.basicservice.project.config.SearchConfig
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.adapter.SearchAdapter
import com.calvonex.smart.tasly.m.ext.KTextWatcher
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tsl.m.bean.SearchBean
import com.calvonex.smart.tsl.m.bean.SearchResp
import com.calvonex.zwf.commonutil.KeyboardUtil
import com.jaeger.library.StatusBarUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.toast

class SearchActivity : BaseActivity() {

    private val adapter: SearchAdapter by lazy { SearchAdapter() }
    /**
     * Reused buffer for each search's merged results, and the same list handed to the adapter.
     */
    private var data: MutableList<SearchBean> = mutableListOf()

    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        etSearch.addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                if (it.isNullOrBlank()) {
                    ivClear.visibility = View.GONE
                    // Clearing the text returns to the history panel, even if results were
                    // showing.
                    vaSearch.displayedChild = 0
                } else {
                    ivClear.visibility = View.VISIBLE
                }
            }
        })
        tvCancel.setOnClickListener { finish() }
        ivClear.setOnClickListener { etSearch.setText("") }
        ivDelete.setOnClickListener {
            // Replaces the stored record with an empty one, then redraws so the tag area empties
            // at once.
            SearchConfig.searchRecord = SearchRecord(arrayListOf())
            showSearchRecord()
        }
        etSearch.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtil.closeKeyboard(etSearch, this@SearchActivity)
                doSearch(etSearch.text.toString())
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it.
            false
        }
        rvSearch.layoutManager = LinearLayoutManager(this)
        // The adapter is attached here and only filled once a search succeeds.
        rvSearch.adapter = adapter
        showSearchRecord()
    }

    fun doSearch(keyword: String) {
        // Blank input shows the field's hint as a toast and touches neither the history nor the
        // network.
        if (keyword.isBlank()) {
            toast(etSearch.hint)
            return
        }
        val record = SearchConfig.searchRecord
        // Removing before inserting at 0 keeps the history free of duplicates with the newest
        // first, e.g. [a, b, c] searched for b gives [b, a, c].
        record.list.remove(keyword)
        record.list.add(0, keyword)
        // The mutated record is assigned back to SearchConfig instead of relying only on the
        // in-place change.
        SearchConfig.searchRecord = record
        // The history is redrawn before the request, and this also switches vaSearch back to child
        // 0 until results arrive.
        showSearchRecord()
        if (CommonUtil.isNetworkConnected()) {
            HttpHelper.search(keyword).subscribe(HttpSubsciber(object : HttpCallback<SearchResp>() {
                override fun onSuccess(t: SearchResp) {
                    // Cleared so results from an earlier search do not pile up in the shared list.
                    data.clear()
                    t.exhibit.forEach {
                        data.add(SearchBean(it.exhibit_id, it.exhibit_name, it.exhibit_list_img, it.content_url, 1))
                    }
                    t.product.forEach {
                        // Product URLs are built by prefixing a fixed host to the relative
                        // content_url; exhibit URLs are used as returned.
                        data.add(SearchBean(it.id, it.title, it.img, "http://content.example${it.content_url}", 2))
                    }
                    // Child 2 is the empty state; the adapter keeps its previous data in that
                    // case.
                    if (data.isEmpty()) {
                        vaSearch.displayedChild = 2
                    } else {
                        vaSearch.displayedChild = 1
                        adapter.setNewData(data)
                    }
                }

                override fun onError(vararg msg: String) {
                    toast(msg[1].toString())
                }

            }, lifecycle))

        } else {
            toast(getString(R.string.common_net_error_p))
        }
    }

    private fun showSearchRecord() {
        vaSearch.displayedChild = 0
        // Only the ten most recent search records are shown
        var list: List<String> = SearchConfig.searchRecord.list
        // History is stored newest first, so the first ten are the most recent; e.g. 14 stored
        // entries show indices 0 to 9.
        if (list.size > 10) {
            list = list.subList(0, 10)
        }
        tflSearchRecord.adapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout, position: Int, keyword: String): View {
                (LayoutInflater.from(this@SearchActivity).inflate(R.layout.item_search_record, tflSearchRecord, false) as TextView).run {
                    text = keyword
                    setOnClickListener {
                        doSearch(keyword)
                    }
                    return this
                }
            }
        }
        tflSearchRecord.setOnTagClickListener { _, position, _ ->
            val searchStr = list[position]
            etSearch.setText(searchStr)
            doSearch(searchStr)
            true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }
}
