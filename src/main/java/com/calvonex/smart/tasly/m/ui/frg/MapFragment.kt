/*
 * Shows an indoor tile map for one floor at a time, puts exhibit or service markers on it, follows
 * the user by location fixes and beacon numbers, and drives narration playback through OkPlayer.
 * Loading is chained: initData fetches the nearby list and the exhibits, the exhibit callback
 * fetches map info, and that callback builds floor 1 through toggleFloor, which creates a fresh
 * TileView and re-adds markers, the route overlay and the position marker. State is shared through
 * inherited fields such as nowFloor, last_lon/last_lat, markerViews, callOut, routeView and
 * isShowRoute, plus isPlaying here. The callout card, playReceiver and setInvisiblePlayer all
 * update that playback state. mapView is assigned only in toggleFloor, so the marker, route and
 * location methods rely on a floor having been built first.
 */
package com.calvonex.smart.tasly.m.ui.frg

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.basicservice.project.config.AppConfig
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.basicservice.project.config.BleInfo
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.frame.tileview.bitmaploader.HttpBitmapProviderWithPicasso
import com.calvonex.frame.tileview.effect.Breathe
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.adapter.MapNearAdapter
import com.calvonex.smart.tasly.m.adapter.MapTestAdapter
import com.calvonex.smart.tasly.m.bean.MapExhibit
import com.calvonex.smart.tasly.m.bean.MapInfo
import com.calvonex.smart.tasly.m.bean.Near
import com.calvonex.smart.tasly.m.bean.RoadInfo
import com.calvonex.smart.tasly.m.bean.ServiceInfo
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tasly.m.tool.MapUtils
import com.calvonex.smart.tasly.m.ui.act.FloorSelectActivity
import com.calvonex.smart.tasly.m.ui.act.PlayActivity
import com.calvonex.smart.tasly.m.ui.act.WebActivity
import com.qozix.tileview.TileView
import com.qozix.tileview.widgets.ZoomPanLayout
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.tailyou.okplayer.OkPlayer
import com.tailyou.okplayer.PlayReceiver

import kotlinx.android.synthetic.main.fragment_map.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

/**
 * The hooks marked override come from BaseMapFragment, as do the map state fields this class reads
 * and writes without declaring them.
 */
class MapFragment : BaseMapFragment() {
    /**
     * Replaced with a new instance each time showRoadList runs, so it always reflects the last
     * route response.
     */
    lateinit var routeAdapter: MapRouteAdapter
    lateinit var nearAdapter: MapNearAdapter
    lateinit var testAdapter: MapTestAdapter

    /**
     * Replaced on every floor switch; the previous TileView is dropped from flMap at the same
     * time.
     */
    private lateinit var mapView: TileView
    /**
     * Point at the play controls of the most recently rendered callout card; renderCallout
     * reassigns both, and the player callbacks check isInitialized because no card may exist yet.
     */
    lateinit var ivPlayCtrl: ImageView
    lateinit var tvPlayCtrl: TextView


    companion object {
        /**
         * Attaches an empty argument bundle; the fragment reads no arguments.
         */
        fun newInstance(): MapFragment {
            val args = Bundle()
            val fragment = MapFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initArgs() {
        // Registers playReceiver so player callbacks can update isPlaying and the card;
        // onDestroyView unregisters the same object.
        OkPlayer.registerPlayReceiver(_mActivity, playReceiver)
    }

    override fun initData() {
        // The two requests run independently. Map building is chained behind getAllExhibit so that
        // addMarker, called from toggleFloor, already has the exhibit list.
        getAllNear()
        getAllExhibit()
    }

    override fun initListeners() {
        cbChangeNei.setOnClickListener {
            // Starts FloorSelectActivity with no extras.
            AnkoInternals.internalStartActivity(_mActivity, FloorSelectActivity::class.java, arrayOf())
        }

        // LANG_ENGLISH gets English labels and any other value Chinese.
        if(AppConfig.language == CommonUtil.LANG_ENGLISH){
                cbRoute.text = "Route"

                cbService.text = "Service"

            cbChangeNei.text = "Map"

            cbNear.text = "Surroundings"

        }else {
            cbRoute.text = "路线推荐"

            cbService.text = "服务设施"

            cbChangeNei.text = "馆内地图"

            cbNear.text = "周边旅游"

        }

        // cbRoute acts as a three-way toggle. When a route is drawn, the click removes the overlay
        // and restores the default label and icon. Otherwise it shows or hides the route list,
        // fetching the current floor's routes with showFirst false, so nothing is drawn until a
        // row is picked.
        cbRoute.setOnClickListener {
            if (isShowRoute) {
                mapView.removeView(routeView)
                // setCompoundDrawables uses the drawable's bounds as given, so they are set to the
                // intrinsic minimum size first; without this the icon would not appear.
                val drawable = resources.getDrawable(R.mipmap.ic_map_route)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                if(AppConfig.language == CommonUtil.LANG_ENGLISH){
                    cbRoute.text = "Route"
                }else{
                    cbRoute.text = "路线推荐"
                }
                cbRoute.setCompoundDrawables(null, drawable, null, null)
                isShowRoute = false
            } else {
                if (llRoute.visibility == View.GONE) {
                    addRoadInfo(false)
                    llRoute.visibility = View.VISIBLE
                } else {
                    llRoute.visibility = View.GONE
                }

            }
        }

        // Checked shows service markers for nowFloor after closing any open callout; unchecked
        // restores exhibit markers. Both paths clear the tracked markers first.
        cbService.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (callOut != null)
                    mapView.removeMarker(callOut)
                addServiceInfo()
            } else
                addMarker()
        }

        // Checked selects floor 2 and unchecked floor 1. The old map's children are removed, and
        // the last fix is copied into nowLon/nowLat. initPosition on the new map then animates the
        // marker from 0,0 back to that fix.
        cbChangeMap.setOnCheckedChangeListener { buttonView, isChecked ->
            mapView.removeAllViews()
            if (position != null) {
                nowLon = last_lon
                nowLat = last_lat
                mapView.removeMarker(position)
            }
            if (isChecked)
                toggleFloor(2)
            else
                toggleFloor(1)
        }

        cbNear.setOnClickListener {
            // Hands off to the inherited getBuilding with argument 2.
            getBuilding(2)
        }
    }

    /**
     * Creates a new position marker on the current mapView with a one-second breathing effect. The
     * previous and current coordinates are reset to 0, so the following updateLocation animates
     * from 0,0 to nowLon/nowLat. If nowLon and nowLat are both 0, that call returns early and the
     * marker stays at 0,0.
     */
    fun initPosition() {
        last_lon = 0f
        last_lat = 0f
        current_lon = 0f
        current_lat = 0f
        position = null

        position = ImageView(_mActivity)
        (position as ImageView).setImageResource(R.mipmap.ic_mao_location_marker)
        // Anchor offsets of -0.5, -0.5 centre the dot on its point, whereas exhibit pins use -0.5,
        // -1 so their bottom edge sits on the point.
        mapView.addMarker(position, 0.0, 0.0, (-0.5f), (-0.5f))

        val breath = Breathe(1000)
        breath.attachToView(position)
        updateLocation(nowLon, nowLat)
    }

    /**
     * Moves the position marker smoothly in 500 ms, animating both axes together. Each listener
     * moves the marker using its own new value and the latest value of the other axis. It does
     * nothing without a marker or when the target equals the last target. For example, going from
     * (10, 20) to (12, 20) still runs both animators, but only longitude changes.
     */
    fun updateLocation(lon: Float, lat: Float) {
        if (position == null) return
        if (last_lon == lon && last_lat == lat) return
        var lonAnimator = ValueAnimator.ofFloat(last_lon, lon)
        lonAnimator.addUpdateListener {
            current_lon = it.animatedValue as Float
            mapView.moveMarker(position, current_lon, current_lat)
        }

        var latAnimator = ValueAnimator.ofFloat(last_lat, lat)
        latAnimator.addUpdateListener {
            current_lat = it.animatedValue as Float
            mapView.moveMarker(position, current_lon, current_lat)
        }

        val animatorSet = AnimatorSet()
        animatorSet.duration = 500
        animatorSet.playTogether(lonAnimator, latAnimator)
        animatorSet.start()
        // The target is stored at once rather than when the animation ends. Distance checks and
        // the next call therefore use the new fix immediately.
        last_lon = lon
        last_lat = lat
    }

    /**
     * Appends the exhibits to allmapExhibits without clearing it, then starts the map info
     * request, and fills the rvTest list.
     */
    private fun getAllExhibit() {
        HttpHelper.mapExhibit()
                .subscribe(HttpSubsciber(
                        object : HttpCallback<List<MapExhibit>>() {
                            override fun onSuccess(t: List<MapExhibit>) {
                                allmapExhibits.addAll(t)

                                getAllMapInfo()

                                rvTest.layoutManager = LinearLayoutManager(_mActivity)
                                testAdapter = MapTestAdapter(R.layout.item_rv_testnum, allmapExhibits)
                                rvTest.adapter = testAdapter
                                // A row click writes the chosen exhibit's name, coordinates,
                                // configured range and computed distance into the tv_* fields. The
                                // distance is measured from the last stored fix, with GetDistance
                                // taking latitude before longitude for both points.
                                testAdapter.setOnItemClickListener { adapter, view, position ->

                                    tv_now_choose_num.text ="3.测试目标名称：" + allmapExhibits[position].exhibit_name

                                    tv_select_latitude.text = "4.目标经度：" + allmapExhibits[position].map_point_lng
                                    tv_select_longitude.text = "5.目标纬度：" + allmapExhibits[position].map_point_lat

                                    tv_test_distance.text = "6.距离：" + MapUtils.GetDistance(last_lat,last_lon,allmapExhibits[position].map_point_lat,allmapExhibits[position].map_point_lng)
                                    tv_test_gps_distance.text = "7.gps预订距离：" + allmapExhibits[position].range

                                }


                            }

                            // Shows only the second message passed to onError.
                            override fun onError(vararg msg: String) {
                                _mActivity.toast(msg[1])
                            }
                        }, lifecycle
                ))
    }

    /**
     * On success, the floors are appended to mapList and floor 1 is built. Because toggleFloor
     * returns early when nowFloor already equals the requested floor, a repeated call does not
     * rebuild the map.
     */
    internal fun getAllMapInfo() {
        HttpHelper.mapInfo(1, 1)
                .subscribe(HttpSubsciber(
                        object : HttpCallback<List<MapInfo>>() {
                            override fun onSuccess(t: List<MapInfo>) {
                                mapList.addAll(t)
                                toggleFloor(1)
                            }

                            override fun onError(vararg msg: String) {

                            }
                        }, lifecycle
                ))
    }

    /**
     *获取标注服务
     */
    private fun addServiceInfo() {
        // Requests service points for the floor shown at call time and swaps them in for the
        // current markers.
        HttpHelper.mapServicePoint(nowFloor)
                .subscribe(HttpSubsciber(
                        object : HttpCallback<List<ServiceInfo>>() {
                            override fun onSuccess(t: List<ServiceInfo>) {

                                addServiceMarker(t)
                            }

                            override fun onError(vararg msg: String) {
                            }

                        }, lifecycle
                ))

    }

    /**
     *获取路线推荐
     */
    private fun addRoadInfo(showFirst: Boolean) {
        // Always refreshes the route list for nowFloor. With showFirst true, which toggleFloor
        // passes when a route was already drawn, it also redraws the first route on the new map.
        HttpHelper.roadList(nowFloor)
                .subscribe(HttpSubsciber(
                        object : HttpCallback<List<RoadInfo>>() {
                            override fun onSuccess(t: List<RoadInfo>) {

                                showRoadList(t)
                                if (showFirst && t.isNotEmpty()) {
                                    // Draws the first route, when this floor has one. routeView
                                    // is set here because isShowRoute only becomes true after
                                    // MapRouteAdapter creates it.
                                    Picasso.with(_mActivity).load("http://guide.example" + t[0].road_img)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(routeView)
                                    // Inserted at child index 3 rather than appended, the same
                                    // index MapRouteAdapter uses, so both paths place the overlay
                                    // at the same depth among the TileView's children.
                                    mapView.addView(routeView, 3)
                                }

                            }

                            override fun onError(vararg msg: String) {
                            }
                        }, lifecycle
                ))


    }

    /**
     * Fills nearList and its RecyclerView once the nearby list arrives; nearList is appended to,
     * not cleared.
     */
    private fun getAllNear() {
        HttpHelper.nearList()
                .subscribe(HttpSubsciber(
                        object : HttpCallback<List<Near>>() {
                            override fun onSuccess(t: List<Near>) {
                                nearList.addAll(t)

                                rvNear.layoutManager = LinearLayoutManager(_mActivity)
                                nearAdapter = MapNearAdapter(R.layout.item_rv_near, nearList)
                                rvNear.adapter = nearAdapter
                                // Opens WebActivity with the tapped entry's title and content URL
                                // as extras.
                                nearAdapter.setOnItemClickListener { adapter, view, position ->

                                    AnkoInternals.internalStartActivity(_mActivity, WebActivity::class.java,
                                            arrayOf(WebActivity.TITLE to nearList[position].title,
                                            WebActivity.URL to nearList[position].content_url))
                                }


                            }

                            override fun onError(vararg msg: String) {

                            }
                        }, lifecycle
                ))

    }

    /**
     * Clears and refills routeList before building a new adapter, so successive fetches replace
     * earlier rows instead of accumulating.
     */
    private fun showRoadList(t: List<RoadInfo>) {
        routeList.clear()
        routeList.addAll(t)
        rvRoute.layoutManager = LinearLayoutManager(_mActivity)
        routeAdapter = MapRouteAdapter(R.layout.item_rv_route, routeList)
        rvRoute.adapter = routeAdapter
    }

    /**
     * 切换地图
     */
    private fun toggleFloor(i: Int) {
        // Switching to the floor already shown is ignored, so the map, markers and position marker
        // are not rebuilt.
        if (nowFloor == i) return
        nowFloor = i
        flMap.removeAllViews()
        //地图
        mapView = TileView(_mActivity)
        // Requires mapList to hold an entry with map_id equal to i. Otherwise indexing the empty
        // filter result throws IndexOutOfBoundsException.
        val mapInfo = mapList.filter { it.map_id == i }[0]
        val width = mapInfo.width
        val height = mapInfo.height
        //设置尺寸
        mapView.setSize(width, height)
        //设置缩放范围
        mapView.setScaleLimits(1.3f, 3f)
        //添加缩放级别
        mapView.addDetailLevel(1f, "http://guide.example/map/$i/1_1000_%d_%d.png")
        // TileView picks the detail level nearest the current scale and fills the two %d slots of
        // the chosen pattern with tile column and row, so each scale loads its own tile set for
        // floor i.
        mapView.addDetailLevel(0.5f, "http://guide.example/map/$i/1_500_%d_%d.png")
        mapView.addDetailLevel(0.25f, "http://guide.example/map/$i/1_250_%d_%d.png")
        mapView.addDetailLevel(0.125f, "http://guide.example/map/$i/1_125_%d_%d.png")

        // After this, positions passed as Double are treated as longitude and latitude within
        // these corners instead of pixels. This is why markers and the position dot are placed
        // with map_point_lng and map_point_lat.
        mapView.defineBounds(mapInfo.left_top_lng, mapInfo.left_top_lat, mapInfo.right_foot_lng, mapInfo.right_foot_lat)
        mapView.setBitmapProvider(HttpBitmapProviderWithPicasso())

        //设置缩放到最小级别
        mapView.minimumScaleMode = ZoomPanLayout.MinimumScaleMode.NONE
        // Floor 1 opens at scale 1.3 and other floors at 2. Both centre on the point at half the
        // map width and one fifth of its height, using the integer overload.
        mapView.scale = 1.3f
        if (i == 1)
            mapView.scrollToAndCenter(width / 2, height / 5)
        else {
            mapView.scale = 2f
            mapView.scrollToAndCenter(width / 2, height / 5)
        }

        flMap.addView(mapView)
        // Only markers tagged with a MapExhibit open a callout; service markers carry a
        // ServiceInfo tag and ignore taps.
        mapView.setMarkerTapListener { view, x, y ->
            if (view.tag != null && view.tag is MapExhibit) {
                val showExhibit = view.tag as MapExhibit
                showCallout(showExhibit, view)
            }
        }


        // The new TileView starts empty, so the marker mode and any drawn route are restored from
        // cbService and isShowRoute.
        if (cbService.isChecked) {
            addServiceInfo()
        } else {
            addMarker()
        }

        if (isShowRoute) {
            addRoadInfo(true)
        }

        // Collapses the route list so rows from the previous floor are not left open.
        llRoute.visibility = View.GONE
        //     定位点初始化
        initPosition()
        //     当前位置定位
        startLocation()
        //     回到我的位置
        ivShowMe.setOnClickListener {
            // The fix counts as inside only when longitude lies strictly between the left and
            // right edges and latitude strictly between the top and bottom edges. For example,
            // with edges 100 to 101 and top 31, bottom 30, the point (100.5, 30.5) is inside and
            // the map centres on it, while (101.2, 30.5) produces the toast.
            var isOutMuseum = true
            if (last_lon > mapInfo.left_top_lng
                    && last_lon < mapInfo.right_foot_lng) {
                if (last_lat < mapInfo.left_top_lat
                        && last_lat > mapInfo.right_foot_lat) {
                    isOutMuseum = false
                }

            }
            if (isOutMuseum) {
                _mActivity.toast(getString(R.string.map_no_gps))
            } else {
                mapView.scrollToAndCenter(last_lon, last_lat)
            }
        }
    }

    /**
     * Keeps at most one callout on the map. The old one is removed before a new card is rendered,
     * the map slides to the exhibit, and the card is anchored bottom-centre above its point.
     */
    fun showCallout(baseExhibit: MapExhibit, view: View) {
        if (callOut != null) {
            mapView.removeMarker(callOut)
        }
        renderCallout(baseExhibit, view)
        mapView.slideToAndCenter(baseExhibit.map_point_lng, baseExhibit.map_point_lat)
        mapView.addMarker(callOut, baseExhibit.map_point_lng, baseExhibit.map_point_lat, -0.5f, -1f)
    }

    private fun renderCallout(exhibit: MapExhibit, view: View) {
        // A new card is inflated on each call, and tvPlayCtrl and ivPlayCtrl are rebound to it.
        // Player callbacks therefore update only the newest card.
        callOut = View.inflate(context, R.layout.marker_exhibition_card, null)
        val tvName = callOut?.findViewById<TextView>(R.id.tvName)
        val tvDes = callOut?.findViewById<TextView>(R.id.tvDes)
        val llPlayCtrl = callOut?.findViewById<LinearLayout>(R.id.llPlayCtrl)
        val llDetail = callOut?.findViewById<LinearLayout>(R.id.llDetail)
        val ivClose = callOut?.findViewById<ImageView>(R.id.ivClose)
        val tvCallDetail = callOut?.findViewById<TextView>(R.id.tvCallDetail)
        tvPlayCtrl = callOut?.findViewById<TextView>(R.id.tvPlayCtrl)!!
        ivPlayCtrl = callOut?.findViewById<ImageView>(R.id.ivPlayCtrl)!!
        tvName!!.text = exhibit.exhibit_name
        tvDes!!.text=exhibit.exhibit_name
        // Here only LANG_CHINESE gets Chinese and any other value English.
        if(AppConfig.language == CommonUtil.LANG_CHINESE) {
            tvCallDetail!!.text = "详情"
            tvPlayCtrl.text = "播放"
        }else{
            tvCallDetail!!.text = "Details"
            tvPlayCtrl.text = "Play"
        }
        ivClose!!.setOnClickListener {
            mapView.removeMarker(callOut)
        }
        // The card opens in the pause state only when the globally recorded playing URL is this
        // exhibit's audio and isPlaying is true; otherwise it shows Play.
        if (AppConfig.playingPath == "http://guide.example" + exhibit.audio && isPlaying) {
            ivPlayCtrl.setImageResource(R.mipmap.icon_detail_pause)
            if(AppConfig.language == CommonUtil.LANG_CHINESE){
                tvPlayCtrl.text = "暂停"
            }else{
                tvPlayCtrl.text = "Pause"
            }
        } else {
            ivPlayCtrl.setImageResource(R.mipmap.icon_detail_play)
            if(AppConfig.language == CommonUtil.LANG_CHINESE){
                tvPlayCtrl.text  = "播放"
            }else{
                tvPlayCtrl.text  = "Play"
            }
        }

        // If the tapped marker carries an exhibit, its icon is reloaded from exhibit_icon3, then
        // PlayActivity opens with the card's exhibit id and name. The cast works because every
        // exhibit marker is created as an ImageView.
        llDetail!!.setOnClickListener {
            if (view.tag != null && view.tag is MapExhibit) {
                val exhibit = view.tag as MapExhibit
                Picasso.with(_mActivity)
                        .load("http://guide.example" + exhibit.exhibit_icon3)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(view as ImageView)
            }
            PlayActivity.openActivity(_mActivity, exhibit.exhibit_id.toString(), exhibit.exhibit_name)
        }

        // The playback state is read from the label. Any text other than the two Play strings is
        // treated as playing, so the tap pauses. Otherwise the tap resumes when the stored path is
        // this exhibit's audio, or starts the new file, then records that path and sets isPlaying.
        llPlayCtrl?.setOnClickListener {
            if (tvPlayCtrl.text != "播放" && tvPlayCtrl.text != "Play") {
                if(AppConfig.language == CommonUtil.LANG_CHINESE){
                    tvPlayCtrl.text = "播放"
                }else{
                    tvPlayCtrl.text = "Play"
                }
                ivPlayCtrl.setImageResource(R.mipmap.icon_detail_play)
                OkPlayer.notifyPause(_mActivity)

                isPause = true

            } else {
                ivPlayCtrl.setImageResource(R.mipmap.icon_detail_pause)
                if(AppConfig.language == CommonUtil.LANG_CHINESE){
                    tvPlayCtrl.text = "暂停"
                }else{
                    tvPlayCtrl.text = "Pause"
                }
                if (AppConfig.playingPath == "http://guide.example" + exhibit.audio) {
                    OkPlayer.notifyPlay(_mActivity)
                } else {
                    OkPlayer.notifyNewMp3(_mActivity, "http://guide.example" + exhibit.audio)
                }
                AppConfig.playingPath = "http://guide.example" + exhibit.audio

                isPause = false
                isPlaying = true

            }
        }
    }

    /**
     * Replaces the tracked markers with one pin per exhibit on nowFloor. Exhibits whose name
     * appears in BleInfo.number use exhibit_icon3 and the rest exhibit_icon2. The exhibit is
     * stored as the view tag so the tap, beacon and location code can find it.
     */
    private fun addMarker() {
        removeAllMarkers()
        allmapExhibits.filter {
            it.map_id == nowFloor
        }.forEach loop@{ exhibit: MapExhibit ->
            run {
                val img = ImageView(_mActivity)
                if(BleInfo.number.contains(exhibit.exhibit_name)){
                    Picasso.with(_mActivity).load("http://guide.example" + exhibit.exhibit_icon3)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(img)
                }else {
                    Picasso.with(_mActivity).load("http://guide.example" + exhibit.exhibit_icon2)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(img)
                }

                img.tag = exhibit
                mapView.addMarker(img, exhibit.map_point_lng, exhibit.map_point_lat, -0.5f, -1f)
                markerViews.add(img)
            }
        }


    }

    /**
     * Replaces the tracked markers with service pins, loaded by Glide at a fixed 71 by 95 size.
     * Their coordinates are converted to Double so TileView places them by longitude and latitude.
     */
    private fun addServiceMarker(t: List<ServiceInfo>) {
        removeAllMarkers()
        t.forEach {
            val img = ImageView(_mActivity)

            Glide.with(_mActivity).load("http://guide.example" + it.img)
                    .apply(RequestOptions.overrideOf(71, 95))
                    .into(img)

            img.tag = it
            mapView.addMarker(img, it.map_point_lng.toDouble(), it.map_point_lat.toDouble(), -0.5f, -1f)
            markerViews.add(img)
        }

    }

    /**
     * Removes only views recorded in markerViews. The position dot, callout and route overlay are
     * not in that list and stay on the map.
     */
    private fun removeAllMarkers() {
        markerViews.forEach {
            mapView.removeMarker(it)
        }
        markerViews.clear()
    }

    /**
     * Acts only while isPlaying. It resets the newest card, if one exists, to Play, pauses the
     * player and clears both flags.
     */
    override fun setInvisiblePlayer() {

        if (isPlaying) {
            // Narration started before any card was opened has no card to reset.
            if (::tvPlayCtrl.isInitialized) {
                if(AppConfig.language == CommonUtil.LANG_CHINESE){
                    tvPlayCtrl.text = "播放"
                }else{
                    tvPlayCtrl.text = "Play"
                }
                ivPlayCtrl.setImageResource(R.mipmap.icon_detail_play)
            }

            OkPlayer.notifyPause(_mActivity)

            isPause = false
            isPlaying = false
        }
    }

    /**
     * Stops receiving player callbacks and pauses playback once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        OkPlayer.unregisterPlayReceiver(_mActivity, playReceiver)
        OkPlayer.notifyPause(_mActivity)
    }

    /**
     * Set true by a Play tap on a card and by onPlayPrepared; cleared by onPlayCompleted and
     * setInvisiblePlayer.
     */
    private var isPlaying = false
    private var isPause = false

    /**
     * 收听状态接收
     */
    private var playReceiver = object : PlayReceiver() {

        override fun onStateIdle() {
        }

        // The player is ready to play, so isPlaying becomes true even if playback started
        // elsewhere.
        override fun onPlayPrepared(duration: Int) {
            isPlaying = true
        }

        override fun onProgressUpdate(progress: Int) {
        }

        // Resets the most recently rendered card, if one was opened, to Play.
        override fun onPlayCompleted() {
            if (::tvPlayCtrl.isInitialized) {
                if(AppConfig.language == CommonUtil.LANG_CHINESE){
                    tvPlayCtrl.text = "播放"
                }else{
                    tvPlayCtrl.text = "Play"
                }
                ivPlayCtrl.setImageResource(R.mipmap.icon_detail_play)
            }

            isPause = false
            isPlaying = false
        }

        override fun onStateRinging() {
        }
    }

    /**
     * Shows the beacon number and ignores a repeat of the last accepted one. The first exhibit
     * matching the number supplies an RSSI threshold from auto_list[0].mx_and, which must exist. A
     * reading weaker than the threshold is dropped: with mx_and -70, rssi -80 returns while rssi
     * -60 continues. An accepted number updates the position, becomes lastBleNum, and on the
     * current floor highlights matching pins with exhibit_icon1 and centres on them, while the
     * other pins revert.
     */
    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        tv_now_receiver_num.text = "蓝牙："+num

        if (lastBleNum == num) return

        if(allmapExhibits.filter { it.auto_string == num.toString() }.size>0) {

            val autoRssi = allmapExhibits.filter {
                it.auto_string == num.toString()
            }[0].auto_list[0].mx_and
            if (autoRssi > rssi) {
                return
            }

            upPositions(num)
            lastBleNum = num

            allmapExhibits.filter { it.auto_string == num.toString() }.forEach { exhibit ->
                if (exhibit.map_id == nowFloor) {
                    markerViews.forEach {

                        if (it.tag != null && it.tag is MapExhibit) {
                            val markerExhibit = it.tag as MapExhibit

                            if (markerExhibit.auto_string == num.toString()) {
                                Picasso.with(_mActivity).load("http://guide.example" + markerExhibit.exhibit_icon1)
                                        .placeholder(R.mipmap.ic_poi_default)
                                        .into(it)
                                mapView.scrollToAndCenter(markerExhibit.map_point_lng, markerExhibit.map_point_lat)
                            } else {
                                if(BleInfo.number.contains(markerExhibit.exhibit_name)){
                                    Picasso.with(_mActivity).load("http://guide.example" + markerExhibit.exhibit_icon3)
                                            .placeholder(R.mipmap.ic_poi_default)
                                            .into(it)
                                }else {
                                    Picasso.with(_mActivity).load("http://guide.example" + markerExhibit.exhibit_icon2)
                                            .placeholder(R.mipmap.ic_poi_default)
                                            .into(it)
                                }
                            }
                        }
                    }
                }
            }
        }



    }

    /**
     * Writes the fix into the tv_* fields, animates the dot and updates the inherited position. It
     * then searches off the main thread for an exhibit in range and updates pin icons on the UI
     * thread. The search uses last_lat and last_lon, which equal this fix only when updateLocation
     * stored it, meaning a position marker exists and the fix differs from the previous target.
     */
    override fun onLocationUpdated(location: Location) {
        val lon = location.longitude.toFloat()
        val lat = location.latitude.toFloat()
        tv_now_longitude.text = "1.当前经度：："+lon.toString()
        tv_now_latitude.text="2.当前纬度：："+lat.toString()
        updateLocation(lon, lat)
        upPositions(lon, lat)

        doAsync {
            // firstOrNull returns the first exhibit in list order whose distance is within its own
            // range, not the nearest one. If two exhibits are both in range, the one loaded first
            // wins.
            var exhibit = allmapExhibits.firstOrNull({
                 var dis:Float = MapUtils.GetDistance(last_lat, last_lon, it.map_point_lat, it.map_point_lng)
                dis <= it.range
            })

            uiThread {
                // Skips the exhibit already highlighted by the last accepted beacon and exhibits
                // on other floors. Unlike the beacon path, this does not recentre the map.
                if (exhibit != null && exhibit.auto_string != lastBleNum.toString() && exhibit.map_id==nowFloor) {
                    markerViews.forEach {

                        if (it.tag != null && it.tag is MapExhibit) {
                            val markerExhibit = it.tag as MapExhibit

                            if (markerExhibit.exhibit_id == exhibit.exhibit_id) {
                                Picasso.with(_mActivity).load("http://guide.example" + markerExhibit.exhibit_icon1)
                                        .placeholder(R.mipmap.ic_poi_default)
                                        .into(it)
                            } else {
                                if(BleInfo.number.contains(markerExhibit.exhibit_name)){
                                    Picasso.with(_mActivity).load("http://guide.example" + markerExhibit.exhibit_icon3)
                                            .placeholder(R.mipmap.ic_poi_default)
                                            .into(it)
                                }else {
                                    Picasso.with(_mActivity).load("http://guide.example" + markerExhibit.exhibit_icon2)
                                            .placeholder(R.mipmap.ic_poi_default)
                                            .into(it)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Declared inner so its click handler can reach mapView, routeView and cbRoute. Each row's
     * button draws that row's route image over the map, switches cbRoute to its cancel label and
     * icon, and closes the list.
     */
    inner class MapRouteAdapter(layoutResId: Int, data: List<RoadInfo>) : BaseQuickAdapter<RoadInfo, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: RoadInfo) {
            helper.getView<TextView>(R.id.tvRoadName).text = item.road_name
            helper.getView<TextView>(R.id.tvRoadDes).text = item.content

            if(AppConfig.language == CommonUtil.LANG_ENGLISH){
                helper.getView<TextView>(R.id.tvShowRoute).text = "Have a Look"
            }else{
                helper.getView<TextView>(R.id.tvShowRoute).text = "查看"
            }
            helper.getView<TextView>(R.id.tvShowRoute).setOnClickListener {
                // The overlay view is created once and reused for every route; later taps only
                // swap the image it loads.
                if (routeView == null) {
                    routeView = ImageView(_mActivity)
                } else {
                    // A view can have only one parent, so the overlay is detached from the map
                    // before it is added again at index 3.
                    mapView.removeView(routeView)
                }

                Picasso.with(_mActivity).load("http://guide.example" + item.road_img)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(routeView)
                mapView.addView(routeView, 3)
                isShowRoute = true
                val drawable = mContext.resources.getDrawable(R.mipmap.ic_map_route_cancle)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                if(AppConfig.language == CommonUtil.LANG_ENGLISH){
                    cbRoute.text = "Cancel the Route"
                }else{
                    cbRoute.text = "取消路线"
                }
                cbRoute.setCompoundDrawables(null, drawable, null, null)
                llRoute.visibility = View.GONE
            }
        }

    }


}
