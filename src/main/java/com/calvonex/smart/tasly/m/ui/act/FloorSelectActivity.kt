/*
 * Shows a horizontal gallery of floors in which the centred item is the selected one. Tapping the
 * centred item opens the map for that floor. The gallery manager's selection callback marks only
 * the chosen entry of the shared `list` as selected and redraws the rows. Tapping any other row
 * scrolls it to the centre, which fires that same callback.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tsl.m.bean.FloorBean
import com.jaeger.library.StatusBarUtil
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import kotlinx.android.synthetic.main.activity_floor_select.*
import org.jetbrains.anko.startActivity

class FloorSelectActivity : BaseActivity() {

    /**
     * Rows appear in list order, so each entry's index must equal its position: the callback finds
     * an entry by the adapter position, and a tap scrolls to the entry's index.
     */
    val list = listOf(
            FloorBean(0, 3, false, 6),
            FloorBean(1, 2, true, 5),
            FloorBean(2, 1, false, 4),
            FloorBean(3, 0, false, 3)
    )

    override fun getLayoutId(): Int = R.layout.activity_floor_select

    override fun initData() {
        // The grant result isn't acted on, because the callback is empty.
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) { }
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = getString(R.string.map_change)
        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setOnClickListener {
            finish()
        }
        val manager = GalleryLayoutManager(1)
        manager.attach(rvFloor, 1)
        manager.setCallbackInFling(true)
        manager.setOnItemSelectedListener { recyclerView, view, position ->
            val floorBean = list.find { it.index == position }!!
            if (!floorBean.selected) {
                list.forEach {
                    it.selected = position == it.index
                }
                rvFloor.adapter?.notifyDataSetChanged()
            }
        }
        rvFloor.adapter = object : BaseQuickAdapter<FloorBean, BaseViewHolder>(R.layout.layout_floor_item, list) {

            override fun convert(helper: BaseViewHolder, item: FloorBean) {
                // Names come from floor and state; for example, floor 2 selected gives
                // floor_2f_selected and floor_img_2f_selected. getIdentifier returns 0 when no
                // such mipmap exists.
                val floorName = "floor_" + item.floor + "f_" + if (item.selected) "selected" else "normal"
                val floorImg = "floor_img_" + item.floor + "f_" + if (item.selected) "selected" else "normal"

                helper.setImageResource(R.id.iv_floor_txt, resources.getIdentifier(floorName, "mipmap", packageName))
                helper.setImageResource(R.id.iv_floor_img, resources.getIdentifier(floorImg, "mipmap", packageName))

                helper.itemView.setOnClickListener {
                    // Only the row that is already centred opens the map, passing its map_id under
                    // FLOOR.
                    if (manager.curSelectedPosition == item.index) {
                        //打开地图
                        startActivity<MapNeiActivity>("FLOOR" to item.map_id)
                    } else {
                        manager.smoothScrollToPosition(rvFloor, RecyclerView.State(), item.index)
                    }
                }
            }
        }

    }

}
