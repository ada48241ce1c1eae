package com.valsafen.android.internal.surface

import android.content.Context
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.internal.view.AspectRatioView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The size a view of the given bounds takes to show content of the given size: FIT shows it whole,
 * ASPECT_FILL covers the bounds (cropping), FILL stretches it. With no content size yet, the
 * bounds.
 */
internal fun measureForAspectRatio(
    aspectRatio: AspectRatio,
    width: Int,
    height: Int,
    contentWidth: Int,
    contentHeight: Int
): Pair<Int, Int> {
    // Until setContentSize gives a positive size, or with FILL, a view measures to exactly its
    // bounds.
    if (aspectRatio == AspectRatio.FILL || contentWidth <= 0 || contentHeight <= 0 || width <= 0 || height <= 0) {
        return width to height
    }
    // E.g. bounds 1080x1920 and content 1920x1080 give scaleX 0.5625 and scaleY about 1.778.
    val scaleX = width.toDouble() / contentWidth
    val scaleY = height.toDouble() / contentHeight
    // The smaller factor fits the content inside both axes; the larger covers both and overflows
    // one. In the example above, FIT gives 1080x608 and ASPECT_FILL about 3413x1920.
    val scale = if (aspectRatio == AspectRatio.ASPECT_FILL) max(scaleX, scaleY) else min(scaleX, scaleY)
    return (contentWidth * scale).roundToInt() to (contentHeight * scale).roundToInt()
}

/**
 * Fills the parent with centre gravity, so in a FrameLayout a measured size other than the bounds
 * is centred.
 */
private fun centered(): FrameLayout.LayoutParams =
    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)

/**
 * The content size and aspect ratio that a video view measures itself by; a change lays the view
 * out again.
 */
private class ContentSizing(private val view: View) {
    // Starts as FIT with a 0x0 content size, which measureForAspectRatio treats as having no
    // content yet.
    var aspectRatio = AspectRatio.FIT
        private set
    var contentWidth = 0
        private set
    var contentHeight = 0
        private set

    // requestLayout makes the view run onMeasure again with the new values.
    fun setContentSize(width: Int, height: Int) {
        contentWidth = width
        contentHeight = height
        view.requestLayout()
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        this.aspectRatio = aspectRatio
        view.requestLayout()
    }

    // Only the size part of each spec is used; its mode is ignored.
    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int> = measureForAspectRatio(
        aspectRatio, View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec), contentWidth, contentHeight
    )
}

internal class AspectRatioSurfaceView(context: Context) : SurfaceView(context), AspectRatioView {
    private val sizing = ContentSizing(this)

    init {
        layoutParams = centered()
    }

    override fun getView(): View = this
    override fun getViewWidth(): Int = width
    override fun getViewHeight(): Int = height
    override fun getContentWidth(): Int = sizing.contentWidth
    override fun getContentHeight(): Int = sizing.contentHeight
    override fun getAspectRatio(): AspectRatio = sizing.aspectRatio
    override fun setContentSize(width: Int, height: Int) = sizing.setContentSize(width, height)
    override fun setAspectRatio(aspectRatio: AspectRatio) = sizing.setAspectRatio(aspectRatio)

    /**
     * super.onMeasure is not called, so the size comes only from measureForAspectRatio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (w, h) = sizing.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }
}

/**
 * Same sizing as AspectRatioSurfaceView, for a TextureView.
 */
internal class AspectRatioTextureView(context: Context) : TextureView(context), AspectRatioView {
    private val sizing = ContentSizing(this)

    init {
        layoutParams = centered()
    }

    override fun getView(): View = this
    override fun getViewWidth(): Int = width
    override fun getViewHeight(): Int = height
    override fun getContentWidth(): Int = sizing.contentWidth
    override fun getContentHeight(): Int = sizing.contentHeight
    override fun getAspectRatio(): AspectRatio = sizing.aspectRatio
    override fun setContentSize(width: Int, height: Int) = sizing.setContentSize(width, height)
    override fun setAspectRatio(aspectRatio: AspectRatio) = sizing.setAspectRatio(aspectRatio)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (w, h) = sizing.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }
}

/**
 * Stands for a surface the app gave with setCustomSurface: there is no view, and the size is the
 * one the app gave.
 */
internal class AspectRatioCustomView : AspectRatioView {
    private var aspectRatio = AspectRatio.FIT
    private var contentWidth = 0
    private var contentHeight = 0
    /**
     * The view size is what setViewSize last gave, 0x0 until it is called.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    override fun getView(): View? = null
    override fun getViewWidth(): Int = viewWidth
    override fun getViewHeight(): Int = viewHeight
    override fun getContentWidth(): Int = contentWidth
    override fun getContentHeight(): Int = contentHeight
    override fun getAspectRatio(): AspectRatio = aspectRatio

    /**
     * Only stores the values: there is no view to lay out again.
     */
    override fun setContentSize(width: Int, height: Int) {
        contentWidth = width
        contentHeight = height
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        this.aspectRatio = aspectRatio
    }
}
