package com.calvonex.basicservice.template.http

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.calvonex.basicservice.template.base.BaseApp
import com.calvonex.basicres.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException

/**
 * Hands a request's result to an HttpCallback and drops the request when the lifecycle's owner is
 * destroyed. onError always gets two strings, [status code, message]: the server's status and msg
 * for an HttpException, "-1" and a readable text for a network or other failure.
 */
class HttpSubsciber<T>(private val callback: HttpCallback<T>, private val lifecycle: Lifecycle) : Observer<T>, LifecycleObserver {

    private var disposable: Disposable? = null

    init {
        lifecycle.addObserver(this)
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) d.dispose()
    }

    override fun onNext(t: T) {
        callback.onSuccess(t)
    }

    override fun onError(e: Throwable) {
        lifecycle.removeObserver(this)
        when (e) {
            is HttpException -> callback.onError(e.status, e.msg)
            is retrofit2.HttpException -> callback.onError(e.code().toString(), e.message())
            is IOException -> callback.onError("-1", BaseApp.instance.getString(R.string.common_net_error_p))
            else -> callback.onError("-1", e.message ?: e.toString())
        }
    }

    override fun onComplete() {
        lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposable?.dispose()
        lifecycle.removeObserver(this)
    }
}
