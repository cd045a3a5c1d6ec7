/*
 * Runs a map screen's live positioning while the fragment is visible and stops it when the
 * fragment is hidden, and also opens a building web page and reports positions to the server.
 * onSupportVisible builds a fresh BleManager, asks for permissions, and only after they are
 * granted starts continuous device location and registers for beacon changes. onSupportInvisible
 * undoes those steps in a matching order. The player hooks, location handling and the shared
 * position, route and marker fields are left to subclasses.
 */
package com.calvonex.smart.tasly.m.ui.frg

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.basicservice.project.config.AppConfig
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.basicservice.template.base.BaseFragment
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.bean.Build
import com.calvonex.smart.tasly.m.bean.MapExhibit
import com.calvonex.smart.tasly.m.bean.MapInfo
import com.calvonex.smart.tasly.m.bean.Near
import com.calvonex.smart.tasly.m.bean.RoadInfo
import com.calvonex.smart.tasly.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tasly.m.ui.act.WebActivity
import com.calvonex.smart.tsl.m.factory.MyDefaultConfigFactory
import com.skybeacon.sdk.locate.SKYBeacon
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.SmartLocation
import io.nlopez.smartlocation.location.config.LocationAccuracy
import io.nlopez.smartlocation.location.config.LocationParams
import io.nlopez.smartlocation.location.providers.LocationManagerProvider
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

abstract class BaseMapFragment : BaseFragment(), OnBleChangeListener, OnLocationUpdatedListener {
    /**
     * Beacon list changes are ignored here; an override in a subclass can handle them.
     */
    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {

    }

    var callOut: View? = null
    var position: ImageView? = null
    var routeView: ImageView? = null
    var nowLon: Float = 0f
    var nowLat: Float = 0f
    var nowFloor: Int = -1
    var current_lon: Float = 0f
    var current_lat: Float = 0f
    var lastBleNum = -1
    var last_lon: Float = 0f
    var last_lat: Float = 0f
    var isFirst = true

    var nearList: MutableList<Near> = ArrayList()
    var routeList: MutableList<RoadInfo> = ArrayList()
    var allmapExhibits: MutableList<MapExhibit> = ArrayList()

    var mapList: MutableList<MapInfo> = ArrayList()
    var markerViews: MutableList<ImageView> = ArrayList()
    var isShowRoute = false
    /**
     * Assigned only in onSupportVisible, while onSupportInvisible calls exit on it, so the
     * fragment must have become visible before it is hidden or the lateinit access throws.
     */
    lateinit var manager: BleManager
    override fun getLayoutId(): Int {
        return R.layout.fragment_map
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    /**
     * Loads the building record and opens its page in WebActivity; the title is chosen by language
     * and type as described below.
     */
    fun getBuilding(type: Int) {
        HttpHelper.getBuilding().subscribe(HttpSubsciber(
                object : HttpCallback<Build>() {
                    // Failures are dropped, so on error no page opens and the user sees no
                    // message.
                    override fun onError(vararg msg: String) {

                    }

                    override fun onSuccess(t: Build) {
                        // LANG_CHINESE gets the Chinese titles and any other value the English ones.
                        // Type 1 selects the map title, any other type the surroundings title.
                        // Both append build_url to the same host.
                        if (AppConfig.language == CommonUtil.LANG_CHINESE)
                            _mActivity.startActivity<WebActivity>(WebActivity.TITLE to if (type == 1) "馆内地图" else "周边旅游"
                                    , WebActivity.URL to "http://museum-app.example" + t.build_url)
                        else
                            _mActivity.startActivity<WebActivity>(WebActivity.TITLE to if (type == 1) "Map" else "Surroundings"
                                    , WebActivity.URL to "http://museum-app.example" + t.build_url)
                    }

                }, lifecycle))
    }

    /**
     * Reports a position by number, without waiting for a result; both success and error are
     * ignored.
     */
    fun upPositions(num: Int) {
        HttpHelper.upPositions(num).subscribe(HttpSubsciber(
                object : HttpCallback<Int>() {
                    override fun onError(vararg msg: String) {

                    }

                    override fun onSuccess(t: Int) {

                    }
                }, lifecycle))
    }

    /**
     * Reports a position as longitude and latitude, without waiting for a result; both the
     * returned value and any error are ignored.
     */
    fun upPositions(lng: Float, lat: Float) {
        HttpHelper.upPositions(lng, lat).subscribe(HttpSubsciber(
                object : HttpCallback<Int>() {
                    override fun onError(vararg msg: String) {

                    }

                    override fun onSuccess(t: Int) {

                    }
                }, lifecycle))
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // A new manager is created on every visible call. The previous one was exited when the
        // fragment was last hidden.
        manager = BleManager(_mActivity, 3000, 1000, false, MyDefaultConfigFactory(true), MyDefaultCalculateFactory(true))
        // Location updates and the BLE listener start only in the grant callback. If permission is
        // declined, only a toast appears and neither one runs. Exceptions from the request are
        // swallowed.
        try {
            askPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE) {

                startLocation()
                BleObserver.registerBleChangeListener(this)
            }
                    .onDeclined { _mActivity.toast("请授予本应用权限") }
        } catch (e: Exception) {

        }
        // Runs whatever the permission outcome, because it sits outside the grant callback.
        setVisiblePlayer()
    }

    protected open fun setVisiblePlayer() {

    }

    fun startLocation() {
        try {
            // A distance of 0 means updates are not filtered by how far the device moved. They are
            // requested about every 500 ms at high accuracy.
            val locationParams = LocationParams.Builder()
                    .setAccuracy(LocationAccuracy.HIGH)
                    .setDistance(0F)
                    .setInterval(500)
                    .build()
            // Continuous mode keeps delivering fixes to this listener until stopLocation is
            // called. A failure to start is silently ignored.
            SmartLocation.Builder(_mActivity).build().location(LocationManagerProvider()).continuous()
                    .config(locationParams)
                    .start(this)
        } catch (e: Exception) {

        }
    }

    fun stopLocation() {
        try {
            // Any exception while stopping is ignored, so hiding the fragment never fails because
            // of this step.
            SmartLocation.with(context).location().stop()
        } catch (e: Exception) {
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Shutdown runs in a fixed order: the manager exits first, then beacon callbacks are
        // unregistered, then location stops, and the subclass hook runs last.
        manager.exit()
        BleObserver.unregisterBleChangeListener(this)
        stopLocation()
        setInvisiblePlayer()
    }

    protected open fun setInvisiblePlayer() {

    }

}
