package com.calvonex.basicservice.template.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import com.bumptech.glide.request.target.ViewTarget
import com.calvonex.basicres.R
import com.calvonex.zwf.okpreference.PreferenceHolder
import com.chibatching.kotpref.Kotpref
import com.luojilab.component.componentlib.router.Router
import com.luojilab.component.componentlib.router.ui.UIRouter

/**
 * The application: sets up the preference stores, registers the companion component and the app's
 * own router host, and keeps the open activities so that exitApplication can finish them.
 */
class BaseApp : Application() {

    private val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        Kotpref.init(this)
        // Map markers carry their exhibit or service point as the view tag while Glide loads their
        // pictures, so Glide keeps its request under its own key.
        try {
            ViewTarget.setTagId(R.id.glide_tag)
        } catch (e: IllegalArgumentException) {
            // Already set in this process (the test host creates the application again per test).
        }
        PreferenceHolder.setContext(this)
        Router.registerComponent("com.calvonex.companion.cpnt.applike.CompanionAppLike")
        UIRouter.getInstance().registerUI("app")
    }

    companion object {
        lateinit var instance: BaseApp

        /**
         * Finishes every open activity, then ends the process.
         */
        fun exitApplication() {
            instance.activities.toList().forEach { it.finish() }
            instance.activities.clear()
            Process.killProcess(Process.myPid())
        }
    }
}
