// Stand-in for Banner 1.4.x (com.youth.banner): small working replacement of the members this app calls.
package com.youth.banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoaderInterface

/**
 * A pager of images made and filled by the ImageLoader, with page dots and auto-play: start()
 * builds the pages; while auto-play is on the pages advance every delay (wrapping to the first),
 * pausing while the user touches it. A tap on a page reports its position.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val pager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private val autoHandler = Handler(Looper.getMainLooper())
    private var images: List<*> = emptyList<Any>()
    private var imageLoader: ImageLoaderInterface<View>? = null
    private var bannerStyle = BannerConfig.CIRCLE_INDICATOR
    private var indicatorGravity = Gravity.CENTER_HORIZONTAL
    private var autoPlay = true
    private var delayTime = 2000
    private var started = false
    private var bannerListener: OnBannerListener? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private val advance = object : Runnable {
        override fun run() {
            val count = images.size
            if (count > 1) {
                val next = (pager.currentItem + 1) % count
                // Going from the last page back to the first jumps without animation, unlike
                // Banner, which keeps an extra page at each end of its pager so that auto-play
                // keeps scrolling the same way across the wrap.
                pager.setCurrentItem(next, next != 0)
                autoHandler.postDelayed(this, delayTime.toLong())
            }
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val margin = dp(10)
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            setMargins(margin, 0, margin, margin)
        })
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                pageChangeListener?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                showDot(position)
                pageChangeListener?.onPageSelected(position)
            }
        })
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    @Suppress("UNCHECKED_CAST")
    fun setImageLoader(imageLoader: ImageLoaderInterface<*>): Banner {
        this.imageLoader = imageLoader as ImageLoaderInterface<View>
        return this
    }

    fun setImages(imageUrls: List<*>): Banner {
        images = imageUrls
        return this
    }

    fun setBannerStyle(bannerStyle: Int): Banner {
        this.bannerStyle = bannerStyle
        return this
    }

    fun isAutoPlay(isAutoPlay: Boolean): Banner {
        autoPlay = isAutoPlay
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime
        return this
    }

    fun setIndicatorGravity(type: Int): Banner {
        indicatorGravity = when (type) {
            BannerConfig.LEFT -> Gravity.START
            BannerConfig.RIGHT -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener): Banner {
        bannerListener = listener
        return this
    }

    fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) {
        pageChangeListener = onPageChangeListener
    }

    /** Builds the pages from the images set so far and starts auto-play. */
    fun start(): Banner {
        val loader = imageLoader
        val pages = images.mapIndexed { position, path ->
            val view = loader!!.createImageView(context)
            if (view is ImageView) view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setOnClickListener { bannerListener?.OnBannerClick(position) }
            if (path != null) loader.displayImage(context, path, view)
            view
        }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pages[position])
                return pages[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        indicator.removeAllViews()
        indicator.gravity = indicatorGravity
        indicator.visibility = if (bannerStyle == BannerConfig.NOT_INDICATOR || pages.size < 2) View.GONE else View.VISIBLE
        val size = dp(8)
        repeat(pages.size) {
            indicator.addView(View(context), LinearLayout.LayoutParams(size, size).apply {
                setMargins(size / 2, 0, size / 2, 0)
            })
        }
        showDot(0)
        started = true
        startAutoPlay()
        return this
    }

    private fun showDot(position: Int) {
        for (i in 0 until indicator.childCount) {
            indicator.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.WHITE else 0x88FFFFFF.toInt())
            }
        }
    }

    private fun startAutoPlay() {
        autoHandler.removeCallbacks(advance)
        if (started && autoPlay) autoHandler.postDelayed(advance, delayTime.toLong())
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> autoHandler.removeCallbacks(advance)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoPlay()
    }

    override fun onDetachedFromWindow() {
        autoHandler.removeCallbacks(advance)
        super.onDetachedFromWindow()
    }
}
