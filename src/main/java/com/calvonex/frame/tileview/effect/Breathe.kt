package com.calvonex.frame.tileview.effect

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

/**
 * A "breathing" pulse: the view grows and fades and comes back, over [duration] ms each way,
 * for as long as it is attached to a window.
 */
class Breathe(private val duration: Int) {

    fun attachToView(view: View?) {
        view ?: return
        val animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.5f))
        animator.duration = duration.toLong()
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!animator.isStarted) animator.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                animator.cancel()
            }
        })
        animator.start()
    }
}
